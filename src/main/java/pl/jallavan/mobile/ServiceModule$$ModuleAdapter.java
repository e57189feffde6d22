/*
 * Registers ServiceModule's thirteen service factories with the Dagger 1 object graph. It maps
 * each fully qualified service class name to a binding object. Every binding wraps the same
 * ServiceModule instance and asks the Linker for the AutoplusClient binding in attach. On each get
 * it calls the matching provide method with the client that binding yields. The graph must call
 * attach before get, because get dereferences the client binding that attach fills in. No binding
 * is a singleton, so every lookup builds a new service around the client.
 */
package pl.jallavan.mobile;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import java.util.Map;

import javax.inject.Provider;

import pl.jallavan.core.service.CarBrandService;
import pl.jallavan.core.service.CarService;
import pl.jallavan.core.service.CustomerService;
import pl.jallavan.core.service.DealerService;
import pl.jallavan.core.service.DecodeService;
import pl.jallavan.core.service.DepartmentService;
import pl.jallavan.core.service.DeviceService;
import pl.jallavan.core.service.FeedService;
import pl.jallavan.core.service.MessageService;
import pl.jallavan.core.service.OtomotoService;
import pl.jallavan.core.service.ServiceRecordService;
import pl.jallavan.core.service.department.SpecialOfferService;
import pl.jallavan.mobile.auth.AutoplusClient;

