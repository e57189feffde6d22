package pl.jallavan.core.client;

/**
 * The body of a successful response, and whether the server named a next page.
 */
public class AutoplusResponse {

    private final Object body;

    private final boolean hasNext;

    public AutoplusResponse(Object body, boolean hasNext) {
        this.body = body;
        this.hasNext = hasNext;
    }

    public Object getBody() {
        return body;
    }

    public boolean hasNext() {
        return hasNext;
    }
}
