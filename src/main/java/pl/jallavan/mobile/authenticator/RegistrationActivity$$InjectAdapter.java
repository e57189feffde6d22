package pl.jallavan.mobile.authenticator;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.core.service.CustomerService;
import pl.jallavan.mobile.persistence.CustomerResource;
import pl.jallavan.mobile.ui.AutoplusActivity;

/**
 * A {@code Binding<RegistrationActivity>} implementation which satisfies Dagger's infrastructure
 * requirements including:
 * <ul>
 * <li>Injecting the annotated fields.
 * <li>Injecting the no-arg constructor.
 * <li>Delegating to the superclass Binding for all other members.
 * </ul>
 */
public final class RegistrationActivity$$InjectAdapter extends Binding<RegistrationActivity>
    implements Provider<RegistrationActivity>, MembersInjector<RegistrationActivity> {
  private Binding<CustomerService> customerService;
  private Binding<CustomerResource> customerResource;
  private Binding<AutoplusActivity> supertype;

  public RegistrationActivity$$InjectAdapter() {
    // Registers under both the provide key and the members key; false marks the binding as not a
    // singleton.
    super("pl.jallavan.mobile.authenticator.RegistrationActivity", "members/pl.jallavan.mobile.authenticator.RegistrationActivity", false, RegistrationActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    customerService = (Binding<CustomerService>) linker.requestBinding("pl.jallavan.core.service.CustomerService", RegistrationActivity.class, getClass().getClassLoader());
    customerResource = (Binding<CustomerResource>) linker.requestBinding("pl.jallavan.mobile.persistence.CustomerResource", RegistrationActivity.class, getClass().getClassLoader());
    // mustHaveInjections is false and library is true, so linking succeeds even when
    // AutoplusActivity declares no injections of its own.
    supertype = (Binding<AutoplusActivity>) linker.requestBinding("members/pl.jallavan.mobile.ui.AutoplusActivity", RegistrationActivity.class, getClass().getClassLoader(), /* mustHaveInjections */ false, /* library */ true);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override
  public RegistrationActivity get() {
    RegistrationActivity result = new RegistrationActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects the annotated fields and the supertype's members.
   */
  @Override
  public void injectMembers(RegistrationActivity object) {
    // Own fields are filled first; AutoplusActivity's members are injected afterwards.
    object.customerService = customerService.get();
    object.customerResource = customerResource.get();
    supertype.injectMembers(object);
  }

}
