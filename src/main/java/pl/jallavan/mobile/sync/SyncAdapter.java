/*
 * Routes each sync request to one of two worker Runnables by comparing the authority string
 * case-insensitively, and runs that worker on the calling sync thread until it returns. Before a
 * new worker of a kind starts, the previous worker of that kind is cancelled. The two fields
 * always hold the latest worker of each kind, so onSyncCanceled, which can arrive on another
 * thread, cancels whichever workers exist. An authority that matches neither string is ignored.
 */
package pl.jallavan.mobile.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import pl.jallavan.mobile.util.Ln;

/**
 * Custom sync adapter.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    // Volatile: onSyncCanceled reads them on another thread than the one onPerformSync sets them on.
    private volatile SyncUserData userData;
    private volatile SyncFeed feed;


    public SyncAdapter(final Context context) {
        super(context, true);
    }


    @Override
    public void onPerformSync(final Account account, final Bundle extras, final String authority, final ContentProviderClient provider,
            final SyncResult syncResult) {
        Ln.v("performing sync (authority: " + authority + ")");
        if ("pl.jallavan.polMotAuto.feed".equalsIgnoreCase(authority)) {
            // Flags the previous feed worker as cancelled before the field is replaced, so a later
            // onSyncCanceled only reaches the new one.
            cancelFeed();
            feed = new SyncFeed(getContext(), account, syncResult, getContext().getContentResolver());
            feed.run();
        } else if ("pl.jallavan.polMotAuto.userData".equalsIgnoreCase(authority)) {
            cancelUserData();
            userData = new SyncUserData(getContext(), account, syncResult, getContext().getContentResolver());
            userData.run();
        }
    }

    @Override
    public void onSyncCanceled() {
        cancelFeed();
        cancelUserData();

    }

    private void cancelFeed() {
        if (feed != null) {
            feed.cancel();
        }
    }
    
    private void cancelUserData() {
        if (userData != null) {
            userData.cancel();
        }
        
    }
}
