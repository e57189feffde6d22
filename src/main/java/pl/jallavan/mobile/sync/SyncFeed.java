/*
 * Mirrors the server's feed entries into the local content provider. run makes one pass, retrying
 * once after a token refresh when the first failure is an unauthorized IOException, and records
 * the outcome in the shared SyncResult stats. A pass loads remote entries, local rows and the
 * dirty listing into maps keyed by entry id. It then deletes local rows missing remotely, inserts
 * remote entries found in neither local map, and updates local rows that also exist remotely. The
 * service field is filled by injection in the constructor.
 */
package pl.jallavan.mobile.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import pl.jallavan.core.feed.FeedEntry;
import pl.jallavan.core.service.FeedService;
import pl.jallavan.mobile.AutoplusApplication;
import pl.jallavan.mobile.auth.AuthUtils;
import pl.jallavan.mobile.persistence.provider.FeedContentDescriptor;
import pl.jallavan.mobile.util.Ln;

public class SyncFeed implements Runnable {

    private Context context;

    private Account account;

    private final SyncResult syncResult;

    private ContentResolver contentResolver;

    @Inject
    protected FeedService service;
    /**
     * Read only at the top of run, so cancel stops a pass only if it comes before run starts.
     */
    private boolean cancelled = false;

    
    public SyncFeed(Context context, Account account, SyncResult syncResult, ContentResolver contentResolver) {
        Ln.d("construtor");
        this.context = context;
        this.account = account;
        this.syncResult = syncResult;
        this.contentResolver = contentResolver;
        // Injection has to happen here because getFeedEntries reads the service field during run.
        AutoplusApplication.getInstance().inject(this);
    }


    @Override
    public void run() {
        // A cancelled worker returns without touching the stats, so this run counts neither as an
        // update nor as an error.
        if (cancelled) {
            return;
        }

        Ln.d("Syncing feed ");
        try {
            try {
                execute();
            } catch (IOException e) {
                Ln.d("exception", e);
                // Only an unauthorized failure followed by a successful token refresh is retried.
                // If the retry fails, its IOException is not caught here and reaches the outer
                // catch.
                if (AuthUtils.isUnauthorized(e) && AuthUtils.refreshToken(context, account)) {
                    Ln.d("refreshed token");
                    // Try again
                    execute();
                } else {
                    // Rethrow the exception
                    throw e;
                }
            }
            // Counts one update per successful pass, not one per row changed.
            syncResult.stats.numUpdates++;
            Ln.d("Sync feed finished");
        } catch (SQLException e) {
            // Content-provider SQL failures are counted as I/O errors, the same as network
            // failures.
            syncResult.stats.numIoExceptions++;
            Ln.d("Exception requesting feed entries", e);
        } catch (IOException e) {
            syncResult.stats.numIoExceptions++;
            Ln.d("Exception requesting feed entries", e);
        }
    }

