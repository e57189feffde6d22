/*
 * Registers fifteen bindings with the Dagger 1 object graph, each adapting one AndroidModule
 * provider method to a Binding keyed by the fully qualified type name. getBindings maps each key
 * to a nested adapter. The linker then calls attach on each adapter so it can look up the bindings
 * for its parameters by key, and get() later resolves those dependencies and passes them to the
 * module method. Most adapters depend only on Context, and the store adapters depend on
 * SharedPreferences. The client adapter depends on two stores plus an account Provider, so one
 * request can walk this chain down to the application context.
 */
package pl.jallavan.mobile;

import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import java.util.Map;

import javax.inject.Provider;

import pl.jallavan.core.service.CustomerService;
import pl.jallavan.mobile.auth.AutoplusClient;
import pl.jallavan.mobile.auth.store.CredentialStore;
import pl.jallavan.mobile.authenticator.AutoplusAccount;
import pl.jallavan.mobile.persistence.CustomerResource;
import pl.jallavan.mobile.persistence.CustomerResourceStore;

public final class AndroidModule$$ModuleAdapter extends ModuleAdapter<AndroidModule> {
  /**
   * No injectable entry points are declared, so this module only contributes bindings to the
   * graph.
   */
  private static final String[] INJECTS = {


  };

  /**
   * No classes receive static field injection from this module.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {

  };

  /**
   * No other modules are included; every binding below comes from AndroidModule itself.
   */
  private static final Class<?>[] INCLUDES = {

  };

