/*
 * Background client task that can show a progress dialog while it runs and dismisses it on both
 * success and failure. The open dialog is held in the progress field. showIndeterminate replaces
 * any dialog already shown, and dismissProgress can be called repeatedly. Subclasses that override
 * onSuccess or onException must call super to have the dialog removed.
 */
package pl.jallavan.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;

import java.util.concurrent.Executor;

import pl.jallavan.mobile.auth.ClientTask;

public abstract class ProgressDialogTask<E> extends ClientTask<E> {

    protected AlertDialog progress;

    /**
     * Protected consturctor to inherit from
     *
     * @param context
     */
    protected ProgressDialogTask(Context context) {
        super(context);
    }

    /**
     * Create ProgressDialogTask using a specific executor service
     *
     * @param context
     * @param executor
     */
    public ProgressDialogTask(Context context, Executor executor) {
        super(context, executor);
    }

    protected void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            // Clearing the field turns a second call into a no-op.
            progress = null;
        }
    }

    protected void showIndeterminate(final int resource) {
        // Dismissing first keeps an earlier dialog from being left on screen with no reference to
        // close it.
        dismissProgress();
        progress = LightProgressDialog.create(getContext(), resource);
        progress.show();
    }

    @Override
    protected void onSuccess(final E t) throws Exception {
        dismissProgress();
    }

    @Override
    protected void onException(final Exception e) throws RuntimeException {
        dismissProgress();
    }

    protected String getString(int resource) {
        return getContext().getString(resource);
    }
}
