package pl.jallavan.mobile.persistence.util;

import android.content.ContentResolver;
import android.content.Context;

import java.io.IOException;

import pl.jallavan.mobile.auth.ClientTask;

/**
 * A refresh of a local table from the server, run in the background.
 */
abstract class ServerSync {

    private volatile boolean active;

    /**
     * Whether a refresh is running.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Starts a refresh; finished runs on the calling thread when it ends, failed or not.
     */
    protected void sync(final Context context, final Runnable finished) {
        active = true;
        new ClientTask<Void>(context) {
            @Override
            protected Void run() throws IOException {
                store(context.getContentResolver());
                return null;
            }

            @Override
            protected void onFinally() {
                active = false;
                finished.run();
            }
        }.execute();
    }

    /**
     * Reads the server's list and writes it to the table.
     */
    protected abstract void store(ContentResolver resolver) throws IOException;
}
