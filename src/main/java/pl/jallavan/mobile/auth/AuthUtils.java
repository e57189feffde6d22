/*
 * Coordinates sign-in and token renewal for two credential paths: an Android account whose auth
 * token AccountManager manages, and an anonymous client token kept in shared preferences through a
 * CredentialStore. UPDATE_COUNT serialises account credential updates and logout, and UPDATE_TOKEN
 * serialises token generation and both refresh methods. Each method compares the counter it read
 * before locking with its value inside the lock, so a thread that waited behind a finished update
 * returns without repeating it. The is* predicates classify failed requests by HTTP status or
 * OAuth error, so RequestHelper can choose a recovery step.
 */
package pl.jallavan.mobile.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AccountsException;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

import pl.jallavan.core.OAuthError;
import pl.jallavan.core.RequestError;
import pl.jallavan.core.Token;
import pl.jallavan.core.client.RequestException;
import pl.jallavan.core.service.OAuthService;
import pl.jallavan.mobile.DefaultClient;
import pl.jallavan.mobile.auth.store.CredentialStore;
import pl.jallavan.mobile.auth.store.SharedPreferencesCredentialStore;
import pl.jallavan.mobile.authenticator.AccountUtils;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.SafeAsyncTask;

public class AuthUtils {
	
    /**
     * Counts completed account credential updates and logout requests; its monitor locks
     * generateToken(Activity, Account) and logout.
     */
    private static final AtomicInteger UPDATE_COUNT = new AtomicInteger(0);
    /**
     * Shared by generateToken(Context) and both refreshToken overloads, so a refresh that one
     * thread finishes also satisfies another thread waiting to generate.
     */
    private static final AtomicInteger UPDATE_TOKEN = new AtomicInteger(0);
    
    public static boolean generateToken(final Activity activity, Account account) {
    	// Read before taking the lock so the check inside can tell whether another update finished
    	// meanwhile.
    	final int updateCount = UPDATE_COUNT.get();
    	synchronized (UPDATE_COUNT) {
    		// Another thread already updated the credentials while we waited
    		if (updateCount != UPDATE_COUNT.get()) {
    			return true;
    		}
    		final AccountManager manager = AccountManager.get(activity);
    		try {
				if (!AccountUtils.hasAuthenticator(manager))
					throw new AccountUtils.AuthenticatorConflictException();
				// getResult() blocks until the authenticator finishes, so this must run off the
				// main thread; for the same reason the conflict message below is posted with
				// runOnUiThread.
				manager.updateCredentials(account, "pl.jallavan.polMotAuto", null, activity, null, null).getResult();
				UPDATE_COUNT.incrementAndGet();
				CustomerResourceStore customerResourceStore = new CustomerResourceStore(PreferenceManager
						.getDefaultSharedPreferences(activity));
				// Setting this flag makes AutoplusClient send the account's auth token instead of
				// the anonymous one.
				customerResourceStore.setIsAuthenticated(true, activity.getApplicationContext());
			} catch (OperationCanceledException e) {
				Ln.d(e);
				activity.finish();
				return false;
			} catch (AccountsException e) {
				Ln.d(e);
				return false;
			} catch (AccountUtils.AuthenticatorConflictException e)
	        {
	        	activity.runOnUiThread(new Runnable() {
	                public void run()
	                {
	                	AccountUtils.showConflictMessage(activity);
	                }
	            });
	        	return false;
	        } catch (IOException e) {
				Ln.d(e);
				return false;
			}
    		return true;
    	}
    }
    
    public static boolean generateToken(final Context context) {
    	final int updateToken = UPDATE_TOKEN.get();
    	synchronized (UPDATE_TOKEN) {
    		// Example: threads A and B both read 0; A finishes and bumps the counter to 1; B then
    		// enters, sees 1 != 0 and returns true without requesting another token.
    		if (updateToken != UPDATE_TOKEN.get()) {
    			return true;
    		}
    		final CredentialStore credentialStore = getCredentialStore(context);
    		try {
		    	DefaultClient client = new DefaultClient();
		        client.setCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
		        OAuthService service = new OAuthService(client);
		        // A null token leaves the store and the counter untouched, and the method falls
		        // through to return false.
		        Token token = service.generateToken();
		        if (token != null) {
		        	credentialStore.write(token);
		        	UPDATE_TOKEN.incrementAndGet();
		        	return true;
		        }
    		} catch (IOException e) {
    			return false;
    		}
    	}
    	return false;
	}
    
    
    public static boolean refreshToken(final Context context, Account account) {
    	final int updateToken = UPDATE_TOKEN.get();
    	synchronized (UPDATE_TOKEN) {
    		if (updateToken != UPDATE_TOKEN.get()) {
				return true;
			}
	    	
	    	AccountManager accountManager = AccountManager.get(context);
	        // The cached token is invalidated first; otherwise blockingGetAuthToken could return
	        // the same expired token instead of asking the authenticator.
	        String token = accountManager.peekAuthToken(account, "pl.jallavan.polMotAuto");
	        accountManager.invalidateAuthToken("pl.jallavan.polMotAuto", token);
	        try {
				// false means no notification is raised if the authenticator needs user input; a
				// null result then counts as failure.
				String new_token = accountManager.blockingGetAuthToken(account, "pl.jallavan.polMotAuto", false);
				if (new_token != null) {
					Ln.d("Refreshed Token");
					UPDATE_TOKEN.incrementAndGet();
				} else {
					Ln.e("Refreshed Error");
					return false;
				}
			} catch (OperationCanceledException e) {
				Ln.e(e);
				return false;
			} catch (AuthenticatorException e) {
				Ln.e(e);
				return false;
			} catch (IOException e) {
				Ln.e(e);
				return false;
			}
	        return true;
	    }
    }
    
