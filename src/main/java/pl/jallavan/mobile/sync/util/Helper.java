/*
 * Base for syncing one kind of entity between a server (type R, keyed by server id) and a local
 * content provider (type L). execute runs three steps in order: push locally marked rows through
 * processDirty, reconcile the server list with the stored rows, then the postExecute hook, which
 * does nothing here. Subclasses supply the loading, URI, projection and per-row writes; the
 * cancelled flag is checked before each step and before each dirty row.
 */
package pl.jallavan.mobile.sync.util;

import android.content.ContentResolver;
import android.content.SyncStats;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.jallavan.core.client.RequestException;
import pl.jallavan.mobile.util.Ln;

public abstract class Helper<R, L> {
    /**
     * Set by cancel and never cleared, so a cancelled helper skips every later execute.
     */
    protected boolean cancelled = false;
    protected final ContentResolver contentResolver;
    protected final String TAG;


    public Helper(ContentResolver contentResolver, String TAG) {
        this.contentResolver = contentResolver;
        this.TAG = TAG;
    }


    /**
     * A step already running when cancel is called runs to its end, except the dirty loop, which
     * stops after its current row.
     */
    public void execute(SyncStats syncStats) throws IOException {
        if (!cancelled) {
            processDirtyEntities(syncStats);
        }
        if (!cancelled) {
            processRemoteEntities(syncStats);
        }
        if (!cancelled) {
            postExecute(syncStats);
        }
    }


    protected void postExecute(SyncStats syncStats) throws IOException {

    }


    public void cancel() {
        cancelled = true;
    }


    protected void processDirtyEntities(SyncStats syncStats) throws RequestException {
        String[] projection = getProjectionDirty();
        Uri selectUri = Uri.parse(getContentUri() + "/dirty");

        Cursor cursor = contentResolver.query(selectUri, projection, null, null, null);
        Ln.d(TAG + " count dirty " + cursor.getCount());
        // The flag is checked per row, so a cancel stops after the current row. The cursor is
        // still closed, also when processDirty rethrows.
        try {
            while (cursor.moveToNext() && !cancelled) {
                processDirty(cursor, syncStats);
            }
        } finally {
            cursor.close();
        }
    }


    protected void processRemoteEntities(SyncStats syncStats) throws IOException {
        // Both maps are loaded once and only read by the three passes. For example, remote ids {1,
        // 2} and local ids {0, 2, 3} give one delete (3; 0 is skipped), one insert (1) and one
        // update (2).
        HashMap<Integer, R> remoteEntities = loadRemoteEntities();
        HashMap<Integer, L> localEntities = loadLocalEntities();

        syncStats.numDeletes += deleteLocalEntities(remoteEntities, localEntities);
        syncStats.numInserts += createLocalEntities(remoteEntities, localEntities);
        syncStats.numUpdates += updateLocalEntities(remoteEntities, localEntities);
    }


    protected long createLocalEntities(HashMap<Integer, R> remoteEntities, HashMap<Integer, L> localEntities) {
        long numInsert = 0;
        for (Map.Entry<Integer, R> entry : remoteEntities.entrySet()) {
            Integer key = entry.getKey();

            // Matching is by server id only; the stored row's contents play no part.
            if (localEntities.get(key) == null) {
                createLocal(entry.getValue());

                numInsert++;
            }
        }
        Ln.d(TAG + " Inserted entities: " + numInsert);
        return numInsert;
    }


    protected long updateLocalEntities(HashMap<Integer, R> remoteEntities, HashMap<Integer, L> localEntities) {
        long numUpdate = 0;
        for (Map.Entry<Integer, R> entry : remoteEntities.entrySet()) {
            Integer key = entry.getKey();
            // Every matched pair is rewritten and counted as an update, whether or not anything
            // changed.
            if (localEntities.get(key) != null) {
                updateLocal(entry.getValue(), localEntities.get(key));

                numUpdate++;
            }
        }
        Ln.d(TAG + " Updated entities: " + numUpdate);
        return numUpdate;
    }


    protected int deleteLocalEntities(HashMap<Integer, R> remoteEntities, HashMap<Integer, L> localEntities) {
        int numDelete = 0;
        for (Map.Entry<Integer, L> entry : localEntities.entrySet()) {
            Integer key = entry.getKey();

            // Keys of zero or less mark rows that have no server copy, so they stay even though
            // the server does not list them.
            if (key > 0 && remoteEntities.get(key) == null) {
                deleteLocal(entry.getValue());
                numDelete++;
            }
        }
        Ln.d(TAG + " Deleted entities: " + numDelete);
        return numDelete;
    }


    protected abstract HashMap<Integer, R> loadRemoteEntities() throws IOException;


    protected abstract HashMap<Integer, L> loadLocalEntities();


    protected abstract String[] getProjectionDirty();


    protected abstract Uri getContentUri();


    protected abstract void createLocal(R o);


    protected abstract void updateLocal(R o, L localEntity);


    protected abstract void deleteLocal(L o);


    protected abstract void processDirty(Cursor c, SyncStats syncStats) throws RequestException;
}
