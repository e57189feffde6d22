package pl.jallavan.mobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Dialog fragment whose arguments carry a title, a message and a request code, and that reports
 * its result to a host activity that is a {@link DialogResultListener}.
 */
public abstract class DialogFragmentHelper extends DialogFragment implements DialogInterface.OnClickListener {

    protected static final int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
    protected static final int BUTTON_NEUTRAL = DialogInterface.BUTTON_NEUTRAL;

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_REQUEST_CODE = "requestCode";

    protected static Bundle createArguments(final String title, final String message, final int requestCode) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_MESSAGE, message);
        arguments.putInt(ARG_REQUEST_CODE, requestCode);
        return arguments;
    }

    protected static void show(final FragmentActivity activity, final DialogFragmentHelper fragment,
                               final Bundle arguments, final String tag) {
        fragment.setArguments(arguments);
        fragment.show(activity.getSupportFragmentManager(), tag);
    }

    /**
     * A light dialog with the argument title and message; cancelling it reports RESULT_CANCELED.
     */
    protected AlertDialog createDialog() {
        final AlertDialog dialog = LightAlertDialog.create(getActivity());
        dialog.setTitle(getArguments().getString(ARG_TITLE));
        dialog.setMessage(getArguments().getString(ARG_MESSAGE));
        return dialog;
    }

    /**
     * Hands the result and the arguments to the host activity, when it listens.
     */
    protected void onResult(final int resultCode) {
        final Activity activity = getActivity();
        if (activity instanceof DialogResultListener) {
            ((DialogResultListener) activity).onDialogResult(getArguments().getInt(ARG_REQUEST_CODE),
                    resultCode, getArguments());
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        onResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
