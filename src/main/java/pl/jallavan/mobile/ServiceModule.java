/*
 * Builds each core service around the AutoplusClient passed in and is called by the module adapter
 * once per lookup. The methods hold no state and create a new service on every call, so any reuse
 * of instances comes from the client's binding, not from here.
 */
package pl.jallavan.mobile;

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
import pl.jallavan.core.service.SpecialOfferService;
import pl.jallavan.mobile.auth.AutoplusClient;

/**
 * The provide methods are package-private, so the adapter can call them only while both classes
 * stay in pl.jallavan.mobile.
 */
public class ServiceModule {

    DealerService provideDealerService(AutoplusClient client) {
        return new DealerService(client);
    }

    CarBrandService provideCarBrandService(AutoplusClient client) {
        return new CarBrandService(client);
    }

    DepartmentService provideDepartmentService(AutoplusClient client) {
        return new DepartmentService(client);
    }

    FeedService provideFeedService(AutoplusClient client) {
        return new FeedService(client);
    }

    /**
     * SpecialOfferService here is imported from core.service, unlike in the adapter file. The
     * department variant is therefore written fully qualified below.
     */
    SpecialOfferService provideSpecialOfferService(AutoplusClient client) {
        return new SpecialOfferService(client);
    }

    pl.jallavan.core.service.department.SpecialOfferService provideSpecialOfferDepartmentService(AutoplusClient client) {
        return new pl.jallavan.core.service.department.SpecialOfferService(client);
    }

    /**
     * The name refers to shop cars but the method returns OtomotoService. The adapter calls it by
     * this name, so renaming it means editing both files.
     */
    OtomotoService provideShopCarService(AutoplusClient client) {
        return new OtomotoService(client);
    }

    DeviceService provideDeviceService(AutoplusClient client) {
        return new DeviceService(client);
    }

    CustomerService provideCustomerService(AutoplusClient client) {
        return new CustomerService(client);
    }

    CarService provideCarService(AutoplusClient client) {
        return new CarService(client);
    }

    ServiceRecordService provideServiceRecordService(AutoplusClient client) {
        return new ServiceRecordService(client);
    }

    MessageService provideMessageService(AutoplusClient client) {
        return new MessageService(client);
    }

    DecodeService provideDecodeService(AutoplusClient client) {
        return new DecodeService(client);
    }
}
