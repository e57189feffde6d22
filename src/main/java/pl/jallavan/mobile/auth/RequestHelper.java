/*
 * Recovers from a failed request by repairing credentials and replaying it through
 * Callbacks.onSuccess. processIOException handles only 401 responses and rethrows everything else.
 * For a signed-in customer it refreshes an expired account token; otherwise it drops the customer
 * to anonymous mode and retries, and processAnonymous then tries the anonymous token's refresh and
 * regeneration paths.
 */
package pl.jallavan.mobile.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

import pl.jallavan.mobile.authenticator.AccountUtils;
import pl.jallavan.mobile.authenticator.NoAccountException;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.util.Ln;

public class RequestHelper {

	public static <T> T processIOException(final Context context, final CustomerResourceStore customerResourceStore, final IOException e, final RequestHelper.Callbacks<T> callbacks) throws Exception {
		if (AuthUtils.isUnauthorized(e)) {
    		T result;
    		AccountManager manager = AccountManager.get(context);
        	// Starts from the stored flag, but forces it to false and saves that when no account
        	// exists.
        	boolean isAuthenticated = customerResourceStore.getIsAuthenticated();
        	Account activeAccount = null;
        	try {
        	    activeAccount = AccountUtils.getAccount(manager, context);
        	} catch (NoAccountException ex) {
        	    isAuthenticated = false;
        	    customerResourceStore.setIsAuthenticated(isAuthenticated, context);
        	}
        	if (isAuthenticated)
			{
    			if (AuthUtils.isAccessTokenExpired(e)) {
    				if (AuthUtils.refreshToken(context, activeAccount)) {
    					customerResourceStore.setIsAuthenticated(true, context);
    					result = callbacks.onSuccess();
    				} else {
    					// When the account refresh fails, clearing the flag makes the retry use
    					// the anonymous token; any further IOException from that retry is handled
    					// as an anonymous failure.
    					customerResourceStore.setIsAuthenticated(false, context);
    					try {
							result = callbacks.onSuccess();
						} catch (IOException e2) {
						    result = RequestHelper.processAnonymous(context, activeAccount, e2, callbacks);
						}
    				}
    			} else {
				    customerResourceStore.setIsAuthenticated(false, context);
    					try {
							result = callbacks.onSuccess();
						} catch (IOException e2) {
						    result = RequestHelper.processAnonymous(context, activeAccount, e2, callbacks);
						}
    			}
			} else {
				// The original exception is passed on, so its OAuth error decides the recovery
				// step.
				result = RequestHelper.processAnonymous(context, activeAccount, e, callbacks);
			}
    		return result;
		} else {
		    throw e;
		}
	}
	
	protected static <T> T processAnonymous(final Context context, final Account account, final IOException e, final RequestHelper.Callbacks<T> callbacks) throws Exception {
		T result;
		// Example: invalid_grant with description The access token provided has expired. and a
		// failed anonymous refresh skips this branch; it then matches isInvalidGrant below, and a
		// new token is generated.
		if (AuthUtils.isAccessTokenExpired(e) && AuthUtils.refreshToken(context)) {
			Ln.d("OAuth2 - Refreshed token");
			result = callbacks.onSuccess();
		} else {
			// Each recovery step falls through to the next one when it fails
			if (AuthUtils.isOAuthRequired(e)) {
				Ln.d("OAuth2 - isOAuthRequired");
				if (AuthUtils.generateToken(context)) {
					Ln.d("OAuth2 - generateToken");
					return callbacks.onSuccess();
				}
			}
			if (AuthUtils.isRefreshTokenExpired(e)) {
				Ln.d("OAuth2 - isRefreshTokenExpired");
				if (AuthUtils.generateToken(context)) {
					Ln.d("OAuth2 - generateToken");
					return callbacks.onSuccess();
				}
			}
			// This also matches the refresh-expired case, so a generateToken that failed above is
			// tried once more here.
			if (AuthUtils.isInvalidGrant(e)) {
				Ln.e("OAuth2 - invalid grant // Probably refresh token is expired");
				if (AuthUtils.generateToken(context)) {
					Ln.d("OAuth2 - generateToken");
					return callbacks.onSuccess();
				}
			}
			// A 403 can arrive here as an exception raised by a retry; the callback decides
			// whether to recover and retry or to rethrow.
			if (AuthUtils.isForbidden(e)) {
				if (callbacks.onForbidden(context, account)) {
					result = callbacks.onSuccess();
				} else {
					throw e;
				}
			} else {
				throw e;
			}
		}
		return result;
	}
	
    /**
     * onSuccess replays the original request; onForbidden tries to recover from a 403 and returns
     * true when a retry should follow.
     */
    public interface Callbacks<T> {
        T onSuccess() throws Exception;
        boolean onForbidden(final Context context, final Account account);
    }

}
