/*
 * Checks the feed sync through ShadowSyncManager.performSync against the rule's server, reading
 * the phone's copy back from the feed content provider. A signed-in account is set up before each
 * test. The tests cover four things: mirroring the server's entries, what the next pass does with
 * local deletions, inserts and edits, an unreachable server counting an I/O error, and the closing
 * of the cursors a pass opens.
 */
package pl.jallavan.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.jallavan.core.client.AutoplusClient;
import pl.jallavan.core.feed.EventEntry;
import pl.jallavan.core.feed.FeedEntry;
import pl.jallavan.core.feed.MessageEntry;
import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.ShadowSyncManager;
import pl.jallavan.mobile.persistence.provider.FeedContentDescriptor;
import pl.jallavan.mobile.persistence.provider.FeedContentProvider;

@RunWith(RobolectricTestRunner.class)
public class SyncFeedTest {

    /**
     * Authority of the feed provider: the account type followed by .feed.
     */
    private static final String FEED = "pl.jallavan.polMotAuto.feed";
    private static final Uri URI = FeedContentDescriptor.FeedEntry.CONTENT_URI;

    @Rule
    public final AppRule server = new AppRule();

    private Account account;
    private ContentResolver resolver;

    @Before
    public void signIn() throws Exception {
        account = server.signIn("jan@example.com", "secret1");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void theSyncMirrorsTheCustomerFeed() {
        JsonObject event = new JsonParser().parse("{type: 'reminder', title: 'Przeglad okresowy', body: '-',"
                + " name: 'Przeglad', event_date: '2014-07-01T00:00:00+0200', event_hour: 9, event_minute: 15}")
                .getAsJsonObject();
        // The server returns the stored entry with the id it assigned, which is read here to find
        // the row after the sync.
        int id = server.get().addFeedEntry("jan@example.com", event).get("id").getAsInt();

        assertEquals(0, ShadowSyncManager.performSync(account, FEED).stats.numIoExceptions);
        Map<Integer, FeedEntry> feed = feed(URI);
        // Besides the added entry, the server's feed for this customer holds entries 3 and 4, so
        // the mirror must hold exactly those three ids.
        assertEquals(ids(3, 4, id), feed.keySet());
        assertEquals("Witamy w aplikacji", ((MessageEntry) feed.get(3)).getTitle());
        EventEntry added = (EventEntry) feed.get(id);
        assertEquals("Przeglad", added.getName());
        assertEquals(9, added.getEventHour());
        assertEquals(15, added.getEventMinute());
    }

    @Test
    public void anEntryDeletedOnThePhoneStaysDeletedOneTheServerDroppedGoesAndChangedOnesAreRewritten() {
        ShadowSyncManager.performSync(account, FEED);
        // Deleting entry 3 on the phone leaves it in the dirty view, where the last assertion
        // still finds it after the next pass.
        resolver.delete(Uri.parse(URI + "/3"), null, null);
        ContentValues values = new ContentValues();
        values.put("_id", 99);
        values.put("type", "message");
        // Entry 99 exists only on the phone; after the next pass it is in neither the feed nor the
        // dirty view.
        resolver.insert(Uri.parse(URI + "/dirty"), values);
        values.clear();
        values.put("title", "Zmieniony tytul");
        // A local title change to entry 4, which the pass overwrites with the server's title.
        resolver.update(Uri.parse(URI + "/dirty/4"), values, null, null);

        ShadowSyncManager.performSync(account, FEED);
        Map<Integer, FeedEntry> feed = feed(URI);
        assertEquals(ids(4), feed.keySet());
        assertEquals("Wymiana opon", ((EventEntry) feed.get(4)).getTitle());
        assertEquals(ids(3), feed(Uri.parse(URI + "/dirty")).keySet());
    }

    @Test
    public void anUnreachableServerCountsAnIoErrorAndLeavesTheFeedAsItWas() {
        ShadowSyncManager.performSync(account, FEED);
        // Port 1 on the loopback address refuses the connection, so the second pass fails.
        System.setProperty(AutoplusClient.PROPERTY_URL, "http://127.0.0.1:1");
        assertEquals(1, ShadowSyncManager.performSync(account, FEED).stats.numIoExceptions);
        // The failed pass keeps the rows written by the first one.
        assertEquals(ids(3, 4), feed(URI).keySet());
    }

    /** The feed's provider, keeping the cursors it hands out. */
    public static class Cursors extends FeedContentProvider {
        final List<Cursor> handedOut = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Records every cursor before returning it, so the test can later check that each one
            // was closed.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            handedOut.add(cursor);
            return cursor;
        }
    }

    @Test
    public void aSyncPassClosesTheCursorsItReads() {
        // Registers this subclass under the feed authority, so the sync's queries go through it.
        Cursors provider = Robolectric.buildContentProvider(Cursors.class).create(FEED).get();
        ShadowSyncManager.performSync(account, FEED);
        // One pass opens two cursors on the provider.
        assertEquals(2, provider.handedOut.size());
        for (Cursor cursor : provider.handedOut)
            assertTrue(cursor.isClosed());
    }

    private static Set<Integer> ids(Integer... ids) {
        return new HashSet<Integer>(Arrays.asList(ids));
    }

    private Map<Integer, FeedEntry> feed(Uri uri) {
        Map<Integer, FeedEntry> entries = new HashMap<Integer, FeedEntry>();
        // The dirty projection is used for both the main URI and the dirty URI.
        Cursor cursor = resolver.query(uri, FeedContentDescriptor.FeedEntry.projection_dirty, null, null, null);
        while (cursor.moveToNext()) {
            FeedEntry entry = FeedContentDescriptor.FeedEntry.populate(cursor);
            // Keyed by entry id, so a duplicate id keeps the last row read.
            entries.put(entry.getId(), entry);
        }
        cursor.close();
        return entries;
    }
}
