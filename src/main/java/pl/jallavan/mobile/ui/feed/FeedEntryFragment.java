/*
 * Shows one feed entry received as a serialized argument: its title, full body and relative update
 * time. The options menu can open the reminder editor for an event, prefilled with its name and
 * date/time, or delete the entry through the content resolver. The entry is read in onCreate,
 * before the menu or views need it, and the views are filled in onActivityCreated, after
 * onCreateView has inflated them.
 */
package pl.jallavan.mobile.ui.feed;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

import butterknife.InjectView;
import pl.jallavan.core.feed.EventEntry;
import pl.jallavan.core.feed.FeedEntry;
import pl.jallavan.core.feed.MessageEntry;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.core.model.Reminder;
import pl.jallavan.mobile.persistence.provider.FeedContentDescriptor;
import pl.jallavan.mobile.ui.AutoplusFragment;
import pl.jallavan.mobile.ui.reminders.EditReminderActivity;
import pl.jallavan.mobile.util.TimeUtils;

public class FeedEntryFragment extends AutoplusFragment {

    /**
     * Set by the generated view injector from these ids once the layout is inflated.
     */
    @InjectView(R.id.tv_title)
    protected pl.jallavan.mobile.widget.TextView titleText;
    @InjectView(R.id.tv_body)
    protected TextView bodyText;
    @InjectView(R.id.tv_updated_at)
    protected TextView updateAtText;
    FeedEntry feedEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle that holds the entry under this
        // key; otherwise feedEntry is null and later uses fail.
        feedEntry = (FeedEntry) getArguments().getSerializable("pl.jallavan.polMotAuto.extra.FEED_ENTRY");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflate(inflater, R.layout.feed_entry_fragment, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Unlike the list rows, the body here keeps its line breaks.
        if (feedEntry instanceof MessageEntry) {
            titleText.setText(((MessageEntry) feedEntry).getTitle());
            bodyText.setText(((MessageEntry) feedEntry).getBody());
        } else if (feedEntry instanceof EventEntry) {
            titleText.setText(((EventEntry) feedEntry).getTitle());
            bodyText.setText(((EventEntry) feedEntry).getBody());
        }
        updateAtText.setText(TimeUtils.getRelativeTime(getResources(), feedEntry.getUpdatedAt()));
    }

    @Override
    public void onCreateOptionsMenu(final Menu options, final MenuInflater inflater) {
        super.onCreateOptionsMenu(options, inflater);

        inflater.inflate(R.menu.feed_entry, options);
        // Adding an event is offered only for events.
        if (!(feedEntry instanceof EventEntry)) {
            options.findItem(R.id.m_add_event).setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.m_add_event:
                // Checked again so that a stray selection on a non-event does nothing and is still
                // reported as handled.
                if (feedEntry instanceof EventEntry) {
                    EventEntry entry = (EventEntry) feedEntry;
                    // Same date/time derivation as the list row: event date first, then hour and
                    // minute from the entry.
                    Calendar date = Calendar.getInstance();
                    date.setTimeInMillis(entry.getEventDate().getTime());
                    date.set(Calendar.HOUR_OF_DAY, entry.getEventHour());
                    date.set(Calendar.MINUTE, entry.getEventMinute());
                    Reminder reminder = new Reminder();
                    reminder.setName(entry.getName());
                    reminder.setWhen(date);
                    startActivity(EditReminderActivity.createIntent(reminder));
                }
                return true;
            case R.id.m_delete:
                // Builds the same id-suffixed row URI as the list's trash button.
                Uri uri = Uri.parse(FeedContentDescriptor.FeedEntry.CONTENT_URI + "/" + feedEntry.getId());
                getActivity().getContentResolver().delete(uri, null, null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
