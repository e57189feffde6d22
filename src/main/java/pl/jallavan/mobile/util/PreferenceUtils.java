/*
 * Saves a SharedPreferences editor's pending changes, using the asynchronous apply() on
 * Gingerbread (API 9) and later and falling back to the blocking commit() on older devices, where
 * apply() does not exist.
 */
package pl.jallavan.mobile.util;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Utility class for {@link SharedPreferences}
 */
public class PreferenceUtils {

    private static boolean isEditorApplyAvailable() {
        // Added in Gingerbread, API Level 9.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    @SuppressLint("NewApi")
    public static void save(SharedPreferences.Editor editor) {
        if (isEditorApplyAvailable()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

}
