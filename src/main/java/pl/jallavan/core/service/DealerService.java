package pl.jallavan.core.service;

import java.io.IOException;

import pl.jallavan.core.Dealer;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.AutoplusRequest;

/**
 * Dealer service class used to communicate with Autoplus REST API.
 */
public class DealerService extends AutoplusService {

    /**
     * Create service with default {@link AutoplusClient}
     */
    public DealerService() {
        super();
    }

    /**
     * Create service using given client
     * 
     * @param client
     */
    public DealerService(AutoplusClient client) {
        super(client);
    }

    /**
     * Get current dealer
     * 
     * @return current dealer
     * @throws IOException
     */
    public Dealer getDealer() throws IOException {
        // A single resource, not paged: one GET to /dealer. The cast matches the Dealer.class type
        // set on the request.
        AutoplusRequest request = createRequest();
        request.setUri("/dealer"); //$NON-NLS-1$
        request.setType(Dealer.class);
        return (Dealer) client.get(request).getBody();
    }
}
