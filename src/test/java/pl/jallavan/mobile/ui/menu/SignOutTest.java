/*
 * Tests signing out from the home screen's side menu. The account of type pl.jallavan.polMotAuto
 * is removed, and the splash screen is relaunched with FLAG_ACTIVITY_CLEAR_TOP. The relaunched app
 * then offers sign in again. signOut is public and static so that other tests can sign out the
 * same way. openMenu opens the menu through the home button and returns its list.
 */
package pl.jallavan.mobile.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.user.HomeActivity;
import pl.jallavan.mobile.ui.user.HomeTest;
import pl.jallavan.mobile.ui.user.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Rule
    public final AppRule server = new AppRule();

    @Test
    public void aStartedAppSignedOutFromTheSideMenuRemovesTheAccountAndRestartsSignedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The splash screen is started and its own launch is discarded by
        // clearNextStartedActivities. This leaves the relaunch started by sign-out as the next
        // started activity.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).clearNextStartedActivities();
        server.signIn("jan@example.com", "secret1");
        Intent restart = signOut(Robolectric.buildActivity(HomeActivity.class).setup().get());
        // No account of the app's type remains after sign-out.
        assertEquals(0, AccountManager.get(app).getAccountsByType("pl.jallavan.polMotAuto").length);
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The relaunch intent goes through the splash again, and the home screen it starts is
        // built from that intent, now signed out.
        Robolectric.buildActivity(SplashScreenActivity.class, restart).setup();
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        openMenu(home);
        // subList(1, 3) takes the menu rows at indexes 1 and 2. Signed out, they must be sign in
        // followed by settings.
        assertEquals(Arrays.asList(home.getString(R.string.menu_sign_in), home.getString(R.string.menu_settings)),
                HomeTest.menuRows(home).subList(1, 3));
    }

    /** Chooses "Sign out" in the home screen's side menu; returns the relaunch it starts. */
    public static Intent signOut(HomeActivity home) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The row clicked is the index of the logout label in HomeTest.menuRows, which assumes
        // that the labels come in the same order as the list positions.
        shadowOf(openMenu(home)).performItemClick(HomeTest.menuRows(home).indexOf(home.getString(R.string.menu_logout)));
        // Sign-out starts the relaunch asynchronously, so the test waits until an activity start
        // is recorded.
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static ListView openMenu(HomeActivity home) {
        // The home button opens the fl_menu frame, which must then be visible. The menu rows are
        // its android.R.id.list child.
        shadowOf(home).clickMenuItem(android.R.id.home);
        View menu = home.findViewById(R.id.fl_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        return (ListView) menu.findViewById(android.R.id.list);
    }
}