    /**
     * All three loops compare against maps loaded before any change is made, so rows inserted in
     * this pass are neither deleted nor updated again. Example: remote {1,2}, local {2,3}, dirty
     * listing empty gives delete 3, insert 1, update 2.
     */
    private void execute() throws IOException {
        processDirtyFeedEntries();
        HashMap<Integer, FeedEntry> feedEntriesRemote = getFeedEntries();
        HashMap<Integer, FeedEntry> feedEntriesLocal = loadFeedEntries();
        
        HashMap<Integer, FeedEntry> feedEntriesLocalDeleted = loadDeletedFeedEntries();
        
        int deletedItems = 0;
        for (Map.Entry<Integer, FeedEntry> entry  : feedEntriesLocal.entrySet()) {
            Integer id = entry.getKey();            
            if (feedEntriesRemote.get(id) == null) {
                Uri uri = Uri.parse(FeedContentDescriptor.FeedEntry.CONTENT_URI+"/dirty/"+id);
                contentResolver.delete(uri, null, null);
                deletedItems++;
            }
        }
        
        Ln.d("Deleted values: "+deletedItems);
        
        int newItems = 0;
        for (Map.Entry<Integer, FeedEntry> entry : feedEntriesRemote.entrySet()) {
            Integer id = entry.getKey();
            FeedEntry fe =  entry.getValue();
            // An id that shows up in the dirty listing is not inserted again, even when it is
            // missing from the local rows.
            if (feedEntriesLocal.get(id) == null && feedEntriesLocalDeleted.get(id) == null) {
                Uri uri = Uri.parse(FeedContentDescriptor.FeedEntry.CONTENT_URI+"/dirty/");
                contentResolver.insert(uri, FeedContentDescriptor.FeedEntry.toContentValues(fe));
                newItems++;
            }            
        }
        Ln.d("Inserted values: "+newItems);
        
        int updatedItems = 0;
        for (Map.Entry<Integer, FeedEntry> entry : feedEntriesRemote.entrySet()) {
            Integer id = entry.getKey();
            FeedEntry fe =  entry.getValue();
            // Every remote entry already present locally is written over with the remote values,
            // whether or not it changed.
            if (feedEntriesLocal.get(id) != null) {
                Uri uri = Uri.parse(FeedContentDescriptor.FeedEntry.CONTENT_URI+"/dirty/"+id);
                contentResolver.update(uri, FeedContentDescriptor.FeedEntry.toContentValues(fe), null, null);
                updatedItems++;
            }            
        }
        Ln.d("Updated values: "+updatedItems);
        
    }


    @SuppressWarnings("static-method")
    private void processDirtyFeedEntries() throws IOException {
        return;

    }


    /**
     * Duplicate ids keep the last entry in list order. An empty remote list gives an empty map,
     * which makes execute delete every local row.
     */
    private HashMap<Integer, FeedEntry> getFeedEntries() throws IOException {
        List<FeedEntry> feedEntriesList = service.getCustomerFeed();
        HashMap<Integer, FeedEntry> feedEntries = new HashMap<Integer, FeedEntry>();
        Iterator<FeedEntry> iterator = feedEntriesList.iterator();
        while (iterator.hasNext()) {
            FeedEntry feedEntry = iterator.next();
            feedEntries.put(feedEntry.getId(), feedEntry);
            Ln.d("Remote feed entry: "+feedEntry.getId());            
        }
        
        
        return feedEntries;
    }


    private HashMap<Integer, FeedEntry> loadFeedEntries() {
        String[] projection = FeedContentDescriptor.FeedEntry.projection;
        Cursor cursor = contentResolver.query(FeedContentDescriptor.FeedEntry.CONTENT_URI,
                projection, null, null, "updated_at DESC");
        HashMap<Integer, FeedEntry> feedEntries = new HashMap<Integer, FeedEntry>();
        while(cursor.moveToNext()) {
            FeedEntry feedEntry = FeedContentDescriptor.FeedEntry.populate(cursor);
            feedEntries.put(feedEntry.getId(),  feedEntry);
            Ln.d("Local feed entry: "+feedEntry.getId());  
        }
        cursor.close();
        return feedEntries;
    }
    
    /**
     * Reads the dirty listing with its own projection. execute uses the result only to keep those
     * ids from being inserted.
     */
    private HashMap<Integer, FeedEntry> loadDeletedFeedEntries() {
        String[] projection = FeedContentDescriptor.FeedEntry.projection_dirty;
        Uri uri = Uri.parse(FeedContentDescriptor.FeedEntry.CONTENT_URI+"/dirty");
        Cursor cursor = contentResolver.query(uri,
                projection, null, null, "updated_at DESC");
        HashMap<Integer, FeedEntry> feedEntries = new HashMap<Integer, FeedEntry>();
        while(cursor.moveToNext()) {
            FeedEntry feedEntry = FeedContentDescriptor.FeedEntry.populate(cursor);
            feedEntries.put(feedEntry.getId(),  feedEntry);
        }
        cursor.close();
        return feedEntries;
    }

    public void cancel() {
        cancelled = true;
        Ln.d("SyncFeed","Cancelled");
    }

}
