package pl.jallavan.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import pl.jallavan.core.Customer;
import pl.jallavan.core.Token;
import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.service.CustomerService;
import pl.jallavan.core.service.OAuthService;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.server.ServerRule;

/**
 * The replacement server for an app test, and the host's part Android would do: the account
 * authenticator the manifest declares is registered with the account manager.
 */
public class AppRule extends ServerRule {

    private final Set<String> registered = new HashSet<String>();

    @Override
    protected void before() throws Throwable {
        super.before();
        ShadowSyncManager.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAuthenticator(new AuthenticatorDescription(
                "pl.jallavan.polMotAuto", app.getPackageName(), R.string.app_name,
                R.drawable.avatar_icon, R.drawable.avatar_icon, 0));
    }

    /**
     * Registers a customer on the server, the first time, and signs them in on the phone the way
     * the sign-in screen leaves it: the account with the refresh token as its password and the
     * access token as its user data, the customer stored and marked signed in. The access token
     * is also put in the account manager's token cache, where Android keeps what the
     * authenticator hands out.
     */
    public Account signIn(String email, String password) throws IOException {
        AutoplusClient client = new DefaultClient().setCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        Customer customer = new Customer();
        customer.setFirstName("Jan");
        customer.setLastName("Nowak");
        customer.setEmail(email);
        customer.setPhoneNumber("600100200");
        client.setOAuth2Token(new OAuthService(client).generateToken().getAccessToken());
        if (registered.add(email))
            new CustomerService(client).createCustomer(customer, password);
        Token token = new OAuthService(client).generateToken(email, password);
        client.setOAuth2Token(token.getAccessToken());
        Application app = RuntimeEnvironment.getApplication();
        Account account = new Account(email, "pl.jallavan.polMotAuto");
        AccountManager accountManager = AccountManager.get(app);
        Bundle userData = new Bundle();
        userData.putString(AccountManager.KEY_AUTHTOKEN, token.getAccessToken());
        accountManager.addAccountExplicitly(account, token.getRefreshToken(), userData);
        accountManager.setAuthToken(account, "pl.jallavan.polMotAuto", token.getAccessToken());
        CustomerResourceStore store = new CustomerResourceStore(PreferenceManager.getDefaultSharedPreferences(app));
        store.store(new CustomerService(client).getCustomer());
        store.setIsAuthenticated(true, app);
        return account;
    }
}