    public static boolean refreshToken(final Context context) {
    	final int updateToken = UPDATE_TOKEN.get();
    	synchronized (UPDATE_TOKEN) {
    		if (updateToken != UPDATE_TOKEN.get()) {
				return true;
			}
	    	
    		final CredentialStore credentialStore = getCredentialStore(context);
    		// The stored token supplies the refresh token, and it is replaced in the store only if
    		// the service returns a new one.
    		Token token = credentialStore.read();
    		try {
	    		DefaultClient client = new DefaultClient();
	            client.setCredentials("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
	            OAuthService service = new OAuthService(client);
	            Token newToken = service.refreshToken(token.getRefreshToken());
	            if (newToken != null) {
	            	credentialStore.write(newToken);
	            	UPDATE_TOKEN.incrementAndGet();
	            	return true;
	            }
    		} catch (IOException e) {
    			return false;
    		}
    		
	    }
    	return false;
    }
    
    /**
     * Each call builds a new store over the default shared preferences, so every caller reads and
     * writes the same saved token.
     */
    protected static CredentialStore getCredentialStore(final Context context)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return new SharedPreferencesCredentialStore(sharedPrefs);
    }
    
    /**
     * Only a RequestException with status 401 yields true; every other exception returns false.
     */
    public static boolean isUnauthorized(Exception exception) {
    	boolean result = false;
    	if (exception instanceof RequestException) {
    		if (((RequestException) exception).getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
    			result = true;
    		}
    	} else {
	    	String message = null;
	    	if (exception instanceof IOException) {
	    		message = exception.getMessage();
	    	}
	    	Throwable throwable = exception.getCause();
	    	if (throwable instanceof IOException ) {
		    	String throwableMessage = throwable.getMessage();
		    	if (!TextUtils.isEmpty(throwableMessage)) {
		    		message = throwableMessage;
		    	}
	    	}
	    	if (TextUtils.isEmpty(message)) {
	    	}
    	}
    	return result;
    }
    
    public static boolean isForbidden(Exception exception) {
    	boolean result = false;
    	if (exception instanceof RequestException) {
    		if (((RequestException) exception).getStatus() == HttpURLConnection.HTTP_FORBIDDEN) {
    			result = true;
    		}
    	}
    	return result;
    }
    
    /**
     * Error code and description must match exactly; any other wording, or a non-OAuth error,
     * returns false.
     */
    public static boolean isAccessTokenExpired(Exception exception) {
    	if (exception instanceof RequestException) {
    		RequestError error = ((RequestException) exception).getError();
    		if (error instanceof OAuthError
                    && ((OAuthError) error).getError().equals("invalid_grant")
                    && ((OAuthError) error).getErrorDescription().equals("The access token provided has expired.")) {
    			return true;
    		}
    	}
    	return false;
    }

    public static boolean isRefreshTokenExpired(Exception exception) {
    	if (exception instanceof RequestException) {
    		RequestError error = ((RequestException) exception).getError();
    		if (error instanceof OAuthError
                    && ((OAuthError) error).getError().equals("invalid_grant")
                    && ((OAuthError) error).getErrorDescription().equals("Refresh token has expired")) {
    			return true;
    		}
    	}
    	return false;
    }   
    
    public static boolean isOAuthRequired(IOException exception) {
    	if (exception instanceof RequestException) {
    		RequestError error = ((RequestException) exception).getError();
    		if (error instanceof OAuthError
                    && ((OAuthError) error).getError().equals("access_denied")
                    && ((OAuthError) error).getErrorDescription().equals("OAuth2 authentication required")) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Matches any invalid_grant error whatever its description, so it also covers both
     * expired-token cases above.
     */
    public static boolean isInvalidGrant(Exception exception) {
    	if (exception instanceof RequestException) {
    		RequestError error = ((RequestException) exception).getError();
    		if (error instanceof OAuthError
                    && ((OAuthError) error).getError().equals("invalid_grant")) {
    			return true;
    		}
    	}
    	return false;
    }
    
	/**
	 * Unlike generateToken, seeing a concurrent update here returns false. Once the background
	 * task is queued the method returns true, before the account is removed; the removal outcome
	 * reaches the caller only through callback.
	 */
	public static boolean logout(final Activity activity, final AccountManagerCallback<Boolean> callback) {
		final int updateCount = UPDATE_COUNT.get();
		synchronized (UPDATE_COUNT) {
			if (updateCount != UPDATE_COUNT.get()) {
				return false;
			}
			final AccountManager manager = AccountManager.get(activity);
			try {
				if (!AccountUtils.hasAuthenticator(manager))
					throw new AccountUtils.AuthenticatorConflictException();
				new SafeAsyncTask<Void>() {
					@Override
					public Void call() throws Exception {
						try {
							Account account = AccountUtils.getAccount(manager, activity);
							manager.removeAccount(account, 
			                        new AccountManagerCallback<Boolean>() {
			                            @Override
			                            public void run(
			                                    AccountManagerFuture<Boolean> future) {
			                            	callback.run(future);
			                            }
			                        }, null
			                );
							// Bumped once removal is requested, not when the callback reports its
							// result; a failed account lookup leaves it unchanged.
							UPDATE_COUNT.incrementAndGet();
						} catch (AccountsException e) {
							Ln.d(e);
						}
                        return null;
					}
				}.execute();
			} catch (AccountUtils.AuthenticatorConflictException e) {
				activity.runOnUiThread(new Runnable() {
	                public void run() {
	                	AccountUtils.showConflictMessage(activity);
	                }
	            });
				return false;
			} catch (IOException e) {
				Ln.d(e);
				return false;
			}
			return true;
		}
	}
    
}
