/*
 * Fills each reminder row of a list from a database cursor: bindView turns the current cursor row
 * into a Reminder, then writes its name, date, time and repetition label into the row's text
 * views. Row views are looked up once and cached in a ViewHolder kept as the view's tag. The two
 * date formats are built once in the constructor from string resources and reused for every row.
 */
package pl.jallavan.mobile.ui.reminders;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import pl.jallavan.mobile.R;
import pl.jallavan.mobile.core.model.Reminder;
import pl.jallavan.mobile.persistence.provider.UserDataContentDescriptor;

public class ReminderAdapter extends ResourceCursorAdapter {

   /**
    * Built once per adapter from localized pattern strings, so every bound row shares them.
    */
   private SimpleDateFormat dateFormatEventDate;
   private SimpleDateFormat dateFormatEventTime;
   // CHECKSTYLE:OFF

   public ReminderAdapter(Context context, int layout) {
        // No cursor is given here, so rows appear only after a cursor is swapped in later.
        super(context, layout, null);
        dateFormatEventDate = new SimpleDateFormat(context.getString(R.string.short_date_format));
        dateFormatEventTime = new SimpleDateFormat(context.getString(R.string.time_format));
    }

   @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = null;
        Reminder reminder = UserDataContentDescriptor.Reminder.populate(cursor);
        Object tag = view.getTag();
        // The instanceof check also covers a tag that is null or of another type; in both cases a
        // new holder is built below.
        if (tag instanceof ViewHolder) {
            viewHolder = (ViewHolder) view.getTag();
        }
        if (viewHolder == null) {
            // The holder is created and its views found only the first time this row view is
            // bound; a recycled view reuses it.
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.title = (TextView)view.findViewById(R.id.tv_title);
            viewHolder.date = (TextView)view.findViewById(R.id.tv_date);
            viewHolder.time = (TextView)view.findViewById(R.id.tv_time);
            viewHolder.repeat = (TextView)view.findViewById(R.id.tv_repeat);
        }


        String titleString = reminder.getName();
        if (titleString != null && titleString.length() == 0) {
            titleString = "";
            }

        viewHolder.title.setText(titleString);

        // Without a reminder time both labels are blanked, so a recycled row never keeps the
        // previous reminder's date or time.
        if (reminder.getWhen() != null) {
            viewHolder.date.setText(dateFormatEventDate.format(reminder.getWhen().getTime()));
            viewHolder.time.setText(dateFormatEventTime.format(reminder.getWhen().getTime()));
            } else {
            viewHolder.date.setText("");
            viewHolder.time.setText("");
            }

        // The repeat label shows a string only when the reminder has a repetition type and that
        // type yields one; otherwise it is cleared.
        if (reminder.getRepetitionType() != null && Reminder.getRepetitionString(context.getResources(), reminder.getRepetitionType(), reminder.getRepetitionInterval()) != null) {
            viewHolder.repeat.setText(Reminder.getRepetitionString(context.getResources(), reminder.getRepetitionType(), reminder.getRepetitionInterval()));
        } else {
            viewHolder.repeat.setText("");
        }

    // CHECKSTYLE:ON
    }

    private class ViewHolder {
        //CHECKSTYLE:OFF
        public TextView title;
        public TextView date;
        public TextView time;
        public TextView repeat;
        //CHECKSTYLE:ON
    }

}
