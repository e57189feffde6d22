/*
 * Builds and injects the car list fragment. get creates the fragment with its no-argument
 * constructor and passes it to injectMembers. injectMembers sets syncUtils and then hands the same
 * object to the AutoplusListFragment members binding so that inherited fields are filled as well.
 * Both bindings are resolved in attach, which has to run before either method is used.
 */
package pl.jallavan.mobile.ui.shop;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.mobile.persistence.util.OtomotoCarSyncUtils;
import pl.jallavan.mobile.ui.AutoplusListFragment;

public final class OtomotoCarListFragment$$InjectAdapter extends Binding<OtomotoCarListFragment> implements MembersInjector<OtomotoCarListFragment>, Provider<OtomotoCarListFragment> {
  private Binding<OtomotoCarSyncUtils> syncUtils;
  private Binding<AutoplusListFragment> supertype;

  public OtomotoCarListFragment$$InjectAdapter() {
    // Unlike the adapter's binding, a non-null provide key is given here, so the graph can also
    // construct this fragment through get.
    super("pl.jallavan.mobile.ui.shop.OtomotoCarListFragment", "members/pl.jallavan.mobile.ui.shop.OtomotoCarListFragment", false, OtomotoCarListFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    syncUtils = (Binding<OtomotoCarSyncUtils>) linker.requestBinding("pl.jallavan.mobile.persistence.util.OtomotoCarSyncUtils", OtomotoCarListFragment.class, getClass().getClassLoader());
    supertype = (Binding<AutoplusListFragment>) linker.requestBinding("members/pl.jallavan.mobile.ui.AutoplusListFragment", OtomotoCarListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public OtomotoCarListFragment get() {
    OtomotoCarListFragment result = new OtomotoCarListFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(OtomotoCarListFragment object) {
    object.syncUtils = syncUtils.get();
    // Fields declared in the superclass are injected by the parent binding after this class's own
    // field is set.
    supertype.injectMembers(object);
  }
}
