package pl.jallavan.core.service;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import pl.jallavan.core.SpecialOffer;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.PageIterator;
import pl.jallavan.core.client.PagedRequest;

/**
 * Service class which is responsible for managing special offers for dealer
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
     * Method returns all special offers for dealer
     *
     * @return list of special offers
     */
    public List<SpecialOffer> getSpecialOffers() throws IOException {
        // All dealer special offers are collected by requesting pages of 100, starting at page 1.
        return getAll(pageSpecialOffers(100));
    }

    /**
     * Method returns special offers of a dealer per page
     *
     * @param size number of SpecialOffer for a fetch from server
     * @return PageIterator
     */
    public PageIterator<SpecialOffer> pageSpecialOffers(final int size) {
        // Paging always starts at page 1 here.
        return pageSpecialOffers(1, size);
    }

    /**
     * Method returns special offers of a dealer per page
     *
     * @param start start page
     * @param size page size
     * @return PageIterator
     */
    public PageIterator<SpecialOffer> pageSpecialOffers(final int start,
                                                        final int size) {
        PagedRequest<SpecialOffer> request = createSpecialOffersRequest(start, size);
        return createPageIterator(request);
    }

    /**
     * Method creates request for special offers of dealer for a specific page
     *
     * @param start start page
     * @param size page size
     * @return PagedRequest
     */
    protected PagedRequest<SpecialOffer> createSpecialOffersRequest(final int start,
                                                                    final int size) {
        // This is the dealer-wide path /dealer/offers/specials, so no ID is needed.
        StringBuilder uri = new StringBuilder("/dealer").
                append("/offers/specials");

        PagedRequest<SpecialOffer> request = createPagedRequest(start, size);
        // The TypeToken subclass keeps List<SpecialOffer> at runtime, so Gson can read each page
        // as a list.
        request.setUri(uri)
                .setType(new TypeToken<List<SpecialOffer>>() {
                }.getType());

        return request;
    }
}
