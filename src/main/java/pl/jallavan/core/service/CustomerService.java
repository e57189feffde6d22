package pl.jallavan.core.service;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.jallavan.core.Customer;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.AutoplusRequest;

/**
 * Customer service class used to communicate with Autoplus REST API.
 */
public class CustomerService extends AutoplusService {

    /**
     * Create service with default {@link AutoplusClient}
     */
    public CustomerService() {
        super();
    }

    /**
     * Create service using given client
     * 
     * @param client
     */
    public CustomerService(AutoplusClient client) {
        super(client);
    }

    /**
     * Create a new customer using the given customer and password
     * 
     * @param customer
     *            containing fields for new customer
     * @param password
     * @return new customer on success, exception on failure
     * @throws IOException
     */
    public Customer createCustomer(final Customer customer, final String password) throws IOException {
        if (customer == null)
            throw new IllegalArgumentException("Customer cannot be null"); //$NON-NLS-1$

        // Keys use the server's snake_case names. Only the customer is checked for null, so the
        // password goes into the map as it was given, including null.
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("first_name", customer.getFirstName()); //$NON-NLS-1$
        params.put("last_name", customer.getLastName()); //$NON-NLS-1$
        params.put("email", customer.getEmail()); //$NON-NLS-1$
        params.put("phone_number", customer.getPhoneNumber()); //$NON-NLS-1$
        params.put("password", password); //$NON-NLS-1$

        return client.post("/customer", params, Customer.class); //$NON-NLS-1$
    }

    /**
     * Get current customer
     * 
     * @return current customer
     * @throws IOException
     */
    public Customer getCustomer() throws IOException {
        AutoplusRequest request = createRequest();
        request.setUri("/customer"); //$NON-NLS-1$
        request.setType(Customer.class);
        // The cast matches the Customer.class type set on the request two lines above. Change both
        // together.
        return (Customer) client.get(request).getBody();
    }

    /**
     * Update the customer using the given customer
     * 
     * @param customer
     * @return updated customer on success, exception on failure
     * @throws IOException
     */
    public Customer editCustomer(final Customer customer) throws IOException {
        if (customer == null)
            throw new IllegalArgumentException("Customer cannot be null"); //$NON-NLS-1$

        // The fields are the same as on creation but without a password, so this call never
        // changes the password.
        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("first_name", customer.getFirstName()); //$NON-NLS-1$
        params.put("last_name", customer.getLastName()); //$NON-NLS-1$
        params.put("email", customer.getEmail()); //$NON-NLS-1$
        params.put("phone_number", customer.getPhoneNumber()); //$NON-NLS-1$

        return client.put("/customer", params, Customer.class); //$NON-NLS-1$
    }

    /**
     * Reset customer password
     * 
     * @param email
     *            of customer to reset password for
     * @return empty response on success, exception on failure
     * @throws IOException
     */
    public Void resetCustomerPassword(final String email) throws IOException {
        // Only null is rejected. An empty email is still posted.
        if (email == null)
            throw new IllegalArgumentException("Email cannot be null"); //$NON-NLS-1$

        StringBuilder uri = new StringBuilder("/customer"); //$NON-NLS-1$
        uri.append("/resetting"); //$NON-NLS-1$

        Map<Object, Object> params = new HashMap<Object, Object>();
        params.put("email", email); //$NON-NLS-1$

        // Null is passed as the response class, matching the Void return type.
        return client.post(uri.toString(), params, null);
    }
}
