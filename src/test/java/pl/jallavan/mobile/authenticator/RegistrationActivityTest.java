/*
 * Exercises the registration form reached from the sign-in screen's sign-up link, which
 * LoginActivityTest.open starts from the authenticator's addAccount so that the shared Reply
 * collects the result. Each test fills the form and chooses the register menu item. When the form
 * passes its own checks, the test answers the agreement dialog that opens. Accepting sends the
 * customer to the rule's server and leaves the phone signed in. The tests then check the server,
 * the account manager, sync requests and preferences, or the field errors when the server or the
 * form refuses.
 */
package pl.jallavan.mobile.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.jallavan.core.client.RequestException;
import pl.jallavan.core.service.OAuthService;
import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.DefaultClient;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ShadowAccountHost.Reply;
import pl.jallavan.mobile.ShadowSyncManager;
import pl.jallavan.mobile.ui.user.ForgetPasswordActivity;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    static final String TYPE = AutoplusAccountAuthenticatorTest.TYPE;

    @Rule
    public final AppRule server = new AppRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private final Reply reply = new Reply();

    /** The form as the sign-in screen's "sign up" opens it for the account manager's addAccount. */
    private RegistrationActivity open() throws Exception {
        // The sign-up click starts the form with startActivity, so its intent is taken from the
        // application shadow's next started activity.
        LoginActivityTest.open(reply).signUpText.performClick();
        return Robolectric.buildActivity(RegistrationActivity.class, shadowOf(app).getNextStartedActivity()).setup()
                .get();
    }

    private static void fill(RegistrationActivity form, String firstName, String email, String password,
            String repeat, String phone) {
        form.firstNameText.setText(firstName);
        // A blank first name makes the last name blank too, so both name fields draw the server's
        // not-blank error; any other first name is paired with Nowak, e.g. " " gives " " while Jan
        // gives Nowak.
        form.lastNameText.setText(firstName.trim().isEmpty() ? firstName : "Nowak");
        form.emailText.setText(email);
        form.passwordText.setText(password);
        form.passwordRepeatText.setText(repeat);
        form.phoneNumberText.setText(phone);
    }

    /** The register action; the agreement dialog it opens, or null. */
    private static AlertDialog register(RegistrationActivity form) {
        // Clearing the shadow's record first means a null return shows the form's own checks
        // stopped the action before any dialog opened.
        ShadowAlertDialog.reset();
        shadowOf(form).clickMenuItem(R.id.m_register);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void acceptingTheAgreementRegistersAndSignsIn() throws Exception {
        RegistrationActivity form = open();
        fill(form, "Jan", "jan@example.com", "secret1", "secret1", "600100200");
        register(form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(form::isFinishing);

        // The server now accepts the new customer's email and password for a token.
        assertNotNull(new OAuthService(new DefaultClient().setCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET"))
                .generateToken("jan@example.com", "secret1"));
        assertEquals("jan@example.com", reply.result.getString(AccountManager.KEY_ACCOUNT_NAME));
        AccountManager manager = AccountManager.get(app);
        Account account = new Account("jan@example.com", TYPE);
        // As after sign-in, the refresh token fills the password and the access token fills the
        // user data.
        assertNotNull(manager.getPassword(account));
        assertNotNull(manager.getUserData(account, AccountManager.KEY_AUTHTOKEN));
        assertTrue(ShadowSyncManager.isRequested(TYPE + ".userData"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("customer.is_authenticated", false));
    }

    @Test
    public void signingUpFromASignInScreenThatTheForgottenPasswordScreenReopenedFinishesTheForm() throws Exception {
        // Goes to the forgotten-password screen and backs out of it; the sign-in screen that this
        // restarts is built from that new intent, not from addAccount's.
        LoginActivityTest.open(reply).findViewById(R.id.tv_forget_password).performClick();
        Robolectric.buildActivity(ForgetPasswordActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
                .onBackPressed();
        Robolectric.buildActivity(LoginActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
                .signUpText.performClick();
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        fill(form, "Marek", "marek.sikora@poczta.example", "secret1", "secret1", "600100200");
        register(form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(form::isFinishing);
        // Even from the restarted sign-in screen, the form finishes and exactly one account
        // exists.
        assertEquals(1, AccountManager.get(app).getAccountsByType(TYPE).length);
    }

    @Test
    public void theServersFieldErrorsShowOnTheirFields() throws Exception {
        // The email is taken before the form opens, so the server answers with field errors.
        LoginActivityTest.register("jan@example.com", "secret1");
        RegistrationActivity form = open();
        // Blank names and an empty phone; the empty phone passes the form's checks, since the
        // request still reaches the server.
        fill(form, " ", "jan@example.com", "secret2", "secret2", "");
        register(form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the email error because the server's answer arrives after the click.
        Await.until(() -> form.emailText.getError() != null);
        assertEquals("This value is already used.", form.emailText.getError().toString());
        assertEquals("This value should not be blank.", form.firstNameText.getError().toString());
        assertEquals("This value should not be blank.", form.lastNameText.getError().toString());
        // A refused registration creates no account.
        assertEquals(0, AccountManager.get(app).getAccountsByType(TYPE).length);
    }

    @Test
    public void theFormIsCheckedFirstAndDecliningTheAgreementSendsNothing() throws Exception {
        RegistrationActivity form = open();
        // Each field fails a local check: a four-character password is too short, jan@ has no
        // domain and 12a contains a letter, so no dialog opens and each field shows its own error.
        fill(form, "Jan", "jan@", "abcd", "abcd", "12a");
        assertNull(register(form));
        assertEquals(app.getString(R.string.password_too_short), form.passwordText.getError().toString());
        assertEquals(app.getString(R.string.email_is_not_valid), form.emailText.getError().toString());
        assertEquals(app.getString(R.string.phone_number_is_not_valid), form.phoneNumberText.getError().toString());

        // Five characters pass the length check, so only the repeat mismatch remains.
        fill(form, "Jan", "jan@example.com", "abcde", "abcdf", "600100200");
        assertNull(register(form));
        assertEquals(app.getString(R.string.password_do_not_match), form.passwordRepeatText.getError().toString());

        fill(form, "Jan", "jan@example.com", "abcde", "abcde", "600100200");
        // The negative button declines the agreement.
        register(form).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Await.until(() -> app.getString(R.string.agreement_accept_required).equals(ShadowToast.getTextOfLatestToast()));
        // Declining sent nothing, so the server refuses a token for these credentials.
        assertThrows(RequestException.class, () -> new OAuthService(new DefaultClient().setCredentials(
                "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET")).generateToken("jan@example.com", "abcde"));
    }
}
