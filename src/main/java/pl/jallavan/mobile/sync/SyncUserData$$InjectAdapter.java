/*
 * Dagger members-injection binding for SyncUserData. attach requests the CarService and
 * ServiceRecordService bindings from the linker by type key, and injectMembers copies their
 * instances into the two protected fields. attach must run first, or both bindings are still null
 * when injectMembers reads them.
 */
package pl.jallavan.mobile.sync;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import pl.jallavan.core.service.CarService;
import pl.jallavan.core.service.ServiceRecordService;

/**
 * A {@code Binding} that injects the dependencies of @Inject-annotated members.
 */
public final class SyncUserData$$InjectAdapter extends Binding<SyncUserData> implements MembersInjector<SyncUserData> {
  private Binding<CarService> service;
  private Binding<ServiceRecordService> serviceRecordService;

  public SyncUserData$$InjectAdapter() {
    super(null, "members/pl.jallavan.mobile.sync.SyncUserData", false, SyncUserData.class);
  }

  @Override
  public void attach(Linker linker) {
    service = (Binding<CarService>) linker.requestBinding("pl.jallavan.core.service.CarService", SyncUserData.class, getClass().getClassLoader());
    serviceRecordService = (Binding<ServiceRecordService>) linker.requestBinding("pl.jallavan.core.service.ServiceRecordService", SyncUserData.class, getClass().getClassLoader());
  }

  @Override
  public void injectMembers(SyncUserData object) {
    object.service = service.get();
    object.serviceRecordService = serviceRecordService.get();
  }

}
