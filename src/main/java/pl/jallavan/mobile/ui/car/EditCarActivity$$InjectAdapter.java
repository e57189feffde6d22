/*
 * Builds and field-injects EditCarActivity instances for Dagger. attach resolves bindings for the
 * three injected services and for the superclass's members. injectMembers assigns this class's
 * three fields and then hands the object to the superclass binding. get constructs an instance and
 * injects it. attach must run before get or injectMembers, because until then every binding field
 * is null.
 */
package pl.jallavan.mobile.ui.car;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.core.service.CarBrandService;
import pl.jallavan.core.service.DepartmentService;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.ui.DialogFragmentActivity;

/**
 * A binding that injects the members (field injections) of class {@link EditCarActivity}.
 */
public final class EditCarActivity$$InjectAdapter extends Binding<EditCarActivity>
    implements MembersInjector<EditCarActivity>, Provider<EditCarActivity> {
  private Binding<CarBrandService> carBrandService;
  private Binding<DepartmentService> departmentService;
  private Binding<CustomerResourceStore> customerResourceStore;
  /**
   * Members-only binding for DialogFragmentActivity, used to inject the fields declared on the
   * superclass.
   */
  private Binding<DialogFragmentActivity> supertype;

  /**
   * Creates a new binding to the given fully-qualified class name of the
   * member injections.
   */
  public EditCarActivity$$InjectAdapter() {
    // The first key is the provider key and the second the members key. Singleton is false, so
    // each get call returns a fresh activity.
    super("pl.jallavan.mobile.ui.car.EditCarActivity",
            "members/pl.jallavan.mobile.ui.car.EditCarActivity",
        /* singleton = */ false,
        EditCarActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    carBrandService = (Binding<CarBrandService>)
        linker.requestBinding("pl.jallavan.core.service.CarBrandService",
            EditCarActivity.class,
        getClass().getClassLoader());
    departmentService = (Binding<DepartmentService>)
        linker.requestBinding("pl.jallavan.core.service.DepartmentService",
            EditCarActivity.class,
        getClass().getClassLoader());
    customerResourceStore = (Binding<CustomerResourceStore>)
        linker.requestBinding("pl.jallavan.mobile.persistence.CustomerResourceStore",
            EditCarActivity.class,
        getClass().getClassLoader());
    // The members/ prefix asks for the superclass's field-injection binding rather than a
    // provider. mustHaveInjections false accepts a superclass with no @Inject fields, and the
    // binding is flagged as a library binding.
    supertype = (Binding<DialogFragmentActivity>)
        linker.requestBinding("members/pl.jallavan.mobile.ui.DialogFragmentActivity",
            EditCarActivity.class,
            getClass().getClassLoader(),
            /* mustHaveInjections = */ false,
            /* library = */ true);
  }

  /**
   * Returns a fully-injected instance of {@link EditCarActivity}.  Must not be
   * used by application developer code.
   */
  @Override
  public EditCarActivity get() {
      EditCarActivity result = new EditCarActivity();
      injectMembers(result);
      return result;
  }

  @Override
  public void injectMembers(EditCarActivity object) {
    // Each field takes whatever instance the resolved binding supplies at call time.
    object.carBrandService = carBrandService.get();
    object.departmentService = departmentService.get();
    object.customerResourceStore = customerResourceStore.get();
    // Superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }
}
