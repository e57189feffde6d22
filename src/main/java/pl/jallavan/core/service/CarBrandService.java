package pl.jallavan.core.service;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import pl.jallavan.core.CarBrand;
import pl.jallavan.core.Department;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.PageIterator;
import pl.jallavan.core.client.PagedRequest;

/**
 * CarBrand service class used to communicate with Autoplus REST API.
 */
public class CarBrandService extends AutoplusService {

    /**
     * Create service with default {@link AutoplusClient}
     */
    public CarBrandService() {
        super();
    }

    /**
     * Create service using given client
     * 
     * @param client
     */
    public CarBrandService(AutoplusClient client) {
        super(client);
    }

    /**
     * Get list of car brands available in the service
     * 
     * @return list of car brands
     * @throws IOException
     */
    public List<CarBrand> getCarBrands() throws IOException {
        // Pages of 100 from page 1 until the iterator is exhausted. For example, 250 brands cost
        // three requests.
        return getAll(pageCarBrands(100));
    }

    /**
     * Create page iterator of car brands with given size
     * 
     * @param size
     * @return iterator for car brands
     */
    public PageIterator<CarBrand> pageCarBrands(int size) {
        // Iteration starts at page 1, the first page.
        return pageCarBrands(1, size);
    }

    /**
     * Create page iterator of car brands with the given start page and size
     * 
     * @param start
     * @param size
     * @return iterator for car brands
     */
    public PageIterator<CarBrand> pageCarBrands(int start, int size) {
        PagedRequest<CarBrand> request = createCarBrandRequest(start, size);
        return createPageIterator(request);
    }

    /**
     * Builds the request for /dealer/brands. The anonymous TypeToken keeps the generic
     * List<CarBrand> type at runtime, so Gson can turn each page into car brands.
     */
    protected PagedRequest<CarBrand> createCarBrandRequest(int start, int size) {
        StringBuilder uri = new StringBuilder("/dealer"); //$NON-NLS-1$
        uri.append("/brands");

        PagedRequest<CarBrand> request = createPagedRequest(start, size);
        request.setUri(uri).setType(new TypeToken<List<CarBrand>>() {
        }.getType());
        return request;
    }

    /**
     * Get departments
     * 
     * @param carBrandId
     * @return list of departments
     * @throws IOException
     */
    public List<Department> getDepartments(final int carBrandId) throws IOException {
        // Fetches in pages of 100, so one brand with many departments can cost several requests.
        return getAll(pageDepartments(carBrandId, 100));
    }

    /**
     * Get iterator for departments
     * 
     * @param carBrandId
     * @param size
     *            page size
     * @return iterator for departments
     */
    public PageIterator<Department> pageDepartments(final int carBrandId, final int size) {
        return pageDepartments(carBrandId, 1, size);
    }

    /**
     * Get iterator for departments
     * 
     * @param carBrandId
     * @param start
     *            early page to start iteration on
     * @param size
     *            page size
     * @return iterator for departments
     */
    public PageIterator<Department> pageDepartments(final int carBrandId, final int start, final int size) {
        PagedRequest<Department> request = createDepartmentsRequest(carBrandId, start, size);
        return createPageIterator(request);
    }

    protected PagedRequest<Department> createDepartmentsRequest(int carBrandId, int start, int size) {
        StringBuilder uri = new StringBuilder("/dealer"); //$NON-NLS-1$
        uri.append("/brands"); //$NON-NLS-1$
        // The brand id goes into the path unchecked. For example, brand 7 gives
        // /dealer/brands/7/departments.
        uri.append("/").append(carBrandId).append("/departments"); //$NON-NLS-1$

        PagedRequest<Department> request = createPagedRequest(start, size);
        // Without the List<Department> type token, each page would not deserialize into
        // departments.
        request.setUri(uri).setType(new TypeToken<List<Department>>() {
        }.getType());
        return request;
    }
}
