package pl.jallavan.core.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.client.AutoplusRequest;
import pl.jallavan.core.client.NoSuchPageException;
import pl.jallavan.core.client.PageIterator;
import pl.jallavan.core.client.PagedRequest;

/**
 * Base service class used to communicate with Autoplus REST API.
 * 
 * @see AutoplusClient
 * 
 */
public abstract class AutoplusService {

    /**
     * Client
     */
    protected final AutoplusClient client;

    /**
     * Create service with default {@link AutoplusClient}
     */
    public AutoplusService() {
        // Every service built this way gets its own new client instead of sharing one.
        this(new AutoplusClient());
    }

    /**
     * Create service with given client
     * 
     * @param client
     * @throws IllegalArgumentException
     *             if the client is null
     */
    public AutoplusService(AutoplusClient client) {
        if (client == null)
            throw new IllegalArgumentException("Client cannot be null"); //$NON-NLS-1$

        this.client = client;
    }

    /**
     * Get service client
     * 
     * @return client
     */
    public AutoplusClient getClient() {
        return client;
    }

    /**
     * Create basic request
     * 
     * @return basic request
     * @see #client
     */
    protected AutoplusRequest createRequest() {
        return new AutoplusRequest();
    }

    /**
     * Create paged request using given page and size.
     * 
     * @param page
     * @param size
     * @return paged request
     * @see #client
     */
    protected <V> PagedRequest<V> createPagedRequest(final int page, final int size) {
        // Page and size are passed through unchanged. Callers in this package start at page 1.
        return new PagedRequest<V>(page, size);
    }

    /**
     * Create page iterator with given request
     * 
     * @param request
     * @return page iterator
     * @see #client
     */
    protected <V> PageIterator<V> createPageIterator(final PagedRequest<V> request) {
        // The iterator is bound to this service's client, so every page it fetches goes through
        // that client.
        return new PageIterator<V>(request, this.client);
    }

    /**
     * Get all of the elements from the iterator
     * 
     * @param iterator
     * @return list of elements
     * @throws IOException
     */
    protected <V> List<V> getAll(final PageIterator<V> iterator) throws IOException {
        // Collects every page from the iterator's current position onward, in order. If no page
        // has elements, the result is an empty list, never null.
        final List<V> elements = new ArrayList<V>();
        try {
            // A failure on any page drops the elements already collected, so callers get either
            // the full list or an exception.
            while (iterator.hasNext())
                elements.addAll(iterator.next());
        } catch (NoSuchPageException pageException) {
            // Page exception wraps the real IOException, so get the cause
            throw pageException.getCause();
        }
        return elements;
    }

}
