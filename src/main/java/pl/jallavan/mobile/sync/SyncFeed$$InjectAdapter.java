/*
 * Dagger members-injection binding for SyncFeed. attach asks the linker for the FeedService
 * binding, and injectMembers then sets SyncFeed's protected service field from it, so attach has
 * to run before injectMembers.
 */
package pl.jallavan.mobile.sync;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import pl.jallavan.core.service.FeedService;

/**
 * A {@code Binding} that injects the dependencies of @Inject-annotated members.
 */
public final class SyncFeed$$InjectAdapter extends Binding<SyncFeed> implements MembersInjector<SyncFeed> {
  private Binding<FeedService> service;

  public SyncFeed$$InjectAdapter() {
    super(null, "members/pl.jallavan.mobile.sync.SyncFeed", false, SyncFeed.class);
  }

  @Override
  public void attach(Linker linker) {
    service = (Binding<FeedService>) linker.requestBinding("pl.jallavan.core.service.FeedService", SyncFeed.class, getClass().getClassLoader());
  }

  @Override
  public void injectMembers(SyncFeed object) {
    object.service = service.get();
  }

}
