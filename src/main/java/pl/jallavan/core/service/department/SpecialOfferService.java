package pl.jallavan.core.service.department;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import pl.jallavan.core.Department;
import pl.jallavan.core.SpecialOffer;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.PageIterator;
import pl.jallavan.core.client.PagedRequest;
import pl.jallavan.core.service.AutoplusService;

/**
 * Service class which is responsible for managing special offers for department of a dealer
 *
 */
public class SpecialOfferService extends AutoplusService {

    /**
     * <p>Constructor for SpecialOfferService.</p>
     */
    public SpecialOfferService() {
    }

    /**
     * Constructor for an AutoplusService object.
     *
     * @param client     an Autoplus client
     */
    public SpecialOfferService(AutoplusClient client) {
        super(client);
    }

    /**
     * Method returns special offers of a department in a dealer per page
     *
     * @param department target department
     * @param start start page
     * @param size page size
     * @return PageIterator
     */
    public PageIterator<SpecialOffer> pageSpecialOffers(Department department, final int start,
                                                        final int size) {
        // There is no fetch-all or size-only shortcut here, so callers choose both the start page
        // and the page size.
        PagedRequest<SpecialOffer> request = createSpecialOffersRequest(department, start, size);
        return createPageIterator(request);
    }

    /**
     * Method creates request for special offers of department in dealer on a specific page
     *
     * @param department target department
     * @param start start page
     * @param size page size
     * @return PagedRequest
     */
    protected PagedRequest<SpecialOffer> createSpecialOffersRequest(Department department, final int start,
                                                                    final int size) {
        StringBuilder uri = new StringBuilder("/dealer")
                .append("/departments");

        // The path is /dealer/departments/{departmentId}/special_offers. A null department throws
        // NullPointerException from getId.
        uri.append("/").append(department.getId()).append("/special_offers");

        PagedRequest<SpecialOffer> request = createPagedRequest(start, size);
        // The TypeToken subclass keeps List<SpecialOffer> at runtime, so Gson can read each page
        // as a list.
        request.setUri(uri)
                .setType(new TypeToken<List<SpecialOffer>>() {
                }.getType());

        return request;
    }
}
