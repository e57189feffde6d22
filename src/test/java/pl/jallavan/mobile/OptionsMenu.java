package pl.jallavan.mobile;

import android.app.Activity;
import android.view.Menu;
import android.view.Window;

import org.robolectric.fakes.RoboMenu;

/**
 * The options menu as the window builds it for the action bar: the host asks the activity (and
 * through it, its fragments) to fill a new menu.
 */
public final class OptionsMenu {

    private OptionsMenu() {
    }

    public static Menu of(Activity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** Selects the item as a tap on it in the action bar would. */
    public static void click(Activity activity, int itemId) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, of(activity).findItem(itemId));
    }
}
