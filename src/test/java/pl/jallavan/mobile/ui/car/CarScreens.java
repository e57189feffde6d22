/*
 * Helpers shared by the car-screen tests. They provide a menu tap that insists the item is enabled
 * and then lets the main looper run, and a server client carrying the account's cached access
 * token. They also read the first car in the user-data provider and make a solid red bitmap for
 * photo records.
 */
package pl.jallavan.mobile.ui.car;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.mobile.DefaultClient;
import pl.jallavan.mobile.core.model.Car;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;

/**
 * What the tests of the car screens share.
 */
final class CarScreens {

    /**
     * Authority of the user-data sync: the account type followed by .userData.
     */
    static final String USER_DATA = "pl.jallavan.polMotAuto.userData";

    private CarScreens() {
    }

    /** Taps the menu's item, as a user can only while it is enabled. */
    static void click(Activity activity, Menu menu, int id) {
        MenuItem item = menu.findItem(id);
        assertTrue("menu item enabled", item.isEnabled());
        // Goes through the activity's menu handler as a real selection would, then idles the main
        // looper so work the handler posts has run before the caller asserts.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        ShadowLooper.idleMainLooper();
    }

    /** A client of the server with the signed-in customer's token. */
    static AutoplusClient client(Account account) {
        // peekAuthToken returns only the cached token and does not ask the authenticator for a new
        // one.
        return new DefaultClient().setOAuth2Token(AccountManager.get(RuntimeEnvironment.getApplication())
                .peekAuthToken(account, "pl.jallavan.polMotAuto"));
    }

    /** The first car the phone keeps. */
    static Car storedCar() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                UserDataContentDescriptor.Car.CONTENT_URI, UserDataContentDescriptor.Car.projection, null, null, null);
        cursor.moveToFirst();
        Car car = UserDataContentDescriptor.Car.populate(cursor);
        cursor.close();
        return car;
    }

    static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }
}
