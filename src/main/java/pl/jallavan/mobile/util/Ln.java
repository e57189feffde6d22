package pl.jallavan.mobile.util;

import android.util.Log;

/**
 * Logging helper over android.util.Log with one tag for the app. A message is formatted only
 * when arguments follow it.
 */
public class Ln {

    private static final String TAG = "Autoplus";

    private Ln() {
    }

    public static int v(Object message, Object... args) {
        return Log.v(TAG, format(message, args));
    }

    public static int d(Throwable throwable) {
        return Log.d(TAG, "", throwable);
    }

    public static int d(Object message, Object... args) {
        return Log.d(TAG, format(message, args));
    }

    public static int d(Throwable throwable, Object message, Object... args) {
        return Log.d(TAG, format(message, args), throwable);
    }

    public static int i(Object message, Object... args) {
        return Log.i(TAG, format(message, args));
    }

    public static int e(Throwable throwable) {
        return Log.e(TAG, "", throwable);
    }

    public static int e(Object message, Object... args) {
        return Log.e(TAG, format(message, args));
    }

    public static int e(Throwable throwable, Object message, Object... args) {
        return Log.e(TAG, format(message, args), throwable);
    }

    private static String format(Object message, Object... args) {
        String text = String.valueOf(message);
        return args.length > 0 ? String.format(text, args) : text;
    }
}
