package pl.jallavan.core.service;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import pl.jallavan.core.Car;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.PageIterator;
import pl.jallavan.core.client.PagedRequest;
import pl.jallavan.core.serviceRecord.ServiceRecord;

/**
 * Service class responsible for getting / operating on service records
 *
 */
public class ServiceRecordService extends AutoplusService {
    /**
     * <p>Constructor for ServiceRecordService.</p>
     */
    public ServiceRecordService() {
    }

    /**
     * Constructor for an AutoplusService object.
     *
     * @param client     an Autoplus client
     */
    public ServiceRecordService(AutoplusClient client) {
        super(client);
    }

    /**
     * Method returns all service records for a car
     *
     * @param car target car
     * @return list of service records
     */
    public List<ServiceRecord> getServiceRecords(final Car car) throws IOException {
        // Pages of 100 records, starting at page 1, are handed to getAll, which builds the single
        // returned list.
        return getAll(pageServiceRecords(car, 100));
    }

    /**
     * Method creates new service record for a car
     *
     * @param car
     * @param serviceRecord ServiceRecord object with set service data
     * @return ServiceRecord object with ID field set
     * @throws IOException when an error occurs during communication with a target server
     */
    public ServiceRecord createServiceRecord(final Car car,
                                             final ServiceRecord serviceRecord)
            throws IOException {
        // Both arguments are checked before the URI is built, so a null fails with
        // IllegalArgumentException before any request is sent.
        if (car == null) {
            throw new IllegalArgumentException("Car cannot be null");
        }

        if (serviceRecord == null) {
            throw new IllegalArgumentException("Service Record cannot be null");
        }

        // The path is /customer/cars/{carId}/service-records, the collection the records are
        // listed from; the posted record is read back as a ServiceRecord that carries the ID
        // assigned to it.
        StringBuilder uri = new StringBuilder("/customer").
                append("/cars");
        uri.append('/')
                .append(car.getId())
                .append("/service-records");

        return client
                .post(uri.toString(), serviceRecord, ServiceRecord.class);
    }

    /**
     * Method edits existing service record for a car
     *
     * @param car
     * @param serviceRecord ServiceRecord object with set service data
     * @return ServiceRecord object with updated data
     * @throws IOException when an error occurs during communication with a target server
     */
    public ServiceRecord editServiceRecord(final Car car,
                                           final ServiceRecord serviceRecord)
            throws IOException {
        if (car == null) {
            throw new IllegalArgumentException("Car cannot be null");
        }

        if (serviceRecord == null) {
            throw new IllegalArgumentException("Service Record cannot be null");
        }

        // The path is /customer/cars/{carId}/service-records/{recordId}, so the record must
        // already hold the ID of an existing record; the whole object is sent as the PUT body.
        StringBuilder uri = new StringBuilder("/customer").
                append("/cars");
        uri.append('/')
                .append(car.getId())
                .append("/service-records")
                .append('/').append(serviceRecord.getId());

        return client.put(uri.toString(), serviceRecord,
                ServiceRecord.class);
    }

    /**
     * Method delete service record described by the id from car
     *
     * @param car
     * @param id of service record to delete
     * @throws IOException when an error occurs during communication with a target server
     */
    public void deleteServiceRecord(final Car car, int id)
            throws IOException {
        // The path is /customer/cars/{carId}/service-records/{id}; nothing is returned, and errors
        // from the client surface as IOException.
        StringBuilder uri = new StringBuilder("/customer")
                .append("/cars");
        uri.append('/')
                .append(car.getId()).append("/service-records")
                .append("/").append(id);

        client.delete(uri.toString());
    }

    /**
     * Method returns service records for a car by page
     *
     * @param car
     * @param size page size
     * @return PageIterator
     */
    private PageIterator<ServiceRecord> pageServiceRecords(final Car car,
                                                           final int size) {
        // A shortcut that always starts at page 1, the first page in this numbering.
        return pageServiceRecords(car, 1, size);
    }

    /**
     * Method returns service records for a car by page
     *
     * @param car
     * @param start page
     * @param size page size
     * @return PageIterator
     */
    public PageIterator<ServiceRecord> pageServiceRecords(final Car car,
                                                          final int start,
                                                          final int size) {
        PagedRequest<ServiceRecord> request = createServiceRecordsRequest(car, start, size);

        return createPageIterator(request);
    }

    /**
     * Method creates request for service records of a car for a specific page
     *
     * @param car
     * @param start start page
     * @param size page size
     * @return PagedRequest
     */
    protected PagedRequest<ServiceRecord> createServiceRecordsRequest(final Car car,
                                                                      final int start,
                                                                      final int size) {
        // The check is repeated here because the public paging method reaches this point without
        // checking car itself.
        if (car == null) {
            throw new IllegalArgumentException("Car cannot be null");
        }

        StringBuilder uri = new StringBuilder("/customer").
                append("/cars");

        uri.append('/').append(car.getId())
                .append("/service-records");

        // createPagedRequest fixes the start page and size, and the URI and element type are set
        // on the same request afterwards. The anonymous TypeToken subclass keeps
        // List<ServiceRecord> at runtime, so Gson can read each page as a list of records.
        PagedRequest<ServiceRecord> request = createPagedRequest(start, size);
        request.setUri(uri)
                .setType(new TypeToken<List<ServiceRecord>>() {
                }.getType());

        return request;
    }
}
