/*
 * Brings the local feed table in line with the anonymous feed from FeedService. sync hands
 * ServerSync a Runnable that calls the callbacks, and ServerSync runs store in the background.
 * store compares three id sets: the local rows, the rows the dirty URI lists, and the entries
 * received. It then issues one write per entry through the dirty URI.
 */
package pl.jallavan.mobile.persistence.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

import pl.jallavan.core.feed.FeedEntry;
import pl.jallavan.core.service.FeedService;
import pl.jallavan.mobile.persistence.provider.FeedContentDescriptor;

/**
 * Refreshes the local feed from the dealer's public feed, for a signed-out customer. Entries the
 * dealer no longer lists are removed, new ones are added unless deleted here, and the rest are
 * rewritten.
 */
@Singleton
public class FeedSyncUtils extends ServerSync {

    public interface SyncCallbacks {
        void onSyncFinished();
    }

    private final FeedService service;

    @Inject
    public FeedSyncUtils(FeedService service) {
        this.service = service;
    }

    /**
     * Starts a refresh; the callbacks hear of its end on the calling thread, failed or not.
     */
    public void sync(final Context context, final SyncCallbacks callbacks) {
        sync(context, new Runnable() {
            @Override
            public void run() {
                callbacks.onSyncFinished();
            }
        });
    }

    @Override
    protected void store(ContentResolver resolver) throws IOException {
        Uri dirty = Uri.parse(FeedContentDescriptor.FeedEntry.CONTENT_URI + "/dirty");
        Set<Integer> local = ids(resolver, FeedContentDescriptor.FeedEntry.CONTENT_URI,
                FeedContentDescriptor.FeedEntry.projection);
        // Ids listed at the dirty URI are never inserted again, although an id that is also among
        // the local rows is still updated.
        Set<Integer> deleted = ids(resolver, dirty, FeedContentDescriptor.FeedEntry.projection_dirty);
        Set<Integer> remote = new HashSet<Integer>();
        for (FeedEntry entry : service.getAnonymousFeed()) {
            remote.add(entry.getId());
            // Take local rows {1, 2}, dirty {3} and a feed of {2, 3, 4}. Then 2 is updated, 3 is
            // skipped, 4 is inserted, and 1 is removed by the loop below.
            if (local.contains(entry.getId()))
                resolver.update(Uri.parse(dirty + "/" + entry.getId()),
                        FeedContentDescriptor.FeedEntry.toContentValues(entry), null, null);
            else if (!deleted.contains(entry.getId()))
                resolver.insert(Uri.parse(dirty + "/"), FeedContentDescriptor.FeedEntry.toContentValues(entry));
        }
        // This loop runs only after the whole feed has been read, because remote is complete only
        // then.
        for (Integer id : local)
            if (!remote.contains(id))
                resolver.delete(Uri.parse(dirty + "/" + id), null, null);
    }

    /**
     * Each row's id is read through populate, and the cursor is closed even if reading fails.
     */
    private static Set<Integer> ids(ContentResolver resolver, Uri uri, String[] projection) {
        Set<Integer> ids = new HashSet<Integer>();
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        try {
            while (cursor.moveToNext())
                ids.add(FeedContentDescriptor.FeedEntry.populate(cursor).getId());
        } finally {
            cursor.close();
        }
        return ids;
    }
}
