/*
 * Dagger provider for DepartmentResource. attach resolves the DepartmentService and
 * SharedPreferences bindings, and get constructs a new DepartmentResource from their current
 * values on every call.
 */
package pl.jallavan.mobile.persistence;

import android.content.SharedPreferences;

import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.core.service.DepartmentService;

/**
 * DepartmentResource
 */
public final class DepartmentResource$$InjectAdapter extends Binding<DepartmentResource> implements Provider<DepartmentResource> {
  private Binding<DepartmentService> service;
  private Binding<SharedPreferences> prefs;

  public DepartmentResource$$InjectAdapter() {
    super("pl.jallavan.mobile.persistence.DepartmentResource", "members/pl.jallavan.mobile.persistence.DepartmentResource", false, DepartmentResource.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Both lookups are keyed by the fully qualified type name and name DepartmentResource as the
    // class that requires them. get dereferences these fields, so attach must have run first.
    service = (Binding<DepartmentService>) linker.requestBinding("pl.jallavan.core.service.DepartmentService", DepartmentResource.class, getClass().getClassLoader());
    prefs = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", DepartmentResource.class, getClass().getClassLoader());
  }

  @Override
  public DepartmentResource get() {
    DepartmentResource result = new DepartmentResource(service.get(), prefs.get());
    return result;
  }

}
