/*
 * Robolectric tests of the app start: the splash screen fetches the dealer with a client token and
 * then opens the home screen, and a signed-in start requests both sync kinds. Each test runs the
 * splash screen, polls until it starts its next activity, and then checks stored preferences or
 * ShadowSyncManager.
 */
package pl.jallavan.mobile.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.ShadowSyncManager;
import pl.jallavan.mobile.AppRule;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final AppRule server = new AppRule();

    @Test
    public void splashLoadsTheDealerWithAClientTokenAndOpensHome() throws Exception {
        // The splash works asynchronously, so the test waits for a started activity instead of
        // checking at once.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final Application app = RuntimeEnvironment.getApplication();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The dealer's name must be in the default preferences by the time home is opened.
        assertEquals("Auto Centrum Demo",
                PreferenceManager.getDefaultSharedPreferences(app).getString("dealer.name", null));
        // Building home from the splash's own intent shows that the handoff can be started.
        Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    @Test
    public void aSignedInStartAsksForBothSyncs() throws Exception {
        // Signs in through the rule before the splash runs, so that the start sees a signed-in
        // user.
        server.signIn("jan@example.com", "secret1");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final Application app = RuntimeEnvironment.getApplication();
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The two authority strings are the syncs a signed-in start must ask for.
        assertTrue(ShadowSyncManager.isRequested("pl.jallavan.polMotAuto.userData"));
        assertTrue(ShadowSyncManager.isRequested("pl.jallavan.polMotAuto.feed"));
    }
}
