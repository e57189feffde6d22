/*
 * Builds an indeterminate spinner dialog whose message is read from a string resource. Both
 * constructors are private, so create is the only way to get one.
 */
package pl.jallavan.mobile.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

/**
 * Indeterminate progress dialog in the light theme where the platform has it.
 */
public class LightProgressDialog extends ProgressDialog {

    private LightProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    private LightProgressDialog(Context context) {
        super(context);
    }

    public static AlertDialog create(Context context, int resId) {
        ProgressDialog dialog;
        // The Holo light theme exists from API 14 on; older devices get the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog = new LightProgressDialog(context, THEME_HOLO_LIGHT);
        } else {
            dialog = new LightProgressDialog(context);
        }
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(STYLE_SPINNER);
        dialog.setMessage(context.getString(resId));
        return dialog;
    }
}