  public AndroidModule$$ModuleAdapter() {
    // Arguments are entry points, static injections, overrides=false, includes, complete=false and
    // library=true. complete is false because the customer-resource adapter requests
    // CustomerService, and none of the keys put in getBindings supplies it, so another module in
    // the graph must bind it. library=true marks these bindings as allowed to go unused.
    super(INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public AndroidModule newModule() {
    // Builds a default instance when the graph is created without one; getBindings passes the
    // module instance held by the base adapter to every nested adapter.
    return new AndroidModule();
  }

  @Override
  public void getBindings(Map<String, Binding<?>> bindings) {
    // Each key string must match, character for character, the key passed to requestBinding in the
    // adapters. For example, three adapters ask for "android.content.SharedPreferences", which
    // resolves to the adapter put on the next line. A second put with the same key would replace
    // the earlier entry in the map.
    bindings.put("android.content.Context", new ProvideAppContextProvidesAdapter(module));
    bindings.put("android.content.SharedPreferences", new ProvideDefaultSharedPreferencesProvidesAdapter(module));
    bindings.put("android.content.pm.PackageInfo", new ProvidePackageInfoProvidesAdapter(module));
    bindings.put("android.telephony.TelephonyManager", new ProvideTelephonyManagerProvidesAdapter(module));
    bindings.put("android.location.LocationManager", new ProvideLocationManagerProvidesAdapter(module));
    bindings.put("android.view.inputmethod.InputMethodManager", new ProvideInputMethodManagerProvidesAdapter(module));
    bindings.put("android.content.pm.ApplicationInfo", new ProvideApplicationInfoProvidesAdapter(module));
    bindings.put("android.accounts.AccountManager", new ProvideAccountManagerProvidesAdapter(module));
    bindings.put("java.lang.ClassLoader", new ProvideClassLoaderProvidesAdapter(module));
    bindings.put("android.app.NotificationManager", new ProvideNotificationManagerProvidesAdapter(module));
    bindings.put("pl.jallavan.mobile.auth.AutoplusClient", new ProvideClientProvidesAdapter(module));
    bindings.put("pl.jallavan.mobile.auth.store.CredentialStore", new ProvideCredentialStoreProvidesAdapter(module));
    bindings.put("pl.jallavan.mobile.persistence.CustomerResource", new ProvideCustomerResourceProvidesAdapter(module));
    bindings.put("pl.jallavan.mobile.persistence.CustomerResourceStore", new ProvideCustomerResourceStoreProvidesAdapter(module));
    bindings.put("android.content.ContentResolver", new ProvideContentResolverProvidesAdapter(module));
  }

  /**
   * Supplies a ContentResolver from the bound Context. Like every adapter here except the Context
   * one, it passes singleton=false, so each get() calls the module method again.
   */
  public static final class ProvideContentResolverProvidesAdapter extends Binding<ContentResolver> implements Provider<ContentResolver> {
    private final AndroidModule module;
    private Binding<Context> context;

    public ProvideContentResolverProvidesAdapter(AndroidModule module) {
      // Arguments are the provided key, no members-injection key, the singleton flag and a
      // requiredBy label naming the module method.
      super("android.content.ContentResolver", null, false, "pl.jallavan.mobile.AndroidModule.provideContentResolver()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // attach must run before get(). Until then context is null, and get() would throw
      // NullPointerException. AndroidModule.class is passed as the requester, and this class's
      // loader is used to find the requested binding.
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public ContentResolver get() {
      return module.provideContentResolver(context.get());
    }
  }

  /**
   * Builds a CustomerResourceStore over the default SharedPreferences, and that prefs binding in
   * turn resolves through the Context binding.
   */
  public static final class ProvideCustomerResourceStoreProvidesAdapter extends Binding<CustomerResourceStore> implements Provider<CustomerResourceStore> {
    private final AndroidModule module;
    private Binding<SharedPreferences> prefs;

    public ProvideCustomerResourceStoreProvidesAdapter(AndroidModule module) {
      super("pl.jallavan.mobile.persistence.CustomerResourceStore", null, false, "pl.jallavan.mobile.AndroidModule.provideCustomerResourceStore()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      prefs = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public CustomerResourceStore get() {
      return module.provideCustomerResourceStore(prefs.get());
    }
  }

  /**
   * Needs two dependencies from different sources: SharedPreferences is bound in this module, but
   * CustomerService is not among the keys in getBindings and must come from another module in the
   * graph.
   */
  public static final class ProvideCustomerResourceProvidesAdapter extends Binding<CustomerResource> implements Provider<CustomerResource> {
    private final AndroidModule module;
    private Binding<CustomerService> customerService;
    private Binding<SharedPreferences> prefs;

    public ProvideCustomerResourceProvidesAdapter(AndroidModule module) {
      super("pl.jallavan.mobile.persistence.CustomerResource", null, false, "pl.jallavan.mobile.AndroidModule.provideCustomerResource()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      customerService = (Binding<CustomerService>) linker.requestBinding("pl.jallavan.core.service.CustomerService", AndroidModule.class, getClass().getClassLoader());
      prefs = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public CustomerResource get() {
      // Dependencies are fetched in parameter order, the service first and then the preferences.
      return module.provideCustomerResource(customerService.get(), prefs.get());
    }
  }

  /**
   * Because the binding is not singleton, each get() yields a new store from the module method,
   * though every one of them wraps preferences obtained from the same Context binding.
   */
  public static final class ProvideCredentialStoreProvidesAdapter extends Binding<CredentialStore> implements Provider<CredentialStore> {
    private final AndroidModule module;
    private Binding<SharedPreferences> prefs;

    public ProvideCredentialStoreProvidesAdapter(AndroidModule module) {
      super("pl.jallavan.mobile.auth.store.CredentialStore", null, false, "pl.jallavan.mobile.AndroidModule.provideCredentialStore()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      prefs = (Binding<SharedPreferences>) linker.requestBinding("android.content.SharedPreferences", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public CredentialStore get() {
      return module.provideCredentialStore(prefs.get());
    }
  }

  /**
   * Builds the AutoplusClient from both stores and an account Provider, so a single request fans
   * out into two separate prefs-to-context resolutions.
   */
  public static final class ProvideClientProvidesAdapter extends Binding<AutoplusClient> implements Provider<AutoplusClient> {
    private final AndroidModule module;
    private Binding<CredentialStore> credentialStore;
    private Binding<CustomerResourceStore> customerResourceStore;
    private Binding<Provider<AutoplusAccount>> accountProvider;

    public ProvideClientProvidesAdapter(AndroidModule module) {
      super("pl.jallavan.mobile.auth.AutoplusClient", null, false, "pl.jallavan.mobile.AndroidModule.provideClient()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      credentialStore = (Binding<CredentialStore>) linker.requestBinding("pl.jallavan.mobile.auth.store.CredentialStore", AndroidModule.class, getClass().getClassLoader());
      customerResourceStore = (Binding<CustomerResourceStore>) linker.requestBinding("pl.jallavan.mobile.persistence.CustomerResourceStore", AndroidModule.class, getClass().getClassLoader());
      // The key is the Provider type itself, so accountProvider.get() returns a
      // Provider<AutoplusAccount> that is passed to the client unchanged, not an account instance.
      accountProvider = (Binding<Provider<AutoplusAccount>>) linker.requestBinding("javax.inject.Provider<pl.jallavan.mobile.authenticator.AutoplusAccount>", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public AutoplusClient get() {
      // Worked trace: get() resolves credentialStore (prefs, then context), then
      // customerResourceStore (prefs, then context), then the Provider, and passes all three in
      // constructor order.
      return module.provideClient(credentialStore.get(), customerResourceStore.get(), accountProvider.get());
    }
  }

  /**
   * Supplies the NotificationManager system service looked up on the bound Context.
   */
  public static final class ProvideNotificationManagerProvidesAdapter extends Binding<NotificationManager> implements Provider<NotificationManager> {
    private final AndroidModule module;
    private Binding<Context> context;

    public ProvideNotificationManagerProvidesAdapter(AndroidModule module) {
      super("android.app.NotificationManager", null, false, "pl.jallavan.mobile.AndroidModule.provideNotificationManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public NotificationManager get() {
      return module.provideNotificationManager(context.get());
    }
  }

  /**
   * The key is java.lang.ClassLoader, so any type in the graph that asks for a ClassLoader
   * receives the loader of the bound Context.
   */
  public static final class ProvideClassLoaderProvidesAdapter extends Binding<ClassLoader> implements Provider<ClassLoader> {
    private final AndroidModule module;
    private Binding<Context> context;

    public ProvideClassLoaderProvidesAdapter(AndroidModule module) {
      super("java.lang.ClassLoader", null, false, "pl.jallavan.mobile.AndroidModule.provideClassLoader()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public ClassLoader get() {
      return module.provideClassLoader(context.get());
    }
  }

  /**
   * Supplies the AccountManager obtained for the bound Context; like the other non-singleton
   * adapters, each get() repeats the lookup.
   */
  public static final class ProvideAccountManagerProvidesAdapter extends Binding<AccountManager> implements Provider<AccountManager> {
    private final AndroidModule module;
    private Binding<Context> context;

    public ProvideAccountManagerProvidesAdapter(AndroidModule module) {
      super("android.accounts.AccountManager", null, false, "pl.jallavan.mobile.AndroidModule.provideAccountManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public AccountManager get() {
      return module.provideAccountManager(context.get());
    }
  }

  /**
   * Supplies the ApplicationInfo of the bound Context.
   */
  public static final class ProvideApplicationInfoProvidesAdapter extends Binding<ApplicationInfo> implements Provider<ApplicationInfo> {
    private final AndroidModule module;
    private Binding<Context> context;

    public ProvideApplicationInfoProvidesAdapter(AndroidModule module) {
      super("android.content.pm.ApplicationInfo", null, false, "pl.jallavan.mobile.AndroidModule.provideApplicationInfo()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public ApplicationInfo get() {
      return module.provideApplicationInfo(context.get());
    }
  }

  /**
   * Supplies the InputMethodManager system service from the bound Context.
   */
  public static final class ProvideInputMethodManagerProvidesAdapter extends Binding<InputMethodManager> implements Provider<InputMethodManager> {
    private final AndroidModule module;
    private Binding<Context> context;

    public ProvideInputMethodManagerProvidesAdapter(AndroidModule module) {
      super("android.view.inputmethod.InputMethodManager", null, false, "pl.jallavan.mobile.AndroidModule.provideInputMethodManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public InputMethodManager get() {
      return module.provideInputMethodManager(context.get());
    }
  }

  /**
   * Supplies the LocationManager through the module's generic getSystemService helper.
   */
  public static final class ProvideLocationManagerProvidesAdapter extends Binding<LocationManager> implements Provider<LocationManager> {
    private final AndroidModule module;
    private Binding<Context> context;

    public ProvideLocationManagerProvidesAdapter(AndroidModule module) {
      super("android.location.LocationManager", null, false, "pl.jallavan.mobile.AndroidModule.provideLocationManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public LocationManager get() {
      return module.provideLocationManager(context.get());
    }
  }

  /**
   * Supplies the TelephonyManager through the same generic helper.
   */
  public static final class ProvideTelephonyManagerProvidesAdapter extends Binding<TelephonyManager> implements Provider<TelephonyManager> {
    private final AndroidModule module;
    private Binding<Context> context;

    public ProvideTelephonyManagerProvidesAdapter(AndroidModule module) {
      super("android.telephony.TelephonyManager", null, false, "pl.jallavan.mobile.AndroidModule.provideTelephonyManager()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public TelephonyManager get() {
      return module.provideTelephonyManager(context.get());
    }
  }

  /**
   * Supplies this app's own PackageInfo. A failed lookup surfaces here as an unchecked exception
   * thrown from get().
   */
  public static final class ProvidePackageInfoProvidesAdapter extends Binding<PackageInfo> implements Provider<PackageInfo> {
    private final AndroidModule module;
    private Binding<Context> context;

    public ProvidePackageInfoProvidesAdapter(AndroidModule module) {
      super("android.content.pm.PackageInfo", null, false, "pl.jallavan.mobile.AndroidModule.providePackageInfo()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public PackageInfo get() {
      return module.providePackageInfo(context.get());
    }
  }

  /**
   * Sits between Context and the credential-store, customer-resource and customer-resource-store
   * adapters, all of which request it by key.
   */
  public static final class ProvideDefaultSharedPreferencesProvidesAdapter extends Binding<SharedPreferences> implements Provider<SharedPreferences> {
    private final AndroidModule module;
    private Binding<Context> context;

    public ProvideDefaultSharedPreferencesProvidesAdapter(AndroidModule module) {
      super("android.content.SharedPreferences", null, false, "pl.jallavan.mobile.AndroidModule.provideDefaultSharedPreferences()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidModule.class, getClass().getClassLoader());
    }

    @Override
    public SharedPreferences get() {
      return module.provideDefaultSharedPreferences(context.get());
    }
  }

  /**
   * Forms the root of the dependency chain. It has no dependencies, so it needs no attach
   * override. It is the only adapter built with singleton=true, so the graph reuses one Context
   * for every dependent binding.
   */
  public static final class ProvideAppContextProvidesAdapter extends Binding<Context> implements Provider<Context> {
    private final AndroidModule module;

    public ProvideAppContextProvidesAdapter(AndroidModule module) {
      // singleton=true here corresponds to the @Singleton on AndroidModule.provideAppContext.
      super("android.content.Context", null, true, "pl.jallavan.mobile.AndroidModule.provideAppContext()");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideAppContext();
    }
  }
}
