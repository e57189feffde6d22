package pl.jallavan.core.service;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import pl.jallavan.core.OtomotoCar;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.PageIterator;
import pl.jallavan.core.client.PagedRequest;

/**
 * OTOMOTO service class used to communicate with Autoplus REST API.
 */
public class OtomotoService extends AutoplusService {

    /**
     * Create service with default {@link AutoplusClient}
     */
    public OtomotoService() {
        super();
    }

    /**
     * Create service using given client
     * 
     * @param client
     */
    public OtomotoService(AutoplusClient client) {
        super(client);
    }

    /**
     * Get list of cars available in the service
     * 
     * @return list of cars
     * @throws IOException
     */
    public List<OtomotoCar> getCars() throws IOException {
        // Pages of 100 from page 1 until exhausted. For example, 340 listings cost four requests.
        return getAll(pageCars(100));
    }

    /**
     * Get iterator for OTOMOTO cars of given size
     * 
     * @param size
     * @return iterator for OTOMOTO cars
     */
    public PageIterator<OtomotoCar> pageCars(int size) {
        return pageCars(1, size);
    }

    /**
     * Get iterator for OTOMOTO cars of given start and size
     * 
     * @param start
     * @param size
     * @return iterator for OTOMOTO cars
     */
    public PageIterator<OtomotoCar> pageCars(int start, int size) {
        PagedRequest<OtomotoCar> request = createCarsRequest(start, size);
        return createPageIterator(request);
    }

    /**
     * Builds the request for /dealer/shop/otomoto/cars. The TypeToken keeps the generic
     * List<OtomotoCar> type at runtime so Gson can build each page.
     */
    protected PagedRequest<OtomotoCar> createCarsRequest(int start, int size) {
        StringBuilder uri = new StringBuilder("/dealer"); //$NON-NLS-1$
        uri.append("/shop/otomoto/cars"); //$NON-NLS-1$

        PagedRequest<OtomotoCar> request = createPagedRequest(start, size);
        request.setUri(uri).setType(new TypeToken<List<OtomotoCar>>() {
        }.getType());
        return request;
    }
}
