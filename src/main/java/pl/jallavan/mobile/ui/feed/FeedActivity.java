/*
 * Shows the news feed as a pull-to-refresh list whose rows a CursorLoader reads from the feed
 * content provider, newest first. A refresh takes one of two paths. For an authenticated customer
 * it asks the account's sync adapter to sync the feed authority. Otherwise it runs FeedSyncUtils
 * with this activity as callback. The spinner stops through syncStatusObserver on the first path
 * and through onSyncFinished on the second. The observer is registered only between onResume and
 * onPause. Tapping a row opens FeedPagerActivity with that row's id.
 */
package pl.jallavan.mobile.ui.feed;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.github.kevinsawicki.wishlist.ViewUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;

import javax.inject.Inject;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.analytics.TrackerTask;
import pl.jallavan.mobile.auth.ClientActivityTask;
import pl.jallavan.mobile.authenticator.AccountUtils;
import pl.jallavan.mobile.persistence.CustomerResourceStore;
import pl.jallavan.mobile.persistence.provider.FeedContentDescriptor;
import pl.jallavan.mobile.persistence.util.FeedSyncUtils;
import pl.jallavan.mobile.ui.AutoplusFragmentActivity;

public class FeedActivity extends AutoplusFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        PullToRefreshBase.OnRefreshListener<ListView>, FeedSyncUtils.SyncCallbacks {

    private CursorAdapter adapter;
    @Inject
    protected CustomerResourceStore customerResourceStore;
    protected TextView emptyView;
    protected PullToRefreshListView pullToRefreshListView;
    /**
     * Handle returned when syncStatusObserver is registered; null whenever it is not registered.
     */
    private Object syncObserverHandle;
    @Inject
    protected FeedSyncUtils syncUtils;

