/*
 * Creates HomeFragment objects for Dagger and fills their injected fields. attach asks the linker
 * for one binding per injected field, plus the members binding of AutoplusFragment. get builds a
 * fragment with the no-argument constructor and passes it to injectMembers. injectMembers copies
 * each binding's value into the matching field, then lets the superclass binding fill the
 * inherited fields. attach must run before get or injectMembers, since until then every binding
 * field is null.
 */
package pl.jallavan.mobile.ui.user;

import android.content.SharedPreferences;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.persistence.DealerResource;
import pl.jallavan.mobile.persistence.DepartmentResource;
import pl.jallavan.mobile.ui.AutoplusFragment;
import pl.jallavan.mobile.util.AvatarLoader;

/**
 * A binding representing a class and it's dependencies.
 */
public final class HomeFragment$$InjectAdapter extends Binding<HomeFragment> implements MembersInjector<HomeFragment>, Provider<HomeFragment> {
  private Binding<AvatarLoader> avatars;
  private Binding<SharedPreferences> sharedPreferences;
  private Binding<DealerResource> dealerResource;
  private Binding<CustomerResourceStore> customerResourceStore;
  private Binding<DepartmentResource> departmentResource;
  private Binding<AutoplusFragment> supertype;

  public HomeFragment$$InjectAdapter() {
    // The first key names the provided type and the second the members-injection key; the false
    // flag makes every get call build a new fragment rather than reuse one.
    super("pl.jallavan.mobile.ui.user.HomeFragment", "members/pl.jallavan.mobile.ui.user.HomeFragment", false, HomeFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    avatars = (Binding<AvatarLoader>) linker.requestBinding("pl.jallavan.mobile.util.AvatarLoader", HomeFragment.class, getClass().getClassLoader());
    sharedPreferences = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", HomeFragment.class, getClass().getClassLoader());
    dealerResource = (Binding<DealerResource>) linker.requestBinding("pl.jallavan.mobile.persistence.DealerResource", HomeFragment.class, getClass().getClassLoader());
    customerResourceStore = (Binding<CustomerResourceStore>) linker.requestBinding("pl.jallavan.mobile.persistence.CustomerResourceStore", HomeFragment.class, getClass().getClassLoader());
    departmentResource = (Binding<DepartmentResource>) linker.requestBinding("pl.jallavan.mobile.persistence.DepartmentResource", HomeFragment.class, getClass().getClassLoader());
    // Only the members key of AutoplusFragment is asked for, so the superclass is injected into
    // but never constructed; the false flag lets it have no injected fields of its own.
    supertype = (Binding<AutoplusFragment>) linker.requestBinding("members/pl.jallavan.mobile.ui.AutoplusFragment", HomeFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public HomeFragment get() {
    HomeFragment result = new HomeFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HomeFragment object) {
    object.avatars = avatars.get();
    object.sharedPreferences = sharedPreferences.get();
    object.dealerResource = dealerResource.get();
    object.customerResourceStore = customerResourceStore.get();
    object.departmentResource = departmentResource.get();
    // Runs after this class's own fields are set, and fills the inherited fields of the same
    // object.
    supertype.injectMembers(object);
  }

}
