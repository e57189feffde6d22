/*
 * Attaches an OAuth2 token to each request before the base client configures it, choosing between
 * the signed-in account's auth token and the anonymous token from the credential store. The choice
 * follows the authenticated flag that AuthUtils and RequestHelper keep in CustomerResourceStore.
 */
package pl.jallavan.mobile.auth;

import android.text.TextUtils;

import java.net.HttpURLConnection;

import javax.inject.Provider;

import pl.jallavan.core.Token;
import pl.jallavan.mobile.DefaultClient;
import pl.jallavan.mobile.auth.store.CredentialStore;
import pl.jallavan.mobile.authenticator.AutoplusAccount;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.util.Ln;

public class AutoplusClient extends DefaultClient {
	
	private final CredentialStore credentialStore;
	private final CustomerResourceStore customerResourceStore;
	private final Provider<AutoplusAccount> accountProvider;
	
    public AutoplusClient(CredentialStore credentialStore, CustomerResourceStore customerResourceStore, Provider<AutoplusAccount> accountProvider) {
        this.credentialStore = credentialStore;
        this.customerResourceStore = customerResourceStore;
        this.accountProvider = accountProvider;
    }

    @Override
    protected HttpURLConnection configureRequest(HttpURLConnection request) {
    	Ln.d("Configure Request");
    	String accessToken;
    	// Needs both the stored flag and an available account; if either is missing, the anonymous
    	// token from the store is used.
    	if (customerResourceStore.getIsAuthenticated() && accountProvider.get() != null) {
    		Ln.d("Customer is authenticated");
    		accessToken = accountProvider.get().getAuthToken();
    	} else {
    		Ln.d("Customer is not authenticated");
    		Token token = credentialStore.read();
    		accessToken = token.getAccessToken();
    	}
    	// With a null or empty token no token is set here, and the request goes on to the base
    	// client's configuration.
    	if (!TextUtils.isEmpty(accessToken)) {
    		Ln.d("Set OAuth2Token");
    		setOAuth2Token(accessToken);
    	}
        return super.configureRequest(request);
    }
}
