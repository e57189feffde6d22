/*
 * Lets the Dagger linker build AutoplusModule's four providers: one bus, two image managers and
 * the signed-in account. The linker takes the module from newModule and the bindings from
 * getBindings. It then calls attach on each binding to resolve the Context or AccountManager it
 * needs. Each get relies on those fields and passes their values to the matching provide method on
 * the module instance the adapter holds.
 */
package pl.jallavan.mobile;

import android.accounts.AccountManager;
import android.content.Context;

import com.novoda.imageloader.core.ImageManager;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import java.util.Map;

import javax.inject.Provider;

import pl.jallavan.mobile.authenticator.AutoplusAccount;

/**
 * Registers the root module with the Dagger 1 linker: its entry points, the two modules it
 * includes, and its own providers, each keyed by the fully qualified name of the returned type.
 */
public final class AutoplusModule$$ModuleAdapter extends ModuleAdapter<AutoplusModule> {
  /**
   * A key is the runtime class handed to inject(), so each concrete class that injects itself,
   * or whose base class does, is listed here.
   */
  private static final String[] INJECTS = {
    "members/pl.jallavan.mobile.authenticator.LoginActivity",
    "members/pl.jallavan.mobile.authenticator.RegistrationActivity",
    "members/pl.jallavan.mobile.sync.SyncFeed",
    "members/pl.jallavan.mobile.sync.SyncUserData",
    "members/pl.jallavan.mobile.ui.car.CarsActivity",
    "members/pl.jallavan.mobile.ui.car.EditCarActivity",
    "members/pl.jallavan.mobile.ui.car.EditServiceRecordActivity",
    "members/pl.jallavan.mobile.ui.car.ServiceRecordActivity",
    "members/pl.jallavan.mobile.ui.car.ServiceRecordAdapter",
    "members/pl.jallavan.mobile.ui.car.ServiceRecordFullPhoto",
    "members/pl.jallavan.mobile.ui.car.ServiceRecordsListFragment",
    "members/pl.jallavan.mobile.ui.car.aztec.DecoderActivity",
    "members/pl.jallavan.mobile.ui.car.aztec.TimeoutActivity",
    "members/pl.jallavan.mobile.ui.feed.FeedActivity",
    "members/pl.jallavan.mobile.ui.feed.FeedEntryFragment",
    "members/pl.jallavan.mobile.ui.feed.FeedPagerActivity",
    "members/pl.jallavan.mobile.ui.menu.MenuMainLeftFragment",
    "members/pl.jallavan.mobile.ui.message.ServiceAdvisorAppointmentActivity",
    "members/pl.jallavan.mobile.ui.message.ServiceAdvisorMessageActivity",
    "members/pl.jallavan.mobile.ui.notification.NotificationPopUp",
    "members/pl.jallavan.mobile.ui.notification.NotificationService",
    "members/pl.jallavan.mobile.ui.notification.receiver.EventReceiver",
    "members/pl.jallavan.mobile.ui.reminders.EditReminderActivity",
    "members/pl.jallavan.mobile.ui.reminders.RemindersActivity",
    "members/pl.jallavan.mobile.ui.shop.OtomotoCarAdapter",
    "members/pl.jallavan.mobile.ui.shop.OtomotoCarListFragment",
    "members/pl.jallavan.mobile.ui.shop.OtomotoCarPreviewActivity",
    "members/pl.jallavan.mobile.ui.shop.ShopActivity",
    "members/pl.jallavan.mobile.ui.shop.SpecialOfferAdapter",
    "members/pl.jallavan.mobile.ui.shop.SpecialOfferListFragment",
    "members/pl.jallavan.mobile.ui.shop.SpecialOffersActivity",
    "members/pl.jallavan.mobile.ui.user.AboutActivity",
    "members/pl.jallavan.mobile.ui.user.AccidentActivity",
    "members/pl.jallavan.mobile.ui.user.DepartmentContactFragment",
    "members/pl.jallavan.mobile.ui.user.ForgetPasswordActivity",
    "members/pl.jallavan.mobile.ui.user.HomeActivity",
    "members/pl.jallavan.mobile.ui.user.HomeFragment",
    "members/pl.jallavan.mobile.ui.user.ServiceAdvisorContactFragment",
    "members/pl.jallavan.mobile.ui.user.SettingsActivity",
    "members/pl.jallavan.mobile.ui.user.SplashScreenActivity",
  };
  /**
   * No class has static fields injected from this module, so the array is empty.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * Context and AccountManager, which the providers below request in attach, are not bound in this
   * file, so with complete set to true they must come from these two modules.
   */
  private static final Class<?>[] INCLUDES = { AndroidModule.class, ServiceModule.class };

  public AutoplusModule$$ModuleAdapter() {
    // complete=true: with the two included modules every binding the graph needs is supplied.
    super(INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, false /*library*/);
  }

