/*
 * Lets dependency injection both create and fill a SpecialOfferListFragment. It resolves three
 * bindings: a general special-offer service, a per-department special-offer service (two
 * interfaces that share a simple name and are told apart by package), and the member bindings of
 * PagedItemFragment. get builds a new fragment and injects it through the same path as
 * injectMembers.
 */
package pl.jallavan.mobile.ui.shop;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.core.service.department.SpecialOfferService;
import pl.jallavan.mobile.ui.PagedItemFragment;

public final class SpecialOfferListFragment$$InjectAdapter extends Binding<SpecialOfferListFragment> implements MembersInjector<SpecialOfferListFragment>, Provider<SpecialOfferListFragment> {
  private Binding<pl.jallavan.core.service.SpecialOfferService> specialOfferService;
  private Binding<SpecialOfferService> specialOfferDepartmentService;
  private Binding<PagedItemFragment> supertype;

  public SpecialOfferListFragment$$InjectAdapter() {
    // Both a provide key and a members key are given, so this binding can create a fragment
    // through get as well as inject one built elsewhere; the false argument marks it as not a
    // singleton.
    super("pl.jallavan.mobile.ui.shop.SpecialOfferListFragment", "members/pl.jallavan.mobile.ui.shop.SpecialOfferListFragment", false, pl.jallavan.mobile.ui.shop.SpecialOfferListFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    specialOfferService = (Binding<pl.jallavan.core.service.SpecialOfferService>) linker.requestBinding("pl.jallavan.core.service.SpecialOfferService", pl.jallavan.mobile.ui.shop.SpecialOfferListFragment.class, getClass().getClassLoader());
    // The key here names the department package, so this binding resolves to a different service
    // from the one above even though both types are called SpecialOfferService.
    specialOfferDepartmentService = (Binding<SpecialOfferService>) linker.requestBinding("pl.jallavan.core.service.department.SpecialOfferService", pl.jallavan.mobile.ui.shop.SpecialOfferListFragment.class, getClass().getClassLoader());
    supertype = (Binding<PagedItemFragment>) linker.requestBinding("members/pl.jallavan.mobile.ui.PagedItemFragment", pl.jallavan.mobile.ui.shop.SpecialOfferListFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public SpecialOfferListFragment get() {
    SpecialOfferListFragment result = new SpecialOfferListFragment();
    // Injection runs on the fresh instance before it is returned, so callers never get a fragment
    // whose services are unset.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SpecialOfferListFragment object) {
    // Both service fields are assigned before the supertype injects PagedItemFragment's members;
    // attach must have run first.
    object.specialOfferService = specialOfferService.get();
    object.specialOfferDepartmentService = specialOfferDepartmentService.get();
    supertype.injectMembers(object);
  }
}
