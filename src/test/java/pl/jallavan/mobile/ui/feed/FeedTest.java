package pl.jallavan.mobile.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.jallavan.mobile.AppRule;
import pl.jallavan.mobile.Await;
import pl.jallavan.mobile.OptionsMenu;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.ShadowSyncManager;
import pl.jallavan.mobile.core.model.Reminder;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private static final String FEED = "pl.jallavan.polMotAuto.feed";

    @Rule
    public final AppRule server = new AppRule();

    @Test
    public void signedOutTheListShowsTheDealerFeedNewestFirstAndTheTrashDeletesAnEntry() throws Exception {
        final FeedActivity activity = open(2);
        final CursorAdapter adapter = adapter(activity);
        View event = row(adapter, 0);
        View message = row(adapter, 1);
        assertEquals("Dni otwarte", text(event, R.id.tv_title));
        assertEquals("Nowy salon w Krakowie", text(message, R.id.tv_title));
        assertEquals(View.GONE, message.findViewById(R.id.iv_add_event).getVisibility());

        message.findViewById(R.id.iv_trash).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> adapter.getCount() == 1);
        // a refresh from the dealer's feed does not bring it back
        activity.onRefresh(activity.pullToRefreshListView);
        Await.until(() -> !activity.syncUtils.isActive());
        assertEquals(1, adapter.getCount());

        row(adapter, 0).findViewById(R.id.iv_add_event).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("pl.jallavan.polMotAuto.reminder.edit.VIEW", intent.getAction());
        assertEquals("Dni otwarte", reminder(intent).getName());
    }

    @Test
    public void signedInOpeningAndPullingAskForTheFeedSync() throws Exception {
        Account account = server.signIn("jan@example.com", "secret1");
        assertFalse(ShadowSyncManager.isRequested(FEED));
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        Await.until(() -> ShadowSyncManager.isRequested(FEED));
        ShadowSyncManager.performSync(account, FEED);
        final CursorAdapter adapter = adapter(activity);
        Await.until(() -> adapter.getCount() == 2);
        assertEquals("Witamy w aplikacji", text(row(adapter, 0), R.id.tv_title));

        activity.onRefresh(activity.pullToRefreshListView);
        Await.until(() -> ShadowSyncManager.isRequested(FEED));
    }

    @Test
    public void tappingAnEntryOpensThePagerOnItWhoseMenuAddsTheEventOrDeletes() throws Exception {
        FeedActivity list = open(2);
        ListView listView = list.pullToRefreshListView.getRefreshableView();
        int position = listView.getHeaderViewsCount() + 1;
        listView.performItemClick(null, position, listView.getItemIdAtPosition(position));

        final FeedPagerActivity pager = Robolectric
                .buildActivity(FeedPagerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Await.until(() -> pager.adapter.getCount() == 2);
        assertEquals(1, pager.viewPager.getCurrentItem());
        assertEquals("Nowy salon w Krakowie", page(pager).titleText.getText().toString());
        assertFalse(OptionsMenu.of(pager).findItem(R.id.m_add_event).isVisible());

        pager.viewPager.setCurrentItem(0);
        assertEquals("Dni otwarte", page(pager).titleText.getText().toString());
        assertTrue(OptionsMenu.of(pager).findItem(R.id.m_add_event).isVisible());
        OptionsMenu.click(pager, R.id.m_add_event);
        assertEquals("Dni otwarte", reminder(shadowOf(pager).getNextStartedActivity()).getName());

        OptionsMenu.click(pager, R.id.m_delete);
        Await.until(() -> pager.adapter.getCount() == 1);
        assertEquals("Nowy salon w Krakowie", page(pager).titleText.getText().toString());
    }

    private static FeedActivity open(final int entries) throws Exception {
        FeedActivity activity = Robolectric.buildActivity(FeedActivity.class).setup().get();
        final CursorAdapter adapter = adapter(activity);
        Await.until(() -> adapter.getCount() == entries);
        return activity;
    }

    private static CursorAdapter adapter(FeedActivity activity) {
        return (CursorAdapter) ((HeaderViewListAdapter) activity.pullToRefreshListView.getRefreshableView()
                .getAdapter()).getWrappedAdapter();
    }

    private static View row(CursorAdapter adapter, int position) {
        return adapter.getView(position, null, null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static FeedEntryFragment page(FeedPagerActivity pager) {
        return (FeedEntryFragment) pager.adapter.instantiateItem(pager.viewPager, pager.viewPager.getCurrentItem());
    }

    private static Reminder reminder(Intent intent) {
        return (Reminder) intent.getSerializableExtra("pl.jallavan.polMotAuto.extra.REMINDER");
    }
}
