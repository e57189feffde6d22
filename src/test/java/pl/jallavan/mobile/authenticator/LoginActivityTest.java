/*
 * Exercises the sign-in screen as the account manager opens it. addAccount on the authenticator
 * yields an intent, the activity is built from it, and whatever the screen returns lands in the
 * shared Reply's result. Customers are created on the rule's server beforehand, so the phone
 * starts without an account. The tests type into the fields and click, then poll with Await until
 * the activity finishes or a toast appears. Afterwards they read the account manager, the sync
 * settings and the preferences.
 */
package pl.jallavan.mobile.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import pl.jallavan.core.Customer;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.service.CustomerService;
import pl.jallavan.core.service.OAuthService;
import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.DefaultClient;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ShadowAccountHost;
import pl.jallavan.mobile.ShadowAccountHost.Reply;
import pl.jallavan.mobile.ShadowSyncManager;
import pl.jallavan.mobile.ui.user.ForgetPasswordActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static final String TYPE = AutoplusAccountAuthenticatorTest.TYPE;

    @Rule
    public final AppRule server = new AppRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shared with open, so the result the activity sends back to the account manager can be read
     * after it finishes.
     */
    private final Reply reply = new Reply();

    /** A customer the server holds and the phone does not know yet. */
    static void register(String email, String password) throws IOException {
        // A token obtained from the client id and secret alone, with no customer's password,
        // authorises createCustomer.
        AutoplusClient client = new DefaultClient().setCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        client.setOAuth2Token(new OAuthService(client).generateToken().getAccessToken());
        Customer customer = new Customer();
        customer.setFirstName("Jan");
        customer.setLastName("Nowak");
        customer.setEmail(email);
        new CustomerService(client).createCustomer(customer, password);
    }

    /** The sign-in screen as the account manager opens it for the authenticator's addAccount. */
    static LoginActivity open(Reply reply) throws Exception {
        ShadowAccountHost.authenticator().addAccount(reply, TYPE, TYPE, null, new Bundle());
        Intent intent = reply.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, so its views and listeners
        // exist before the test types.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void enter(LoginActivity login, String email, String password) {
        // Sets the package-visible fields directly; the button's enabled state follows these
        // texts, as the third test checks.
        login.emailText.setText(email);
        login.passwordText.setText(password);
    }

    private void awaitToast(int text) throws Exception {
        // Polls until the latest toast shows the given string resource, since the outcome of a
        // click arrives after performClick has returned.
        Await.until(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInCreatesTheAccountWithBothTokensAndSyncs() throws Exception {
        register("jan@example.com", "secret1");
        final LoginActivity login = open(reply);
        enter(login, "jan@example.com", "secret1");
        login.loginButton.performClick();
        // The activity finishing marks the end of the sign-in, after which the account manager and
        // sync state can be checked.
        Await.until(login::isFinishing);

        assertEquals("jan@example.com", reply.result.getString(AccountManager.KEY_ACCOUNT_NAME));
        AccountManager manager = AccountManager.get(app);
        Account account = new Account("jan@example.com", TYPE);
        // The access token sits in user data under KEY_AUTHTOKEN, while the password slot holds
        // the refresh token.
        String token = manager.getUserData(account, AccountManager.KEY_AUTHTOKEN);
        assertEquals("jan@example.com",
                new CustomerService(new DefaultClient().setOAuth2Token(token)).getCustomer().getEmail());
        assertNotNull(manager.getPassword(account));
        // Both authorities, TYPE plus .feed and TYPE plus .userData, must be set to sync
        // automatically and have a sync requested.
        for (String authority : new String[] { TYPE + ".feed", TYPE + ".userData" }) {
            assertTrue(ContentResolver.getSyncAutomatically(account, authority));
            assertTrue(ShadowSyncManager.isRequested(authority));
        }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("customer.is_authenticated", false));
    }

    @Test
    public void theResultNamesTheAccountAfterTheServersEmailNotTheTypedText() throws Exception {
        register("jan@example.com", "secret1");
        final LoginActivity login = open(reply);
        // Typed with capitals; the account and the result still carry the server's lower-case
        // email.
        enter(login, "Jan@Example.com", "secret1");
        login.loginButton.performClick();
        Await.until(login::isFinishing);

        assertEquals("jan@example.com", reply.result.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("jan@example.com", AccountManager.get(app).getAccountsByType(TYPE)[0].name);
    }

    @Test
    public void theButtonNeedsBothFieldsAndAFailureSaysWhetherTheCredentialsOrTheConnection() throws Exception {
        register("jan@example.com", "secret1");
        LoginActivity login = open(reply);
        enter(login, "jan@example.com", "");
        assertFalse(login.loginButton.isEnabled());
        enter(login, "", "secret1");
        assertFalse(login.loginButton.isEnabled());

        enter(login, "jan@example.com", "wrong");
        assertTrue(login.loginButton.isEnabled());
        login.loginButton.performClick();
        awaitToast(R.string.invalid_login_or_password);

        // Pointing the client at port 1 on the loopback address makes the next attempt fail to
        // connect, giving the connection toast rather than the credentials one.
        System.setProperty(AutoplusClient.PROPERTY_URL, "http://127.0.0.1:1");
        login.loginButton.performClick();
        awaitToast(R.string.connection_failed);
        // Neither failure may leave an account behind.
        assertEquals(0, AccountManager.get(app).getAccountsByType(TYPE).length);
    }

    @Test
    public void aForgottenPasswordIsResetAtTheServerAndSignInComesBack() throws Exception {
        register("jan@example.com", "secret1");
        open(reply).findViewById(R.id.tv_forget_password).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
        EditText email = (EditText) forget.findViewById(R.id.et_email);
        View send = forget.findViewById(R.id.b_send);
        // Send stays disabled while the email field is empty.
        assertFalse(send.isEnabled());

        email.setText("nobody@example.com");
        send.performClick();
        // An unknown email shows the server's own message as the toast, not a string resource.
        Await.until(() -> "Customer not found".equals(ShadowToast.getTextOfLatestToast()));

        email.setText("jan@example.com");
        send.performClick();
        Await.until(forget::isFinishing);
        // The server recorded exactly one reset, for the known email.
        assertEquals("[jan@example.com]", server.get().getPasswordResets().toString());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
