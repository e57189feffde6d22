/*
 * Runs DeviceService over the app's own AutoplusClient against the rule's server; the client is
 * built from the default shared preferences and an account supplier. The test first checks that an
 * anonymous registration without a token gives up and returns null when the thread is interrupted.
 * It then checks that a signed-in customer's device registration succeeds and that the server
 * lists the device under that customer.
 */
package pl.jallavan.mobile.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.auth.AutoplusClient;
import pl.jallavan.mobile.auth.store.SharedPreferencesCredentialStore;
import pl.jallavan.mobile.authenticator.AutoplusAccount;
import pl.jallavan.mobile.persistence.CustomerResourceStore;

/**
 * The retrying device registration over the app's own client.
 */
@RunWith(RobolectricTestRunner.class)
public class RetryingDeviceServiceTest {

    @Rule
    public final AppRule server = new AppRule();

    private static DeviceService service(final Account account) {
        final Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The supplier is asked for the account when the client needs it; for a null Account it
        // returns null instead of wrapping it with the account manager.
        return new DeviceService(new AutoplusClient(new SharedPreferencesCredentialStore(prefs),
                new CustomerResourceStore(prefs), () -> account == null ? null
                        : new AutoplusAccount(account, AccountManager.get(app))));
    }

    @Test
    public void registersTheCustomersDeviceAndGivesUpWhenInterruptedBetweenAttempts() throws Exception {
        // No token yet: the first attempt is refused, and an interrupt ends the wait for the next.
        Thread.currentThread().interrupt();
        assertNull(service(null).registerAnonymousDevice("gcm-anonymous"));
        // Clears the interrupt flag so it cannot cut short the waits of the signed-in registration
        // below.
        Thread.interrupted();

        Account account = server.signIn("jan@example.com", "secret1");
        assertNotNull(service(account).registerCustomerDevice("gcm-1"));
        assertEquals(Arrays.asList("gcm-1"), server.get().getDevices("jan@example.com"));
    }
}
