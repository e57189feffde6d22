package pl.jallavan.core.client;

import java.io.IOException;

import pl.jallavan.core.RequestError;

/**
 * A response with an error status; the error is the body the server sent, or null when it
 * sent none that could be read.
 */
public class RequestException extends IOException {

    private static final long serialVersionUID = -1170466236063139128L;

    private final RequestError error;

    private final int status;

    public RequestException(RequestError error, int status) {
        super(error != null ? error.getMessage() : null);
        this.error = error;
        this.status = status;
    }

    public RequestError getError() {
        return error;
    }

    public int getStatus() {
        return status;
    }
}
