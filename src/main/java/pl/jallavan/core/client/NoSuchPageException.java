package pl.jallavan.core.client;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Thrown by {@link PageIterator#next()} when a page could not be fetched; the cause is the
 * I/O failure.
 */
public class NoSuchPageException extends NoSuchElementException {

    private static final long serialVersionUID = 6795637952359586293L;

    private final IOException cause;

    public NoSuchPageException(IOException cause) {
        super(cause.getMessage());
        this.cause = cause;
    }

    @Override
    public IOException getCause() {
        return cause;
    }
}
