/*
 * Dagger binding that builds a FeedActivity and fills its two injected fields, then passes the
 * same object to the binding for AutoplusFragmentActivity so the superclass fields are filled as
 * well. attach must run before get or injectMembers, because the three Binding fields stay null
 * until the linker resolves them.
 */
package pl.jallavan.mobile.ui.feed;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.persistence.util.FeedSyncUtils;
import pl.jallavan.mobile.ui.AutoplusFragmentActivity;

/**
 * A binding for {@link FeedActivity}'s member fields and constructor.
 */
public final class FeedActivity$$InjectAdapter extends Binding<FeedActivity> implements
        MembersInjector<FeedActivity>, Provider<FeedActivity> {
  /**
   * Resolved in attach; its get() supplies the value assigned to FeedActivity.syncUtils.
   */
  private Binding<FeedSyncUtils> syncUtils;
  private Binding<CustomerResourceStore> customerResourceStore;
  /**
   * Injects only the superclass's members; it is requested under the "members/" key, not as a
   * provider of that type.
   */
  private Binding<AutoplusFragmentActivity> supertype;

  public FeedActivity$$InjectAdapter() {
    super("pl.jallavan.mobile.ui.feed.FeedActivity", "members/pl.jallavan.mobile.ui.feed.FeedActivity", false, FeedActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    syncUtils = (Binding<FeedSyncUtils>) linker.requestBinding("pl.jallavan.mobile.persistence.util.FeedSyncUtils", FeedActivity.class, getClass().getClassLoader());
    customerResourceStore = (Binding<CustomerResourceStore>) linker.requestBinding("pl.jallavan.mobile.persistence.CustomerResourceStore", FeedActivity.class, getClass().getClassLoader());
    // Unlike the two field bindings, this request uses the members key and passes two extra flags,
    // so it yields a binding for member injection rather than construction.
    supertype = (Binding<AutoplusFragmentActivity>) linker.requestBinding("members/pl.jallavan.mobile.ui.AutoplusFragmentActivity", FeedActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public FeedActivity get() {
    // A plain constructor call is enough because FeedActivity takes its dependencies through
    // fields, not constructor parameters.
    FeedActivity result = new FeedActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FeedActivity object) {
    object.syncUtils = syncUtils.get();
    object.customerResourceStore = customerResourceStore.get();
    // The superclass members are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
