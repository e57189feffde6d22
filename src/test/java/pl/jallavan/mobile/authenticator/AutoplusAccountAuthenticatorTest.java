/*
 * Drives the authenticator's getAuthToken directly through the shadow account host, the way the
 * account manager would call it, against the rule's server. The first test signs in and asks for a
 * token, then checks three things: the access token it hands back works on the server, it is
 * cached in the account's user data, and the stored password, which is the refresh token, has been
 * replaced. The second test clears that password first and expects a sign-in intent instead of a
 * token.
 */
package pl.jallavan.mobile.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.jallavan.core.service.CustomerService;
import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.DefaultClient;
import pl.jallavan.mobile.ShadowAccountHost;
import pl.jallavan.mobile.ShadowAccountHost.Reply;

/** getAuthToken through the app's service as the account manager calls it (addAccount: LoginActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class AutoplusAccountAuthenticatorTest {

    /**
     * Account type, reused by the sign-in and registration tests, where suffixes added to it name
     * the sync authorities.
     */
    static final String TYPE = "pl.jallavan.polMotAuto";

    @Rule
    public final AppRule server = new AppRule();

    @Test
    public void getAuthTokenTurnsTheStoredRefreshTokenIntoANewAccessToken() throws Exception {
        Account account = server.signIn("jan@example.com", "secret1");
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        String refreshToken = manager.getPassword(account);
        Reply reply = new Reply();
        ShadowAccountHost.authenticator().getAuthToken(reply, account, TYPE, new Bundle());
        String token = reply.result.getString(AccountManager.KEY_AUTHTOKEN);
        assertEquals("jan@example.com",
                new CustomerService(new DefaultClient().setOAuth2Token(token)).getCustomer().getEmail());
        assertEquals(token, manager.getUserData(account, AccountManager.KEY_AUTHTOKEN));
        // The refresh token is rotated: a new one replaces the password read before the call.
        assertNotEquals(refreshToken, manager.getPassword(account));
    }

    @Test
    public void withoutARefreshTokenGetAuthTokenLeadsToTheSignInScreen() throws Exception {
        Account account = server.signIn("jan@example.com", "secret1");
        AccountManager.get(RuntimeEnvironment.getApplication()).clearPassword(account);
        Reply reply = new Reply();
        ShadowAccountHost.authenticator().getAuthToken(reply, account, TYPE, new Bundle());
        Intent login = reply.result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
