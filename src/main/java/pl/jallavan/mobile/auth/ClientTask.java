/*
 * Base for background requests that need only a context: call() runs the subclass's run(), and on
 * an IOException lets RequestHelper recover from 401 errors by refreshing or regenerating tokens
 * and retrying run(). Other exceptions from run() propagate unchanged.
 */
package pl.jallavan.mobile.auth;

import android.accounts.Account;
import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.concurrent.Executor;

import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.util.Ln;
import pl.jallavan.mobile.util.SafeAsyncTask;

public abstract class ClientTask<V> extends SafeAsyncTask<V> {
	
    private final Context context;
    
    public ClientTask(final Context context) {
        this.context = context;
    }

    public ClientTask(final Context context, final Executor executor) {
        super(executor);
        this.context = context;
    }
	
	@Override
	public V call() throws Exception {
        V result = null;
        try {
        	result = run();
        } catch (IOException e) {
        	Ln.d("Throws IO");
        	CustomerResourceStore customerResourceStore = new CustomerResourceStore(PreferenceManager
					.getDefaultSharedPreferences(context));
        	result = RequestHelper.processIOException(context, customerResourceStore, e, new RequestHelper.Callbacks<V>() {

    			@Override
    			public V onSuccess() throws Exception {
    				return run();
    			}
    			
    			@Override
    			public boolean onForbidden(Context context, Account account) {
    				// No account recovery is attempted, so a 403 that reaches RequestHelper is
    				// rethrown.
    				return false;
    			}
    			
    		});
        }
        return result;
	}

	public Context getContext() {
		return context;
	}
	
	protected abstract V run() throws IOException;
}
