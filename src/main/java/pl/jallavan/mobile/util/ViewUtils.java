package pl.jallavan.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * View helpers: visibility and the soft keyboard.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Sets the view GONE or VISIBLE and returns it.
     */
    public static <V extends View> V setGone(V view, boolean gone) {
        if (view != null)
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        return view;
    }

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public static void showKeyboard(Activity activity, View view) {
        view.requestFocus();
        inputMethodManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Closes the keyboard of the activity's window.
     */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        inputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager inputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