  /**
   * The instance returned here is the module that every provider adapter below calls into.
   */
  @Override public AutoplusModule newModule() {
    return new AutoplusModule();
  }

  /**
   * The two ImageManager bindings differ only by the @Named qualifier in their keys.
   */
  @Override public void getBindings(Map<String, Binding<?>> bindings) {
    // Each map key must equal the key its adapter passes to super, since injections are matched to
    // providers by that string.
    bindings.put("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
    bindings.put("com.novoda.imageloader.core.ImageManager", new ProvideImageManagerProvidesAdapter(module));
    bindings.put("@javax.inject.Named(value=lru)/com.novoda.imageloader.core.ImageManager", new ProvideLruImageManagerProvidesAdapter(module));
    bindings.put("pl.jallavan.mobile.authenticator.AutoplusAccount", new ProvideAccountProvidesAdapter(module));
  }

  /**
   * The bus provider takes no arguments, so it needs no attach override and no dependency fields.
   */
  public static final class ProvideBusProvidesAdapter extends Binding<Bus> implements Provider<Bus> {
    private final AutoplusModule module;

    public ProvideBusProvidesAdapter(AutoplusModule module) {
      // IS_SINGLETON: the linker keeps the first bus and hands it to every injection.
      super("com.squareup.otto.Bus", null, IS_SINGLETON, "pl.jallavan.mobile.AutoplusModule.provideBus()");
      // Every adapter keeps the module so that get can call the module's own provide method
      // instead of building the object itself.
      this.module = module;
      // This binding counts as part of the app's graph rather than a library binding.
      setLibrary(false);
    }

    @Override
    public Bus get() {
      return module.provideBus();
    }
  }

  public static final class ProvideImageManagerProvidesAdapter extends Binding<ImageManager> implements Provider<ImageManager> {
    private final AutoplusModule module;
    /**
     * Filled by attach and null before it, so get must not run until the linker has attached this
     * binding.
     */
    private Binding<Context> context;

    public ProvideImageManagerProvidesAdapter(AutoplusModule module) {
      super("com.novoda.imageloader.core.ImageManager", null, IS_SINGLETON, "pl.jallavan.mobile.AutoplusModule.provideImageManager()");
      this.module = module;
      setLibrary(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // The linker returns an untyped Binding, so the cast to Binding<Context> is unchecked, which
      // the annotation above silences.
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AutoplusModule.class, getClass().getClassLoader());
    }

    @Override
    public ImageManager get() {
      // Since the binding is a singleton, this runs once per graph and the same default-settings
      // manager goes to every injection of the unqualified key.
      return module.provideImageManager(context.get());
    }
  }

  public static final class ProvideLruImageManagerProvidesAdapter extends Binding<ImageManager> implements Provider<ImageManager> {
    private final AutoplusModule module;
    private Binding<Context> context;

    public ProvideLruImageManagerProvidesAdapter(AutoplusModule module) {
      // The key carries the @Named lru qualifier, so only injections marked with that name get
      // this cache-backed manager and not the plain one.
      super("@javax.inject.Named(value=lru)/com.novoda.imageloader.core.ImageManager", null, IS_SINGLETON, "pl.jallavan.mobile.AutoplusModule.provideLruImageManager()");
      this.module = module;
      setLibrary(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AutoplusModule.class, getClass().getClassLoader());
    }

    @Override
    public ImageManager get() {
      // Builds the manager with an LRU bitmap cache from the same Context binding the plain
      // manager uses.
      return module.provideLruImageManager(context.get());
    }
  }

  public static final class ProvideAccountProvidesAdapter extends Binding<AutoplusAccount> implements Provider<AutoplusAccount> {
    private final AutoplusModule module;
    /**
     * Both dependency fields stay null until attach runs, and get reads both of them.
     */
    private Binding<Context> context;
    private Binding<AccountManager> accountManager;

    public ProvideAccountProvidesAdapter(AutoplusModule module) {
      // Not a singleton: the account is looked up again on each get, so signing in or out is
      // seen at once.
      super("pl.jallavan.mobile.authenticator.AutoplusAccount", null, NOT_SINGLETON, "pl.jallavan.mobile.AutoplusModule.provideAccount()");
      this.module = module;
      setLibrary(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AutoplusModule.class, getClass().getClassLoader());
      // AccountManager is requested together with Context, so both bindings are linked before the
      // first get.
      accountManager = (Binding<AccountManager>) linker.requestBinding("android.accounts.AccountManager", AutoplusModule.class, getClass().getClassLoader());
    }

    @Override
    public AutoplusAccount get() {
      // Returns null when the device holds no account of the app's type, so whatever injects
      // AutoplusAccount must handle null.
      return module.provideAccount(context.get(), accountManager.get());
    }
  }
}
