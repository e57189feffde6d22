/*
 * Dagger provider for DealerResource. attach resolves the DealerService and SharedPreferences
 * bindings, and get passes their values to the constructor. attach must come before get, because
 * get reads both binding fields.
 */
package pl.jallavan.mobile.persistence;

import android.content.SharedPreferences;

import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.core.service.DealerService;

/**
 * DealerResource
 */
public final class DealerResource$$InjectAdapter extends Binding<DealerResource> implements Provider<DealerResource> {
  private Binding<DealerService> service;
  private Binding<SharedPreferences> prefs;

  public DealerResource$$InjectAdapter() {
    super("pl.jallavan.mobile.persistence.DealerResource", "members/pl.jallavan.mobile.persistence.DealerResource", false, DealerResource.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    service = (Binding<DealerService>) linker.requestBinding("pl.jallavan.core.service.DealerService", DealerResource.class, getClass().getClassLoader());
    prefs = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", DealerResource.class, getClass().getClassLoader());
  }

  @Override
  public DealerResource get() {
    // A new DealerResource is built on every call. No member injection follows, because
    // DealerResource is wired only through its constructor.
    DealerResource result = new DealerResource(service.get(), prefs.get());
    return result;
  }

}
