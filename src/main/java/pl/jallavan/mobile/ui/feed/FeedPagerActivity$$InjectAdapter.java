/*
 * Dagger binding that creates FeedPagerActivity instances and fills their injected fields. attach
 * asks the linker for the FeedService binding and for the members binding of
 * AutoplusFragmentActivity. get and injectMembers use those bindings, so attach must run first or
 * both fields are still null. get builds the activity with its no-arg constructor and then runs
 * the same injection as injectMembers.
 */
package pl.jallavan.mobile.ui.feed;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

import pl.jallavan.core.service.FeedService;
import pl.jallavan.mobile.ui.AutoplusFragmentActivity;

/**
 * Binding that provides {@link FeedPagerActivity} and injects its members.
 */
public final class FeedPagerActivity$$InjectAdapter extends Binding<FeedPagerActivity> implements MembersInjector<FeedPagerActivity>, Provider<FeedPagerActivity> {
  private Binding<FeedService> service;
  private Binding<AutoplusFragmentActivity> supertype;

  public FeedPagerActivity$$InjectAdapter() {
    super("pl.jallavan.mobile.ui.feed.FeedPagerActivity", "members/pl.jallavan.mobile.ui.feed.FeedPagerActivity", false, FeedPagerActivity.class);
  }

  @Override public void attach(Linker linker) {
    service = (Binding<FeedService>) linker.requestBinding("pl.jallavan.core.service.FeedService", FeedPagerActivity.class, getClass().getClassLoader());
    supertype = (Binding<AutoplusFragmentActivity>) linker.requestBinding("members/pl.jallavan.mobile.ui.AutoplusFragmentActivity", FeedPagerActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public FeedPagerActivity get() {
    FeedPagerActivity result = new FeedPagerActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(FeedPagerActivity object) {
    // The activity's own field is set first, and then injection is handed to the supertype binding
    // for the fields AutoplusFragmentActivity declares.
    object.service = service.get();
    supertype.injectMembers(object);
  }
}
