/*
 * Dagger binding that builds and fills a DepartmentContactFragment. attach must run first: it asks
 * the linker for the bindings of the dealer resource, the department resource and the avatar
 * loader, and for the members binding of the AutoplusFragment superclass. get creates a fragment
 * and injects it; injectMembers sets the three fields and then lets the superclass binding fill
 * the inherited ones.
 */
package pl.jallavan.mobile.ui.user;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.mobile.persistence.DealerResource;
import pl.jallavan.mobile.persistence.DepartmentResource;
import pl.jallavan.mobile.ui.AutoplusFragment;
import pl.jallavan.mobile.util.AvatarLoader;

public final class DepartmentContactFragment$$InjectAdapter
    extends Binding<DepartmentContactFragment>
    implements MembersInjector<DepartmentContactFragment>, Provider<DepartmentContactFragment> {
  private Binding<DealerResource> dealerResource;
  private Binding<DepartmentResource> departmentResource;
  private Binding<AvatarLoader> avatars;
  private Binding<AutoplusFragment> supertype;
  public DepartmentContactFragment$$InjectAdapter() {
    // The first key is the provide key and the second the members key; false marks the binding as
    // not a singleton.
    super("pl.jallavan.mobile.ui.user.DepartmentContactFragment", "members/pl.jallavan.mobile.ui.user.DepartmentContactFragment", false, DepartmentContactFragment.class);
  }
  @Override
  public void attach(Linker linker) {
    dealerResource = (Binding<DealerResource>)linker.requestBinding("pl.jallavan.mobile.persistence.DealerResource", DepartmentContactFragment.class, getClass().getClassLoader());
    departmentResource = (Binding<DepartmentResource>)linker.requestBinding("pl.jallavan.mobile.persistence.DepartmentResource", DepartmentContactFragment.class, getClass().getClassLoader());
    avatars = (Binding<AvatarLoader>)linker.requestBinding("pl.jallavan.mobile.util.AvatarLoader", DepartmentContactFragment.class, getClass().getClassLoader());
    // The trailing false and true ask for a binding that need not have injections of its own and
    // is treated as a library binding.
    supertype = (Binding<AutoplusFragment>)linker.requestBinding("members/pl.jallavan.mobile.ui.AutoplusFragment", DepartmentContactFragment.class, getClass().getClassLoader(), false, true);
  }
  @Override
  public DepartmentContactFragment get() {
    DepartmentContactFragment result = new DepartmentContactFragment();
    injectMembers(result);
    return result;
  }
  @Override
  public void injectMembers(DepartmentContactFragment object) {
    object.dealerResource = dealerResource.get();
    object.departmentResource = departmentResource.get();
    object.avatars = avatars.get();
    supertype.injectMembers(object);
  }
}
