package pl.jallavan.mobile.ui.menu;

import android.content.pm.PackageInfo;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.persistence.DealerResource;

/**
 * This is the implementation of a {@link Binding} for the {@link MenuMainLeftFragment} class.
 * It injects dependencies into the necessary fields as they are set by the Dagger framework.
 *
 */
public final class MenuMainLeftFragment$$InjectAdapter extends Binding<MenuMainLeftFragment> implements Provider<MenuMainLeftFragment>, MembersInjector<MenuMainLeftFragment> {
  /**
   * Bindings resolved in attach; each must match the type of the field of the same name in the
   * fragment.
   */
  private Binding<DealerResource> dealerResource;
  private Binding<CustomerResourceStore> customerResourceStore;
  private Binding<PackageInfo> packageInfo;

  public MenuMainLeftFragment$$InjectAdapter() {
    // The first key provides the fragment itself, the second injects the members of an existing
    // one. false marks it as not a singleton.
    super("pl.jallavan.mobile.ui.menu.MenuMainLeftFragment", "members/pl.jallavan.mobile.ui.menu.MenuMainLeftFragment", false, MenuMainLeftFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Keys are fully qualified type names. Renaming or moving a dependency class without updating
    // them breaks linking.
    dealerResource = (Binding<DealerResource>) linker.requestBinding("pl.jallavan.mobile.persistence.DealerResource", MenuMainLeftFragment.class, getClass().getClassLoader());
    customerResourceStore = (Binding<CustomerResourceStore>) linker.requestBinding("pl.jallavan.mobile.persistence.CustomerResourceStore", MenuMainLeftFragment.class, getClass().getClassLoader());
    packageInfo = (Binding<PackageInfo>) linker.requestBinding("android.content.pm.PackageInfo", MenuMainLeftFragment.class, getClass().getClassLoader());
  }

  /**
   * Returns a new instance with all members injected.
   */
  @Override public MenuMainLeftFragment get() {
    // Uses the no-argument constructor, then fills the fields, so any value set in that
    // constructor is overwritten.
    MenuMainLeftFragment result = new MenuMainLeftFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override public void injectMembers(MenuMainLeftFragment object) {
    // Overwrites all three fields on every call, with whatever each binding's get() returns.
    object.dealerResource = dealerResource.get();
    object.customerResourceStore = customerResourceStore.get();
    object.packageInfo = packageInfo.get();
  }
}
