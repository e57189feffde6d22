package pl.jallavan.core.service;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.PageIterator;
import pl.jallavan.core.client.PagedRequest;
import pl.jallavan.core.feed.FeedEntry;

/**
 * Feed service class used to communicate with Autoplus REST API.
 */
public class FeedService extends AutoplusService {

    /**
     * Create service with default {@link AutoplusClient}
     */
    public FeedService() {
        super();
    }

    /**
     * Create service using given client
     * 
     * @param client
     */
    public FeedService(AutoplusClient client) {
        super(client);
    }

    /**
     * Get list of feed entries for anonymous user
     * 
     * @return list of feed entries
     * @throws IOException
     */
    public List<FeedEntry> getAnonymousFeed() throws IOException {
        // Pages of 100 from page 1 until exhausted. One failed page drops the whole feed.
        return getAll(pageAnonymousFeed(100));
    }

    /**
     * Get iterator for anonymous feed with given size
     * 
     * @param size
     * @return iterator for anonymous feed
     */
    public PageIterator<FeedEntry> pageAnonymousFeed(int size) {
        return pageAnonymousFeed(1, size);
    }

    /**
     * Get iterator for anonymous feed with given start and size
     * 
     * @param start
     * @param size
     * @return iterator for anonymous feed
     */
    public PageIterator<FeedEntry> pageAnonymousFeed(int start, int size) {
        PagedRequest<FeedEntry> request = createAnonymousFeedRequest(start, size);
        return createPageIterator(request);
    }

    /**
     * The anonymous feed is read from /dealer/feed. The customer feed uses /customer/feed.
     */
    protected PagedRequest<FeedEntry> createAnonymousFeedRequest(int start, int size) {
        StringBuilder uri = new StringBuilder("/dealer"); //$NON-NLS-1$
        uri.append("/feed"); //$NON-NLS-1$

        PagedRequest<FeedEntry> request = createPagedRequest(start, size);
        // Entries are deserialized as the base FeedEntry type. The type field holds reminder or
        // message.
        request.setUri(uri).setType(new TypeToken<List<FeedEntry>>() {
        }.getType());
        return request;
    }

    /**
     * Get list of feed entries for current customer
     * 
     * @return list of feed entries
     * @throws IOException
     */
    public List<FeedEntry> getCustomerFeed() throws IOException {
        // Pages of 100 from page 1 until exhausted. One failed page drops the whole feed.
        return getAll(pageCustomerFeed(100));
    }

    /**
     * Get iterator for customer feed with given size
     * 
     * @param size
     * @return iterator for customer feed
     */
    public PageIterator<FeedEntry> pageCustomerFeed(int size) {
        return pageCustomerFeed(1, size);
    }

    /**
     * Get iterator for customer feed with given start and size
     * 
     * @param start
     * @param size
     * @return iterator for customer feed
     */
    public PageIterator<FeedEntry> pageCustomerFeed(int start, int size) {
        PagedRequest<FeedEntry> request = createCustomerFeedRequest(start, size);
        return createPageIterator(request);
    }

    /**
     * Same element type and paging as the anonymous feed; only the path differs.
     */
    protected PagedRequest<FeedEntry> createCustomerFeedRequest(int start, int size) {
        StringBuilder uri = new StringBuilder("/customer"); //$NON-NLS-1$
        uri.append("/feed"); //$NON-NLS-1$

        PagedRequest<FeedEntry> request = createPagedRequest(start, size);
        request.setUri(uri).setType(new TypeToken<List<FeedEntry>>() {
        }.getType());
        return request;
    }
}
