package pl.jallavan.mobile.ui;

import android.content.Context;

import com.github.kevinsawicki.wishlist.AsyncLoader;

import pl.jallavan.mobile.util.Ln;

/**
 * {@link AsyncLoader} that wraps a single data instance
 *
 * @param <D>
 */
public abstract class ThrowableLoader<D> extends AsyncLoader<D> {

    private final D data;

    private Exception exception;

    /**
     * Create loader for context and seeded with initial data
     *
     * @param context
     * @param data
     */
    public ThrowableLoader(Context context, D data) {
        super(context);

        this.data = data;
    }

    @Override
    public D loadInBackground() {
        // Cleared first so a successful reload doesn't report the previous failure.
        exception = null;
        try {
            return loadData();
        } catch (Exception e) {
            Ln.d(e, "Exception loading data");
            exception = e;
            return data;
        }
    }

    /**
     * @return current exception
     */
    public Exception getException() {
        return exception;
    }

    /**
     * @return exception
     */
    public Exception clearException() {
        // Returns the stored exception once; later calls return null until the next failure.
        Exception throwable = exception;
        exception = null;
        return throwable;
    }

    /**
     * Load data
     *
     * @return data
     * @throws Exception
     */
    public abstract D loadData() throws Exception;
}
