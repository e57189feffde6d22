package pl.jallavan.core.client;

/**
 * A request for one page of a list. A size below 1 leaves the page size to the server.
 *
 * @param <V> type of the list's elements
 */
public class PagedRequest<V> extends AutoplusRequest {

    public static final String PARAM_PAGE = "page"; //$NON-NLS-1$

    public static final String PARAM_PER_PAGE = "per_page"; //$NON-NLS-1$

    private int page;

    private final int size;

    public PagedRequest(int page, int size) {
        this.page = page;
        this.size = size;
    }

    public int getPage() {
        return page;
    }

    public PagedRequest<V> setPage(int page) {
        this.page = page;
        return this;
    }

    @Override
    public String generateUri() {
        StringBuilder uri = new StringBuilder(getUri());
        uri.append(uri.indexOf("?") < 0 ? '?' : '&'); //$NON-NLS-1$
        uri.append(PARAM_PAGE).append('=').append(page);
        if (size > 0)
            uri.append('&').append(PARAM_PER_PAGE).append('=').append(size);
        return uri.toString();
    }
}
