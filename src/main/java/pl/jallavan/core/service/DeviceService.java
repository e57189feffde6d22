package pl.jallavan.core.service;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.jallavan.core.Device;
import pl.jallavan.core.client.AutoplusClient;

/**
 * Device service class used to communicate with Autoplus REST API.
 */
public class DeviceService extends AutoplusService {

    /**
     * Create service with default {@link AutoplusClient}
     */
    public DeviceService() {
        super();
    }

    /**
     * Create service using given client
     * 
     * @param client
     */
    public DeviceService(AutoplusClient client) {
        super(client);
    }

    /**
     * Register anonymous device with given id
     * 
     * @param deviceId
     * @return device
     * @throws IOException
     */
    public Device registerAnonymousDevice(final String deviceId) throws IOException {
        if (deviceId == null)
            throw new IllegalArgumentException("DeviceId cannot be null"); //$NON-NLS-1$

        // Anonymous devices are registered under /dealer, and customer devices under /customer.
        StringBuilder uri = new StringBuilder("/dealer"); //$NON-NLS-1$
        uri.append("/devices"); //$NON-NLS-1$

        // Only device_id is posted here, so the map is typed String to String, unlike the Object
        // maps used elsewhere.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId); //$NON-NLS-1$

        return client.post(uri.toString(), params, Device.class);
    }

    /**
     * Unregister anonymous device with given id
     * 
     * @param deviceId
     * @throws IOException
     */
    public void unregisterAnonymousDevice(final String deviceId) throws IOException {
        // Unlike registration, a null deviceId is not rejected here. StringBuilder appends it as
        // the text null.
        StringBuilder uri = new StringBuilder("/dealer"); //$NON-NLS-1$
        uri.append("/devices"); //$NON-NLS-1$
        uri.append('/').append(deviceId);

        client.delete(uri.toString());
    }

    /**
     * Register customer's device with given id
     * 
     * @param deviceId
     * @return device
     * @throws IOException
     */
    public Device registerCustomerDevice(final String deviceId) throws IOException {
        if (deviceId == null)
            throw new IllegalArgumentException("DeviceId cannot be null"); //$NON-NLS-1$

        StringBuilder uri = new StringBuilder("/customer"); //$NON-NLS-1$
        uri.append("/devices"); //$NON-NLS-1$

        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId); //$NON-NLS-1$

        return client.post(uri.toString(), params, Device.class);
    }

    /**
     * Unregister customer's device with given id
     * 
     * @param deviceId
     * @throws IOException
     */
    public void unregisterCustomerDevice(final String deviceId) throws IOException {
        // A null deviceId is not rejected here either. It is appended to the path as the text
        // null.
        StringBuilder uri = new StringBuilder("/customer"); //$NON-NLS-1$
        uri.append("/devices"); //$NON-NLS-1$
        uri.append('/').append(deviceId);

        client.delete(uri.toString());
    }
}
