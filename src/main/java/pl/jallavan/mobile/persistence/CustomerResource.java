/*
 * Fetches the customer from CustomerService and can cache it in SharedPreferences through the
 * inherited store.
 */
package pl.jallavan.mobile.persistence;

import android.content.SharedPreferences;

import java.io.IOException;

import javax.inject.Inject;

import pl.jallavan.core.Customer;
import pl.jallavan.core.service.CustomerService;

/**
 * CustomerResource.
 * <p/>
 * Provides access to customer data.
 */
public class CustomerResource extends CustomerResourceStore {

    private final CustomerService service;

    @Inject
    public CustomerResource(CustomerService service, SharedPreferences prefs) {
        super(prefs);
        this.service = service;
    }

    public Customer request() throws IOException {
        return service.getCustomer();
    }

    public Customer requestAndStore() throws IOException {
        // If the request throws, store is never reached, so the previously saved customer fields
        // stay as they were.
        Customer cached = request();
        store(cached);
        return cached;
    }

}
