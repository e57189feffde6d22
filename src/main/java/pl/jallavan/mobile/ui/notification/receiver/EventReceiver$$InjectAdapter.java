/*
 * Supplies EventReceiver instances and fills their Bus field through Dagger's object graph. attach
 * must run first: it asks the linker for the Bus binding and keeps it. get then builds a new
 * receiver and calls injectMembers, which copies the Bus binding's current value into the
 * receiver's bus field; the false flag passed to the constructor marks the binding as not a
 * singleton, so each get yields a fresh instance.
 */
package pl.jallavan.mobile.ui.notification.receiver;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

public final class EventReceiver$$InjectAdapter extends Binding<EventReceiver> implements MembersInjector<EventReceiver>, Provider<EventReceiver> {
  private Binding<Bus> bus;

  public EventReceiver$$InjectAdapter() {
    super("pl.jallavan.mobile.ui.notification.receiver.EventReceiver", "members/pl.jallavan.mobile.ui.notification.receiver.EventReceiver", false, pl.jallavan.mobile.ui.notification.receiver.EventReceiver.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", pl.jallavan.mobile.ui.notification.receiver.EventReceiver.class, getClass().getClassLoader());
  }

  @Override
  public pl.jallavan.mobile.ui.notification.receiver.EventReceiver get() {
    pl.jallavan.mobile.ui.notification.receiver.EventReceiver result = new pl.jallavan.mobile.ui.notification.receiver.EventReceiver();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(pl.jallavan.mobile.ui.notification.receiver.EventReceiver object) {
    object.bus = bus.get();
  }

}
