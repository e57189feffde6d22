/*
 * Checks that the app renews expired tokens while its start fetches the dealer. The cases are a
 * customer token held in the account manager, the client token kept in shared preferences, and a
 * stored refresh token the server does not know. Expired tokens are made by issuing them while the
 * server's lifetimes are changed, then restoring the lifetimes. The last test holds AuthUtils'
 * private UPDATE_TOKEN monitor to line up two runs of each token update, and checks that the run
 * that waited changes nothing.
 */
package pl.jallavan.mobile.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import pl.jallavan.core.Token;
import pl.jallavan.core.service.CustomerService;
import pl.jallavan.core.service.OAuthService;
import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.DefaultClient;
import pl.jallavan.mobile.ShadowSyncManager;
import pl.jallavan.mobile.ui.user.SplashScreenActivity;

/** A request that meets an expired token is retried with a renewed one (the start's GET /dealer). */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    static final String TYPE = "pl.jallavan.polMotAuto";
    /**
     * One hour in milliseconds, 3,600,000; the long literal keeps the product a long.
     */
    static final long HOUR = 3600 * 1000L;

    @Rule
    public final AppRule server = new AppRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The splash activity starting another activity marks the end of the start, and the saved
     * dealer name shows that its dealer request succeeded.
     */
    private void startAndAwaitTheDealer() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("Auto Centrum Demo", prefs.getString("dealer.name", null));
    }

    @Test
    public void aSignedInCustomersExpiredTokenIsRefreshedThroughTheAccount() throws Exception {
        Account account = server.signIn("jan@example.com", "secret1");
        // Tokens issued while the first lifetime is -1 serve as the expired ones here; the
        // lifetimes are then restored so that tokens the app obtains later stay valid.
        server.get().setTokenLifetimes(-1, HOUR);
        Token expired = new OAuthService(new DefaultClient().setCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET"))
                .generateToken("jan@example.com", "secret1");
        server.get().setTokenLifetimes(HOUR, HOUR);
        AccountManager manager = AccountManager.get(app);
        // Putting the expired token in the account manager's cache makes the app use it instead of
        // asking the authenticator.
        manager.setAuthToken(account, TYPE, expired.getAccessToken());
        // signIn stores the refresh token as the account's password, so a different password
        // afterwards shows that the renewal stored a new one.
        String refreshToken = manager.getPassword(account);

        startAndAwaitTheDealer();
        assertTrue(ShadowSyncManager.isRequested(TYPE + ".userData"));
        assertTrue(prefs.getBoolean("customer.is_authenticated", false));
        assertNotEquals(refreshToken, manager.getPassword(account));
        String token = manager.peekAuthToken(account, TYPE);
        // Fetching the customer with the cached token shows that it is a valid token for that
        // account.
        assertEquals("jan@example.com",
                new CustomerService(new DefaultClient().setOAuth2Token(token)).getCustomer().getEmail());
    }

    /** The app's client token, stored as the first start leaves it, but expired. */
    private Token expiredClientToken() {
        server.get().setTokenLifetimes(-1, HOUR);
        AuthUtils.generateToken(app);
        server.get().setTokenLifetimes(HOUR, HOUR);
        return AuthUtils.getCredentialStore(app).read();
    }

    @Test
    public void anExpiredClientTokenIsRefreshed() throws Exception {
        Token expired = expiredClientToken();

        startAndAwaitTheDealer();
        assertNotEquals(expired.getAccessToken(), prefs.getString("access_token", null));
        assertNotEquals(expired.getRefreshToken(), prefs.getString("refresh_token", null));
    }

    @Test
    public void aRefreshTokenTheServerForgotLeadsToANewClientToken() throws Exception {
        String expired = expiredClientToken().getAccessToken();
        // A refresh token the server never issued, so the test expects the app to fall back to a
        // fresh client token.
        prefs.edit().putString("refresh_token", "forgotten").commit();

        startAndAwaitTheDealer();
        assertNotEquals(expired, prefs.getString("access_token", null));
        assertNotEquals("forgotten", prefs.getString("refresh_token", null));
    }

    /** A token update that waited on the lock for another one takes its token, as the code means. */
    @Test
    public void aTokenUpdateThatWaitedForAnotherReusesItsToken() throws Exception {
        Account account = server.signIn("jan@example.com", "secret1");
        expiredClientToken();
        AccountManager manager = AccountManager.get(app);
        Field lock = AuthUtils.class.getDeclaredField("UPDATE_TOKEN");
        lock.setAccessible(true);
        for (Runnable update : new Runnable[] { () -> AuthUtils.generateToken(app), () -> AuthUtils.refreshToken(app),
                () -> AuthUtils.refreshToken(app, account) }) {
            Thread waiter = new Thread(update);
            String client, customer;
            // The update run on this thread enters the monitor again, which Java allows its holder
            // to do, while the waiter stays blocked until the monitor is released.
            synchronized (lock.get(null)) {
                waiter.start();
                // BLOCKED means the waiter is waiting to enter a monitor, here the one held above.
                while (waiter.getState() != Thread.State.BLOCKED)
                    Thread.sleep(5);
                update.run();
                client = prefs.getString("access_token", null);
                customer = manager.peekAuthToken(account, TYPE);
            }
            // Await also idles the main looper, so any work the waiter posts to the main thread
            // can run.
            Await.until(() -> !waiter.isAlive());
            assertEquals(client, prefs.getString("access_token", null));
            assertEquals(customer, manager.peekAuthToken(account, TYPE));
        }
    }
}
