/*
 * Supplies NotificationService instances and fills their Bus field through Dagger's object graph.
 * attach must run first: it asks the linker for the Bus binding and keeps it. get then builds a
 * new service and calls injectMembers, which copies the Bus binding's current value into the
 * service's BUS field; the false flag passed to the constructor marks the binding as not a
 * singleton, so each get yields a fresh instance.
 */
package pl.jallavan.mobile.ui.notification;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

public final class NotificationService$$InjectAdapter extends Binding<NotificationService> implements MembersInjector<NotificationService>, Provider<NotificationService> {
  private Binding<Bus> BUS;

  public NotificationService$$InjectAdapter() {
    super("pl.jallavan.mobile.ui.notification.NotificationService", "members/pl.jallavan.mobile.ui.notification.NotificationService", false, pl.jallavan.mobile.ui.notification.NotificationService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    BUS = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", pl.jallavan.mobile.ui.notification.NotificationService.class, getClass().getClassLoader());
  }

  @Override
  public pl.jallavan.mobile.ui.notification.NotificationService get() {
    pl.jallavan.mobile.ui.notification.NotificationService result = new pl.jallavan.mobile.ui.notification.NotificationService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(pl.jallavan.mobile.ui.notification.NotificationService object) {
    object.BUS = BUS.get();
  }

}
