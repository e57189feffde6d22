/*
 * Factory for alert dialogs that uses the light Holo theme on Ice Cream Sandwich and newer, and
 * the default dialog theme on older releases. Both constructors are private, so create is the only
 * way to obtain one.
 */
package pl.jallavan.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

public class LightAlertDialog extends AlertDialog {
    private LightAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    private LightAlertDialog(Context context) {
        super(context);
    }

    public static AlertDialog create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new LightAlertDialog(context, THEME_HOLO_LIGHT);
        } else {
            return new LightAlertDialog(context);
        }
    }
}