    /**
     * Ends the pull-to-refresh state once the feed sync is neither active nor pending.
     */
    private SyncStatusObserver syncStatusObserver = new SyncStatusObserver() {
        @Override
        public void onStatusChanged(int which) {
            Account account = AccountUtils.getAccount(FeedActivity.this);
            // Reacts only once the feed authority is both idle and has nothing queued for the
            // current account. Intermediate status changes leave the spinner running.
            if (!ContentResolver.isSyncActive(account, "pl.jallavan.polMotAuto.feed")
                    && !ContentResolver.isSyncPending(account, "pl.jallavan.polMotAuto.feed")) {
                // The status callback may arrive off the main thread, so the list is updated
                // through runOnUiThread.
                FeedActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (FeedActivity.this.pullToRefreshListView != null) {
                            FeedActivity.this.pullToRefreshListView.onRefreshComplete();
                            FeedActivity.this.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_list_pulltorefresh);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.title_news);

        // Replace the plain list from the layout with a pull-to-refresh list at the same position
        ListView listView = (ListView) findViewById(android.R.id.list);
        ViewGroup parent = (ViewGroup) listView.getParent();
        int listViewIndex = parent.indexOfChild(listView);
        // The index and layout params of the removed list are reused so that the pull-to-refresh
        // list takes exactly the same slot in the parent.
        parent.removeViewAt(listViewIndex);
        pullToRefreshListView = new PullToRefreshListView(this);
        parent.addView(pullToRefreshListView, listViewIndex, listView.getLayoutParams());
        pullToRefreshListView.setFadingEdgeLength(0);
        // A transparent drawable as divider removes the visible separator lines between rows.
        pullToRefreshListView.getRefreshableView().setDivider(getResources().getDrawable(android.R.color.transparent));
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent is the inner ListView that delivered the click, so the cast holds. The id
                // is the row id of the cursor adapter.
                FeedActivity.this.onListItemClick((ListView) parent, view, position, id);
            }
        });

        emptyView = (TextView) findViewById(android.R.id.empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty placeholder starts the same refresh as pulling the list.
                FeedActivity.this.refresh();
            }
        });
        // Must run after pullToRefreshListView is created, because the adapter is set on it and
        // creating the loader calls refresh(), which uses it.
        configureList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed on every pause, so no status callback reaches a
        // paused activity.
        syncObserverHandle = ContentResolver.addStatusChangeListener(6, syncStatusObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check lets onPause run safely when nothing is registered. Clearing the handle
        // keeps it from being removed twice.
        if (syncObserverHandle != null) {
            ContentResolver.removeStatusChangeListener(syncObserverHandle);
            syncObserverHandle = null;
        }
    }

    /**
     * Starts a sync unless one is already running. When one is running, or the path is blocked, it
     * stops the spinner at once.
     */
    private void refresh() {
        if (customerResourceStore.getIsAuthenticated()) {
            Account account = AccountUtils.getAccount(this);
            if (!ContentResolver.isSyncActive(account, "pl.jallavan.polMotAuto.feed")
                    && !ContentResolver.isSyncPending(account, "pl.jallavan.polMotAuto.feed")) {
                // Requests the sync from a ClientActivityTask; its run method receives an Account
                // and issues requestSync with that account.
                new ClientActivityTask<Void>(this) {
                    @Override
                    protected Void run(Account account) throws IOException {
                        Bundle bundle = new Bundle();
                        // Run now, ignoring sync settings and backoff.
                        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
                        ContentResolver.requestSync(account, "pl.jallavan.polMotAuto.feed", bundle);
                        return null;
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                    }
                }.execute();
            } else {
                pullToRefreshListView.onRefreshComplete();
            }
        } else if (!syncUtils.isActive()) {
            // Passes this activity as callback, so onSyncFinished ends the spinner when this sync
            // completes.
            syncUtils.sync(this, this);
        } else {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    private void configureList() {
        adapter = createAdapter();
        pullToRefreshListView.setAdapter(adapter);
    }

    protected CursorAdapter createAdapter() {
        // Loader id 0 with no arguments; this activity receives its callbacks.
        getSupportLoaderManager().initLoader(0, null, this);
        // Starts with a null cursor, so the list stays empty until onLoadFinished swaps in data.
        return new FeedAdapter(this, null) {
        };
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Creating the loader also triggers a refresh, so the first load of the screen starts a
        // sync.
        refresh();
        String[] projection = FeedContentDescriptor.FeedEntry.projection;
        Uri uri = FeedContentDescriptor.FeedEntry.CONTENT_URI;
        // No selection, so every feed row is loaded, with the newest created_at first.
        return new CursorLoader(this, uri, projection, null, null, "created_at DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hides the loading indicator once any result arrives, even an empty one.
        ViewUtils.setGone(findViewById(R.id.pb_loading), true);
        // swapCursor hands the old cursor back without closing it; the loader owns and closes its
        // cursors.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor it holds.
        adapter.swapCursor(null);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh();
    }

    public void onListItemClick(ListView list, View v, int position, long id) {
        TrackerTask.trackClickEvent("MessagesScreen", "MessageListItem");
        Intent intent = new Intent();
        // The row id from the adapter tells the pager which entry to show first.
        intent.putExtra("pl.jallavan.polMotAuto.extra.FEED_ENTRY_ID", id);
        intent.setClass(this, FeedPagerActivity.class);
        startActivity(intent);
    }

    protected void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private ListAdapter getListAdapter() {
        return pullToRefreshListView.getRefreshableView().getAdapter();
    }

    @Override
    public void onSyncFinished() {
        // Called by FeedSyncUtils when a sync started from the unauthenticated path finishes.
        pullToRefreshListView.onRefreshComplete();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                TrackerTask.trackClickEvent("MessagesScreen", "HomeButtton");
                // Home closes this screen instead of starting a parent activity.
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the screen is tracked again each time it comes back to the
        // foreground.
        TrackerTask.trackScreen("MessagesScreen");
    }
}
