package pl.jallavan.core.client;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Fetches the pages of a list one request at a time, from the request's page on. There is a
 * next page until a response names none, so the last page costs no extra request.
 *
 * @param <V> type of the list's elements
 */
public class PageIterator<V> implements Iterator<Collection<V>>, Iterable<Collection<V>> {

    private final PagedRequest<V> request;

    private final AutoplusClient client;

    private boolean hasNext = true;

    public PageIterator(PagedRequest<V> request, AutoplusClient client) {
        this.request = request;
        this.client = client;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    /**
     * @throws NoSuchPageException when the page could not be fetched
     */
    @Override
    @SuppressWarnings("unchecked")
    public Collection<V> next() {
        if (!hasNext)
            throw new java.util.NoSuchElementException();
        try {
            AutoplusResponse response = client.get(request);
            hasNext = response.hasNext();
            request.setPage(request.getPage() + 1);
            Collection<V> page = (Collection<V>) response.getBody();
            return page != null ? page : Collections.<V> emptyList();
        } catch (IOException e) {
            throw new NoSuchPageException(e);
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<Collection<V>> iterator() {
        return this;
    }
}
