/*
 * Binds feed rows from a cursor to list items. Each row becomes a MessageEntry or EventEntry
 * through FeedContentDescriptor.FeedEntry.populate, and bindView fills the title, a body without
 * line breaks and a relative update time. Event rows also show a button that opens the reminder
 * editor, prefilled with the event's name and date/time. Each row's trash button asks for
 * confirmation and then deletes that row through the content resolver. newView stores a ViewHolder
 * as the view's tag, and bindView depends on it.
 */
package pl.jallavan.mobile.ui.feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.kevinsawicki.wishlist.ViewUtils;

import java.util.Calendar;

import pl.jallavan.core.feed.EventEntry;
import pl.jallavan.core.feed.FeedEntry;
import pl.jallavan.core.feed.MessageEntry;
import pl.jallavan.mobile.R;
import pl.jallavan.mobile.core.model.Reminder;
import pl.jallavan.mobile.persistence.provider.FeedContentDescriptor;
import pl.jallavan.mobile.ui.LightAlertDialog;
import pl.jallavan.mobile.ui.reminders.EditReminderActivity;
import pl.jallavan.mobile.util.TimeUtils;

public class FeedAdapter extends CursorAdapter {

    /**
     * Created once from the adapter's context and reused for every row.
     */
    LayoutInflater inflater;

    public FeedAdapter(Context context, Cursor c) {
        super(context, c);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup viewGroup) {
        // attachToRoot is false because the list view adds the row itself.
        View v = inflater.inflate(R.layout.feed_entry_item, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) v.findViewById(R.id.tv_title);
        holder.body = (TextView) v.findViewById(R.id.tv_extract);
        holder.updatedAt = (TextView) v.findViewById(R.id.tv_updated_at);
        holder.trash = (ImageView) v.findViewById(R.id.iv_trash);
        holder.addReminder = (ImageView) v.findViewById(R.id.iv_add_event);
        // bindView reads this tag back, so every row it binds must come from newView.
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Builds the entry from the cursor's current row; its type decides which branch below
        // runs.
        final FeedEntry feedEntry = FeedContentDescriptor.FeedEntry.populate(cursor);

        if (feedEntry instanceof MessageEntry) {
            MessageEntry entry = (MessageEntry) feedEntry;
            holder.title.setText(entry.getTitle());
            String body = entry.getBody();
            // Both line-break characters are removed, so "a\r\nb" shows as "ab" in the one-line
            // extract.
            body = body.replace("\n", "");
            body = body.replace("\r", "");
            holder.body.setText(body);
            // Recycled rows may still show the reminder button of an event
            ViewUtils.setGone(holder.addReminder, true);

        } else if (feedEntry instanceof EventEntry) {
            final EventEntry entry = (EventEntry) feedEntry;
            holder.title.setText(entry.getTitle());
            String body = entry.getBody();
            body = body.replace("\n", "");
            body = body.replace("\r", "");
            holder.body.setText(body);

            ViewUtils.setGone(holder.addReminder, false);
            // The listener is set again on every bind so that it refers to this row's entry and
            // not to a recycled one.
            holder.addReminder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts from the event date in the default time zone, then sets the hour and
                    // minute. For an event date at midnight with hour 14 and minute 30 the
                    // reminder falls at 14:30 that day; seconds and milliseconds keep the date's
                    // values.
                    Calendar date = Calendar.getInstance();
                    date.setTimeInMillis(entry.getEventDate().getTime());
                    date.set(Calendar.HOUR_OF_DAY, entry.getEventHour());
                    date.set(Calendar.MINUTE, entry.getEventMinute());
                    Reminder reminder = new Reminder();
                    reminder.setName(entry.getName());
                    reminder.setWhen(date);
                    context.startActivity(EditReminderActivity.createIntent(reminder));
                }
            });
        }

        // Runs for every entry type.
        holder.updatedAt.setText(TimeUtils.getRelativeTime(context.getResources(), feedEntry.getUpdatedAt()));

        // Reassigned on each bind, so the dialog deletes the entry bound last to this view.
        holder.trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog dialog = LightAlertDialog.create(context);
                dialog.setTitle(context.getString(R.string.confirmation));
                dialog.setMessage(context.getString(R.string.delete_message_question));
                // Not cancelable, so only the two buttons close the dialog.
                dialog.setCancelable(false);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row URI is the table URI plus "/" and the entry id, for example id
                        // 42 gives CONTENT_URI + "/42".
                        Uri uri = Uri.parse(FeedContentDescriptor.FeedEntry.CONTENT_URI + "/" + feedEntry.getId());
                        context.getContentResolver().delete(uri, null, null);
                        dialog.dismiss();
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Keeps a row's subviews so bindView skips findViewById on recycled rows.
     */
    private static class ViewHolder {
        TextView title;
        TextView body;
        TextView updatedAt;
        ImageView trash;
        ImageView addReminder;
    }
}
