/*
 * Robolectric tests drive the feed list and the feed pager against the AppRule test server. They
 * cover the signed-out dealer entries, deleting an entry, reminders created from event entries,
 * and the sync requests made when signed in. Every test runs with the default time zone switched
 * to Europe/Warsaw by inPoland and put back by back, so dates are formatted and compared in one
 * fixed zone. open builds the list and waits for its two entries. adapter, row, text and title
 * read the rendered views back for the assertions.
 */
package pl.jallavan.mobile.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import pl.jallavan.core.feed.EventEntry;
import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.OptionsMenu;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ShadowSyncManager;
import pl.jallavan.mobile.core.model.Reminder;
import pl.jallavan.mobile.persistence.provider.FeedContentDescriptor;
import pl.jallavan.mobile.ui.reminders.EditReminderActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Sync authority that the tests pass to ShadowSyncManager, both to check that a sync was asked
     * for and to run it.
     */
    private static final String FEED = "pl.jallavan.polMotAuto.feed";

    @Rule
    public final AppRule server = new AppRule();

    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void inPoland() {
        // The expected strings such as "14/06/2014 10:00" and "20/06/2014 18:30" are wall-clock
        // times, so the Calendar and SimpleDateFormat calls must all resolve in this one zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
    }

    @After
    public void back() {
        // Without this reset, later tests in the same JVM would inherit the Warsaw default.
        TimeZone.setDefault(zone);
    }

    @Test
    public void signedOutTheListShowsTheDealerFeedNewestFirstAndTheTrashDeletesAnEntry() throws Exception {
        // Row 0 is the event and row 1 is the message, which is the newest-first order named in
        // the test.
        final FeedActivity activity = open();
        final CursorAdapter adapter = adapter(activity);
        View event = row(adapter, 0);
        View message = row(adapter, 1);
        assertEquals("Dni otwarte", text(event, R.id.tv_title));
        assertEquals("Nowy salon w Krakowie", text(message, R.id.tv_title));
        // Only the event row offers the add-event icon, and the test uses that icon on the event
        // row further down.
        assertEquals(View.GONE, message.findViewById(R.id.iv_add_event).getVisibility());

        message.findViewById(R.id.iv_trash).performClick();
        // The trash icon only opens a confirmation dialog, and the positive button performs the
        // delete. The cursor then reloads asynchronously, which is why the count is awaited rather
        // than asserted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> adapter.getCount() == 1);
        // a refresh from the dealer's feed does not bring it back
        activity.onRefresh(activity.pullToRefreshListView);
        // The count is checked only after the refresh's sync has ended, so a re-downloaded entry
        // would already be visible if the refresh had restored it.
        Await.until(() -> !activity.syncUtils.isActive());
        assertEquals(1, adapter.getCount());

        // After the delete, the event is the only row, at position 0. Its icon starts the reminder
        // editor through the intent action checked below.
        row(adapter, 0).findViewById(R.id.iv_add_event).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("pl.jallavan.polMotAuto.reminder.edit.VIEW", intent.getAction());
        // The started intent is handed to a real EditReminderActivity, so the prefilled name and
        // date come from the editor's own reading of the intent.
        View editor = Robolectric.buildActivity(EditReminderActivity.class, intent).setup().get()
                .findViewById(android.R.id.content);
        assertEquals("Dni otwarte", text(editor, R.id.et_name));
        assertEquals("14/06/2014 10:00", text(editor, R.id.tv_when));
    }

    @Test
    public void anEventStoredInTheAfternoonGetsAReminderAtItsOwnHour() throws Exception {
        FeedActivity activity = open();
        // The test waits until no sync is active before inserting, so the expected count of three
        // is the two dealer entries plus this one.
        Await.until(() -> !activity.syncUtils.isActive());
        Calendar afternoon = Calendar.getInstance();
        // The event date carries a time of 15:00, while the entry's own hour and minute are 18:30.
        // The assertion shows that the reminder takes 18:30 and not the time stored inside the
        // date.
        afternoon.set(2014, Calendar.JUNE, 20, 15, 0, 0);
        Date now = new Date();
        EventEntry event = new EventEntry().setTitle("Wieczor").setBody("").setName("Wieczor")
                .setEventDate(afternoon.getTime()).setEventHour(18).setEventMinute(30);
        event.setType(EventEntry.TYPE_EVENT).setId(5).setCreatedAt(now).setUpdatedAt(now);
        // The row goes straight into the feed provider under the URI with the /dirty suffix. The
        // observing list then grows from two rows to three.
        activity.getContentResolver().insert(Uri.parse(FeedContentDescriptor.FeedEntry.CONTENT_URI + "/dirty"),
                FeedContentDescriptor.FeedEntry.toContentValues(event));
        Await.until(() -> adapter(activity).getCount() == 3);
        // The new entry shows at row 0, and its add-event icon starts an activity whose REMINDER
        // extra is read back.
        row(adapter(activity), 0).findViewById(R.id.iv_add_event).performClick();
        Reminder reminder = (Reminder) shadowOf(activity).getNextStartedActivity()
                .getSerializableExtra("pl.jallavan.polMotAuto.extra.REMINDER");
        // getWhen returns a Calendar. Its instant is formatted in the Warsaw default zone.
        assertEquals("20/06/2014 18:30", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(reminder.getWhen().getTime()));
    }

    @Test
    public void signedInOpeningAndPullingAskForTheFeedSync() throws Exception {
        // signIn returns the Account that performSync needs below.
        Account account = server.signIn("jan@example.com", "secret1");
        // Nothing is requested before the activity exists, so the wait that follows shows that
        // opening the list asks for the sync.
        assertFalse(ShadowSyncManager.isRequested(FEED));
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        Await.until(() -> ShadowSyncManager.isRequested(FEED));
        // Running the sync for this account fills the feed from the server. The list then has two
        // entries, with "Witamy w aplikacji" first.
        ShadowSyncManager.performSync(account, FEED);
        final CursorAdapter adapter = adapter(activity);
        Await.until(() -> adapter.getCount() == 2);
        assertEquals("Witamy w aplikacji", text(row(adapter, 0), R.id.tv_title));

        activity.onRefresh(activity.pullToRefreshListView);
        Await.until(() -> ShadowSyncManager.isRequested(FEED));
    }

    @Test
    public void tappingAnEntryOpensThePagerOnItWhoseMenuAddsTheEventOrDeletes() throws Exception {
        FeedActivity list = open();
        ListView listView = list.pullToRefreshListView.getRefreshableView();
        // ListView positions count the header views, so the adapter's second entry (index 1) sits
        // at the header count plus one.
        int position = listView.getHeaderViewsCount() + 1;
        listView.performItemClick(null, position, listView.getItemIdAtPosition(position));

        final FeedPagerActivity pager = Robolectric
                .buildActivity(FeedPagerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Await.until(() -> pager.adapter.getCount() == 2);
        assertEquals(1, pager.viewPager.getCurrentItem());
        assertEquals("Nowy salon w Krakowie", title(pager));
        // As on the list rows, the add-event item is hidden for the message entry and shown for
        // the event on page 0.
        assertFalse(OptionsMenu.of(pager).findItem(R.id.m_add_event).isVisible());

        pager.viewPager.setCurrentItem(0);
        assertEquals("Dni otwarte", title(pager));
        assertTrue(OptionsMenu.of(pager).findItem(R.id.m_add_event).isVisible());
        OptionsMenu.click(pager, R.id.m_add_event);
        Intent intent = shadowOf(pager).getNextStartedActivity();
        // The add-event item starts an activity with a Reminder named after the event.
        assertEquals("Dni otwarte", ((Reminder) intent.getSerializableExtra("pl.jallavan.polMotAuto.extra.REMINDER")).getName());

        // Deleting on page 0 removes the event. The pager drops to one page, which shows the
        // message.
        OptionsMenu.click(pager, R.id.m_delete);
        Await.until(() -> pager.adapter.getCount() == 1);
        assertEquals("Nowy salon w Krakowie", title(pager));
    }

    /** The list, signed out, once the dealer's two entries show. */
    private static FeedActivity open() throws Exception {
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        Await.until(() -> adapter(activity).getCount() == 2);
        return activity;
    }

    private static CursorAdapter adapter(FeedActivity activity) {
        // The list has header views, so ListView wraps the real adapter in a
        // HeaderViewListAdapter. The feed rows live in the wrapped CursorAdapter.
        return (CursorAdapter) ((HeaderViewListAdapter) activity.pullToRefreshListView.getRefreshableView()
                .getAdapter()).getWrappedAdapter();
    }

    private static View row(CursorAdapter adapter, int position) {
        // A null convertView makes the adapter build a fresh row view for the position, and no
        // parent is needed.
        return adapter.getView(position, null, null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String title(FeedPagerActivity pager) {
        // instantiateItem is asked for the page at the current position, and the result is cast to
        // FeedEntryFragment to read its title view.
        Object page = pager.adapter.instantiateItem(pager.viewPager, pager.viewPager.getCurrentItem());
        return ((FeedEntryFragment) page).titleText.getText().toString();
    }
}
