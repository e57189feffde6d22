/*
 * Dagger binding for CustomerResource. attach looks up the bindings for its two constructor
 * arguments and for member injection of its CustomerResourceStore superclass, and get builds an
 * instance from them. attach must run before get or injectMembers, since both dereference the
 * fields it fills.
 */
package pl.jallavan.mobile.persistence;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.core.service.CustomerService;

/**
 * CustomerResource
 */
public final class CustomerResource$$InjectAdapter extends Binding<CustomerResource> implements MembersInjector<CustomerResource>, Provider<CustomerResource> {
  private Binding<CustomerService> service;
  private Binding<SharedPreferences> prefs;
  private Binding<CustomerResourceStore> supertype;

  public CustomerResource$$InjectAdapter() {
    super("pl.jallavan.mobile.persistence.CustomerResource", "members/pl.jallavan.mobile.persistence.CustomerResource", false, CustomerResource.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    service = (Binding<CustomerService>) linker.requestBinding("pl.jallavan.core.service.CustomerService", CustomerResource.class, getClass().getClassLoader());
    prefs = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", CustomerResource.class, getClass().getClassLoader());
    supertype = (Binding<CustomerResourceStore>) linker.requestBinding("members/pl.jallavan.mobile.persistence.CustomerResourceStore", CustomerResource.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public CustomerResource get() {
    // A new CustomerResource is created on every call, with the service and SharedPreferences
    // taken from their bindings, and it then goes through member injection.
    CustomerResource result = new CustomerResource(service.get(), prefs.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CustomerResource object) {
    // Member injection is handed entirely to the CustomerResourceStore members binding, since
    // CustomerResource adds no injected fields of its own.
    supertype.injectMembers(object);
  }

}