public final class ServiceModule$$ModuleAdapter extends ModuleAdapter<ServiceModule> {
  /**
   * No injection entry points, static injections or included modules are declared, so this module
   * only contributes provider bindings.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ServiceModule$$ModuleAdapter() {
    // overrides=false means these keys cannot replace bindings from other modules. complete=false
    // is needed because AutoplusClient is not provided here and must come from elsewhere in the
    // graph. library=true lets graph validation accept bindings that nothing injects.
    super(INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, true /*library*/);
  }

  /**
   * Creates the instance whose provide methods every adapter below calls; ServiceModule declares
   * no constructor, so the implicit no-argument one is used.
   */
  @Override public ServiceModule newModule() {
    return new ServiceModule();
  }

  /**
   * Each key is a binding's provide key, the fully qualified type name. It must match both the
   * string the adapter passes to its super constructor and the type requested at injection sites.
   */
  @Override public void getBindings(Map<String, Binding<?>> bindings) {
    bindings.put("pl.jallavan.core.service.DealerService",  new ProvideDealerServiceProvidesAdapter(module));
    bindings.put("pl.jallavan.core.service.CarBrandService",  new ProvideCarBrandServiceProvidesAdapter(module));
    bindings.put("pl.jallavan.core.service.DepartmentService",  new ProvideDepartmentServiceProvidesAdapter(module));
    bindings.put("pl.jallavan.core.service.FeedService",  new ProvideFeedServiceProvidesAdapter(module));
    // Both SpecialOfferService classes are bound, told apart only by package: this line is the
    // core.service one, the next line the core.service.department one.
    bindings.put("pl.jallavan.core.service.SpecialOfferService",  new ProvideSpecialOfferServiceProvidesAdapter(module));
    bindings.put("pl.jallavan.core.service.department.SpecialOfferService",  new ProvideSpecialOfferDepartmentServiceProvidesAdapter(module));
    // OtomotoService is keyed by its own type name even though the module method and adapter are
    // named after shop cars.
    bindings.put("pl.jallavan.core.service.OtomotoService",  new ProvideShopCarServiceProvidesAdapter(module));
    bindings.put("pl.jallavan.core.service.DeviceService",  new ProvideDeviceServiceProvidesAdapter(module));
    bindings.put("pl.jallavan.core.service.CustomerService",  new ProvideCustomerServiceProvidesAdapter(module));
    bindings.put("pl.jallavan.core.service.CarService",  new ProvideCarServiceProvidesAdapter(module));
    bindings.put("pl.jallavan.core.service.ServiceRecordService",  new ProvideServiceRecordServiceProvidesAdapter(module));
    bindings.put("pl.jallavan.core.service.MessageService",  new ProvideMessageServiceProvidesAdapter(module));
    bindings.put("pl.jallavan.core.service.DecodeService",  new ProvideDecodeServiceProvidesAdapter(module));
  }

  /**
   * Resolves the AutoplusClient dependency in attach and hands construction to
   * ServiceModule.provideDecodeService in get; the twelve classes below follow the same shape.
   */
  public static final class ProvideDecodeServiceProvidesAdapter extends Binding<DecodeService> implements Provider<DecodeService> {
    private final ServiceModule module;
    /**
     * Stays null until the linker calls attach, so get before attach throws NullPointerException.
     */
    private Binding<AutoplusClient> client;

    public ProvideDecodeServiceProvidesAdapter(ServiceModule module) {
      // The arguments are the provide key, no members-injection key (null), and singleton=false,
      // so each get builds a new instance. The last argument is the requiredBy label that Dagger
      // shows in error messages.
      super("pl.jallavan.core.service.DecodeService", null, false, "pl.jallavan.mobile.ServiceModule.provideDecodeService()");
      this.module = module;
      // Marks this binding as library so an unused DecodeService does not fail graph validation.
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Requests the client by its fully qualified name, naming ServiceModule as the requester for
      // error reporting and using this class's loader to find the type. The cast is unchecked
      // because requestBinding returns a raw Binding.
      client = (Binding<AutoplusClient>) linker.requestBinding("pl.jallavan.mobile.auth.AutoplusClient", ServiceModule.class, getClass().getClassLoader());
    }

    @Override public DecodeService get() {
      // Calls client.get on every request, so whether services share one AutoplusClient depends on
      // how the client's own binding is scoped.
      return module.provideDecodeService(client.get());
    }
  }

  /**
   * Binding for MessageService, wired to the AutoplusClient exactly like the DecodeService
   * adapter.
   */
  public static final class ProvideMessageServiceProvidesAdapter extends Binding<MessageService> implements Provider<MessageService> {
    private final ServiceModule module;
    private Binding<AutoplusClient> client;

    public ProvideMessageServiceProvidesAdapter(ServiceModule module) {
      super("pl.jallavan.core.service.MessageService", null, false, "pl.jallavan.mobile.ServiceModule.provideMessageService()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<AutoplusClient>) linker.requestBinding("pl.jallavan.mobile.auth.AutoplusClient", ServiceModule.class, getClass().getClassLoader());
    }

    @Override public MessageService get() {
      // Each call yields a new MessageService, so state held in one instance is not seen by
      // another injection site.
      return module.provideMessageService(client.get());
    }
  }

  /**
   * Binding for ServiceRecordService; its key and requiredBy label must stay in step with the key
   * used in getBindings.
   */
  public static final class ProvideServiceRecordServiceProvidesAdapter extends Binding<ServiceRecordService> implements Provider<ServiceRecordService> {
    private final ServiceModule module;
    private Binding<AutoplusClient> client;

    public ProvideServiceRecordServiceProvidesAdapter(ServiceModule module) {
      super("pl.jallavan.core.service.ServiceRecordService", null, false, "pl.jallavan.mobile.ServiceModule.provideServiceRecordService()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<AutoplusClient>) linker.requestBinding("pl.jallavan.mobile.auth.AutoplusClient", ServiceModule.class, getClass().getClassLoader());
    }

    @Override public ServiceRecordService get() {
      return module.provideServiceRecordService(client.get());
    }
  }

  /**
   * Binding for CarService; the same AutoplusClient key is requested here as in every other
   * adapter.
   */
  public static final class ProvideCarServiceProvidesAdapter extends Binding<CarService> implements Provider<CarService> {
    private final ServiceModule module;
    private Binding<AutoplusClient> client;

    public ProvideCarServiceProvidesAdapter(ServiceModule module) {
      super("pl.jallavan.core.service.CarService", null, false, "pl.jallavan.mobile.ServiceModule.provideCarService()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<AutoplusClient>) linker.requestBinding("pl.jallavan.mobile.auth.AutoplusClient", ServiceModule.class, getClass().getClassLoader());
    }

    @Override public CarService get() {
      return module.provideCarService(client.get());
    }
  }

  /**
   * Binding for CustomerService, delegating to provideCustomerService with the linked client.
   */
  public static final class ProvideCustomerServiceProvidesAdapter extends Binding<CustomerService> implements Provider<CustomerService> {
    private final ServiceModule module;
    private Binding<AutoplusClient> client;

    public ProvideCustomerServiceProvidesAdapter(ServiceModule module) {
      super("pl.jallavan.core.service.CustomerService", null, false, "pl.jallavan.mobile.ServiceModule.provideCustomerService()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<AutoplusClient>) linker.requestBinding("pl.jallavan.mobile.auth.AutoplusClient", ServiceModule.class, getClass().getClassLoader());
    }

    @Override public CustomerService get() {
      return module.provideCustomerService(client.get());
    }
  }

  /**
   * Binding for DeviceService, delegating to provideDeviceService with the linked client.
   */
  public static final class ProvideDeviceServiceProvidesAdapter extends Binding<DeviceService> implements Provider<DeviceService> {
    private final ServiceModule module;
    private Binding<AutoplusClient> client;

    public ProvideDeviceServiceProvidesAdapter(ServiceModule module) {
      super("pl.jallavan.core.service.DeviceService", null, false, "pl.jallavan.mobile.ServiceModule.provideDeviceService()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<AutoplusClient>) linker.requestBinding("pl.jallavan.mobile.auth.AutoplusClient", ServiceModule.class, getClass().getClassLoader());
    }

    @Override public DeviceService get() {
      return module.provideDeviceService(client.get());
    }
  }

  /**
   * Provides OtomotoService under that type's key while delegating to provideShopCarService. The
   * key string and the method name differ, so a search by either name finds only part of the
   * wiring.
   */
  public static final class ProvideShopCarServiceProvidesAdapter extends Binding<OtomotoService> implements Provider<OtomotoService> {
    private final ServiceModule module;
    private Binding<AutoplusClient> client;

    public ProvideShopCarServiceProvidesAdapter(ServiceModule module) {
      super("pl.jallavan.core.service.OtomotoService", null, false, "pl.jallavan.mobile.ServiceModule.provideShopCarService()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<AutoplusClient>) linker.requestBinding("pl.jallavan.mobile.auth.AutoplusClient", ServiceModule.class, getClass().getClassLoader());
    }

    @Override public OtomotoService get() {
      return module.provideShopCarService(client.get());
    }
  }

  /**
   * Binds the department package's SpecialOfferService. Its key carries the department segment,
   * which keeps it distinct from the core.service SpecialOfferService binding.
   */
  public static final class ProvideSpecialOfferDepartmentServiceProvidesAdapter extends Binding<SpecialOfferService> implements Provider<SpecialOfferService> {
    private final ServiceModule module;
    private Binding<AutoplusClient> client;

    public ProvideSpecialOfferDepartmentServiceProvidesAdapter(ServiceModule module) {
      super("pl.jallavan.core.service.department.SpecialOfferService", null, false, "pl.jallavan.mobile.ServiceModule.provideSpecialOfferDepartmentService()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<AutoplusClient>) linker.requestBinding("pl.jallavan.mobile.auth.AutoplusClient", ServiceModule.class, getClass().getClassLoader());
    }

    @Override public SpecialOfferService get() {
      return module.provideSpecialOfferDepartmentService(client.get());
    }
  }

  /**
   * Spells out pl.jallavan.core.service.SpecialOfferService because the simple name
   * SpecialOfferService in this file is imported from the department package.
   */
  public static final class ProvideSpecialOfferServiceProvidesAdapter extends Binding<pl.jallavan.core.service.SpecialOfferService> implements Provider<pl.jallavan.core.service.SpecialOfferService> {
    private final ServiceModule module;
    private Binding<AutoplusClient> client;

    public ProvideSpecialOfferServiceProvidesAdapter(ServiceModule module) {
      super("pl.jallavan.core.service.SpecialOfferService", null, false, "pl.jallavan.mobile.ServiceModule.provideSpecialOfferService()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<AutoplusClient>) linker.requestBinding("pl.jallavan.mobile.auth.AutoplusClient", ServiceModule.class, getClass().getClassLoader());
    }

    @Override public pl.jallavan.core.service.SpecialOfferService get() {
      // Returns the core.service variant, matching the import used in ServiceModule rather than
      // the one in this file.
      return module.provideSpecialOfferService(client.get());
    }
  }

  /**
   * Binding for FeedService, built by provideFeedService from the linked client.
   */
  public static final class ProvideFeedServiceProvidesAdapter extends Binding<FeedService> implements Provider<FeedService> {
    private final ServiceModule module;
    private Binding<AutoplusClient> client;

    public ProvideFeedServiceProvidesAdapter(ServiceModule module) {
      super("pl.jallavan.core.service.FeedService", null, false, "pl.jallavan.mobile.ServiceModule.provideFeedService()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<AutoplusClient>) linker.requestBinding("pl.jallavan.mobile.auth.AutoplusClient", ServiceModule.class, getClass().getClassLoader());
    }

    @Override public FeedService get() {
      return module.provideFeedService(client.get());
    }
  }

  /**
   * Binding for DepartmentService; unrelated to the department package's SpecialOfferService apart
   * from the shared client.
   */
  public static final class ProvideDepartmentServiceProvidesAdapter extends Binding<DepartmentService> implements Provider<DepartmentService> {
    private final ServiceModule module;
    private Binding<AutoplusClient> client;

    public ProvideDepartmentServiceProvidesAdapter(ServiceModule module) {
      super("pl.jallavan.core.service.DepartmentService", null, false, "pl.jallavan.mobile.ServiceModule.provideDepartmentService()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<AutoplusClient>) linker.requestBinding("pl.jallavan.mobile.auth.AutoplusClient", ServiceModule.class, getClass().getClassLoader());
    }

    @Override public DepartmentService get() {
      return module.provideDepartmentService(client.get());
    }
  }

  /**
   * Binding for CarBrandService, built by provideCarBrandService from the linked client.
   */
  public static final class ProvideCarBrandServiceProvidesAdapter extends Binding<CarBrandService> implements Provider<CarBrandService> {
    private final ServiceModule module;
    private Binding<AutoplusClient> client;

    public ProvideCarBrandServiceProvidesAdapter(ServiceModule module) {
      super("pl.jallavan.core.service.CarBrandService", null, false, "pl.jallavan.mobile.ServiceModule.provideCarBrandService()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<AutoplusClient>) linker.requestBinding("pl.jallavan.mobile.auth.AutoplusClient", ServiceModule.class, getClass().getClassLoader());
    }

    @Override public CarBrandService get() {
      return module.provideCarBrandService(client.get());
    }
  }

  /**
   * Binding for DealerService; it is registered first in getBindings, but the order of puts does
   * not matter because the map is keyed by type name.
   */
  public static final class ProvideDealerServiceProvidesAdapter extends Binding<DealerService> implements Provider<DealerService> {
    private final ServiceModule module;
    private Binding<AutoplusClient> client;

    public ProvideDealerServiceProvidesAdapter(ServiceModule module) {
      super("pl.jallavan.core.service.DealerService", null, false, "pl.jallavan.mobile.ServiceModule.provideDealerService()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      client = (Binding<AutoplusClient>) linker.requestBinding("pl.jallavan.mobile.auth.AutoplusClient", ServiceModule.class, getClass().getClassLoader());
    }

    @Override public DealerService get() {
      return module.provideDealerService(client.get());
    }
  }
}
