package pl.jallavan.core.client;

import java.lang.reflect.Type;

/**
 * A GET request: the URI below the server's base URL and the type its body is read into.
 */
public class AutoplusRequest {

    private String uri;

    private Type type;

    public String getUri() {
        return uri;
    }

    public AutoplusRequest setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public AutoplusRequest setUri(StringBuilder uri) {
        return setUri(uri.toString());
    }

    public Type getType() {
        return type;
    }

    public AutoplusRequest setType(Type type) {
        this.type = type;
        return this;
    }

    /**
     * The URI with its query, as it is sent.
     */
    public String generateUri() {
        return uri;
    }
}
