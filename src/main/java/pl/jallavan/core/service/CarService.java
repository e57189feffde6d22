package pl.jallavan.core.service;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.jallavan.core.Car;
import pl.jallavan.core.CarBrand;
import pl.jallavan.core.Department;
import pl.jallavan.core.ServiceAdvisor;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.PageIterator;
import pl.jallavan.core.client.PagedRequest;

/**
 * Car service class used to communicate with Autoplus REST API.
 */
public class CarService extends AutoplusService {

    /**
     * Create service with default {@link AutoplusClient}
     */
    public CarService() {
        super();
    }

    /**
     * Create service using given client
     * 
     * @param client
     */
    public CarService(AutoplusClient client) {
        super(client);
    }

    /**
     * Create a new car
     * 
     * @param car
     *            containing fields for new car
     * @return new car on success, exception on failure
     * @throws IOException
     */
    public Car createCar(final Car car) throws IOException {
        StringBuilder uri = new StringBuilder("/customer"); //$NON-NLS-1$
        uri.append("/cars"); //$NON-NLS-1$

        // A null car is not rejected here; it produces an empty parameter map, and that empty map
        // is posted.
        Map<Object, Object> params = createCarMap(car, true);

        return client.post(uri.toString(), params, Car.class);
    }

    /**
     * Update an existing car using the given car
     * 
     * @param car
     *            containing fields for existing car
     * @return updated car on success, exception on failure
     * @throws IOException
     */
    public Car editCar(final Car car) throws IOException {
        if (car == null)
            throw new IllegalArgumentException("Car cannot be null"); //$NON-NLS-1$

        // Checked for null above, so the id read here is always from a real car.
        final int carId = car.getId();

        Map<Object, Object> params = createCarMap(car, false);

        // The id goes into the path. For example, car 42 is sent to /customer/cars/42.
        final String uri = "/customer/cars/" + carId; //$NON-NLS-1$

        return client.put(uri, params, Car.class);
    }

    /**
     * Delete car
     * 
     * @param id
     *            of car to delete
     * @throws IOException
     */
    public void deleteCar(final int id) throws IOException {
        // The id is not checked. Any int, including zero or a negative one, goes straight into the
        // path.
        final String uri = "/customer/cars/" + id; //$NON-NLS-1$

        client.delete(uri);
    }

    /**
     * Plain fields are always put, even when their value is null. Related objects are sent only by
     * id, and their keys are left out when the object is absent. A null car gives an empty map.
     */
    @SuppressWarnings("deprecation")
    protected Map<Object, Object> createCarMap(Car car, boolean newCar) {
        Map<Object, Object> params = new HashMap<Object, Object>();

        if (car != null) {
            params.put("name", car.getName()); //$NON-NLS-1$
            params.put("engine", car.getEngine()); //$NON-NLS-1$
            params.put("model", car.getModel()); //$NON-NLS-1$
            params.put("insurance_expires_at", car.getInsuranceExpiresAt()); //$NON-NLS-1$
            params.put("mot_expires_at", car.getMotExpiresAt()); //$NON-NLS-1$
            params.put("vin_number", car.getVinNumber()); //$NON-NLS-1$

            CarBrand brand = car.getCarBrand();
            if (brand != null)
                params.put("car_brand", brand.getId()); //$NON-NLS-1$

            Department department = car.getDepartment();
            if (department != null)
                params.put("department", department.getId()); //$NON-NLS-1$

            ServiceAdvisor serviceman = car.getServiceAdvisor();
            if (serviceman != null)
                params.put("service_advisor", serviceman.getId()); //$NON-NLS-1$
        }

        return params;
    }

    /**
     * Get cars associated with the current customer
     * 
     * @return list of cars
     * @throws IOException
     */
    public List<Car> getCars() throws IOException {
        // Pages of 100 from page 1 until exhausted, so a customer with 150 cars costs two
        // requests.
        return getAll(pageCars(100));
    }

    /**
     * Get iterator for cars
     * 
     * @param size
     *            page size
     * @return iterator for cars
     */
    public PageIterator<Car> pageCars(final int size) {
        return pageCars(1, size);
    }

    /**
     * Get iterator for cars
     * 
     * @param start
     *            early page to start iteration on
     * @param size
     *            page size
     * @return iterator for cars
     */
    public PageIterator<Car> pageCars(final int start, final int size) {
        PagedRequest<Car> request = createCarsRequest(start, size);
        return createPageIterator(request);
    }

    protected PagedRequest<Car> createCarsRequest(int start, int size) {
        StringBuilder uri = new StringBuilder("/customer"); //$NON-NLS-1$
        uri.append("/cars"); //$NON-NLS-1$

        PagedRequest<Car> request = createPagedRequest(start, size);
        // The TypeToken keeps List<Car> at runtime so that each page deserializes into cars.
        request.setUri(uri).setType(new TypeToken<List<Car>>() {
        }.getType());
        return request;
    }
}
