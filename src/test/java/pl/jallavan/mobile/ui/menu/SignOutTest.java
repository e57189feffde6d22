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

import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ui.user.HomeActivity;
import pl.jallavan.mobile.ui.user.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Rule
    public final AppRule server = new AppRule();

    @Test
    public void signingOutFromTheSideMenuRemovesTheAccountAndRestartsTheApp() throws Exception {
        server.signIn("jan@example.com", "secret1");
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(android.R.id.home);
        View menu = home.findViewById(R.id.fl_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());

        ListView list = (ListView) menu.findViewById(android.R.id.list);
        int logout = 0;
        while (!(list.getAdapter().getItem(logout) instanceof ListItem) || ((ListItem) list.getAdapter()
                .getItem(logout)).getId() != MenuMainLeftFragment.RowType.ITEM_LOGOUT.ordinal())
            logout++;
        list.performItemClick(null, logout, logout);
        Await.until(() -> AccountManager.get(app).getAccountsByType("pl.jallavan.polMotAuto").length == 0
                && shadowOf(app).peekNextStartedActivity() != null);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
