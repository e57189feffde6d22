/*
 * Base for background requests made on behalf of an activity: call() resolves the device account,
 * passes it to the subclass's run(), and hands any IOException to RequestHelper for recovery.
 * Retries call run() again with the same account, and a 403 is answered by prompting for fresh
 * account credentials through the activity. Other exceptions propagate unchanged.
 */
package pl.jallavan.mobile.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.concurrent.Executor;

import pl.jallavan.mobile.authenticator.AccountUtils;
import pl.jallavan.mobile.authenticator.NoAccountException;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.SafeAsyncTask;

public abstract class ClientActivityTask<V> extends SafeAsyncTask<V> {
	
	private final Activity activity;
	
    public ClientActivityTask(final Activity activity) {
        this.activity = activity;
    }

    public ClientActivityTask(final Activity activity, final Executor executor) {
        super(executor);
        this.activity = activity;
    }
	
	@Override
	public V call() throws Exception {
		final AccountManager manager = AccountManager.get(activity);
        Account account = null;
        try {
            // With no account on the device the request still runs, and run() receives null.
            account = AccountUtils.getAccount(manager, (Context) activity);
        } catch (NoAccountException e) {
        } 
        V result = null;
        try {
        	result = run(account);
        } catch (IOException e) {
        	Ln.d("Throws IO");
        	// Copied to a final local because the anonymous callback below has to capture it.
        	final Account acct = account;
        	CustomerResourceStore customerResourceStore = new CustomerResourceStore(PreferenceManager
                    .getDefaultSharedPreferences(activity));
        	result = RequestHelper.processIOException(activity, customerResourceStore, e, new RequestHelper.Callbacks<V>() {

    			@Override
    			public V onSuccess() throws Exception {
    				return run(acct);
    			}
    			
    			@Override
    			public boolean onForbidden(Context context, Account account) {
    				// Shows the credential-update prompt on this activity; a true result makes
    				// RequestHelper retry run().
    				return AuthUtils.generateToken(activity, account);
    			}
    			
    		});
        }
        return result;
	}
	
	protected abstract V run(Account account) throws IOException;
}
