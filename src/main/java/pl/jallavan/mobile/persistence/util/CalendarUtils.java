/*
 * Mirrors reminders into the device calendar through the CalendarContract provider. createEvent
 * picks the calendar with the lowest id, inserts an event built by eventValues and returns its id.
 * updateEvent rewrites that event from the same reminder values, and deleteEvent removes it. Both
 * writers then call setAlarm, which drops every alert row of the event and inserts at most one new
 * alert, so alerts do not pile up across updates.
 */
package pl.jallavan.mobile.persistence.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

import pl.jallavan.mobile.core.model.Reminder;

/**
 * Keeps each reminder's event in the device calendar. The values are a reminder row's: name,
 * when_ (epoch ms), repetition_type and repetition_interval, reminder_type and _event_id.
 */
public class CalendarUtils {

    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000) is the length of a one-time event;
     * repeating events get the same hour as the duration PT1H.
     */
    private static final long EVENT_LENGTH = 60 * 60 * 1000L;

    private CalendarUtils() {
    }

    /**
     * Adds the reminder's event to the first calendar on the device; its id, or -1 when the
     * device has no calendar.
     */
    public static long createEvent(final Context context, final ContentValues values) {
        final ContentResolver resolver = context.getContentResolver();
        final long calendarId = firstCalendar(resolver);
        // -1 stands both for a device with no calendar and, further down, for an insert the
        // provider refuses.
        if (calendarId < 0)
            return -1;
        final ContentValues event = eventValues(values);
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        // The provider needs a time zone on every inserted event, and the device's default zone is
        // used.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        final Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (uri == null)
            return -1;
        final long eventId = ContentUris.parseId(uri);
        setAlarm(resolver, eventId, values);
        return eventId;
    }

    /**
     * Writes the values present to the event named by _event_id; nothing without one.
     */
    public static int updateEvent(final Context context, final ContentValues values) {
        final Long eventId = values.getAsLong("_event_id");
        // when_ is required because eventValues unboxes it into a long, which would throw on a
        // missing key. Without it, or without a valid event id, nothing is written and 0 rows are
        // reported.
        if (eventId == null || eventId < 0 || !values.containsKey("when_"))
            return 0;
        final ContentResolver resolver = context.getContentResolver();
        final int rows = resolver.update(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
                eventValues(values), null, null);
        setAlarm(resolver, eventId, values);
        return rows;
    }

    /**
     * eventId is unboxed into a long for the URI, so it must not be null. The result is the number
     * of rows deleted.
     */
    public static int deleteEvent(final Context context, final Long eventId) {
        return context.getContentResolver().delete(
                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
    }

    private static long firstCalendar(final ContentResolver resolver) {
        // The rows are sorted by _ID, so the first row is the calendar with the lowest id. A null
        // cursor or an empty result gives -1.
        final Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[] { CalendarContract.Calendars._ID }, null, null, CalendarContract.Calendars._ID);
        if (cursor == null)
            return -1;
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /**
     * Title and start; a repeating event gets a rule and a duration, a single one its end.
     */
    private static ContentValues eventValues(final ContentValues values) {
        final ContentValues event = new ContentValues();
        final long start = values.getAsLong("when_");
        event.put(CalendarContract.Events.TITLE, values.getAsString("name"));
        event.put(CalendarContract.Events.DTSTART, start);
        final Reminder.RepetitionType repetition = Reminder.RepetitionType.byValue(values.getAsString("repetition_type"));
        if (repetition == Reminder.RepetitionType.ONE_TIME_EVENT) {
            // A one-time event at when_ = 1000 ends at 1000 + 3,600,000 = 3,601,000. RRULE and
            // DURATION are written as null, so an event turned from repeating into one-time loses
            // its old rule on update.
            event.put(CalendarContract.Events.DTEND, start + EVENT_LENGTH);
            event.putNull(CalendarContract.Events.RRULE);
            event.putNull(CalendarContract.Events.DURATION);
        } else {
            final Integer interval = values.getAsInteger("repetition_interval");
            // The enum constant's name is used verbatim as the frequency, and a missing interval
            // counts as 1: an interval of 2 yields FREQ=<name>;INTERVAL=2. DTEND is nulled because
            // a repeating event is given a duration instead.
            event.put(CalendarContract.Events.RRULE, "FREQ=" + repetition.name() + ";INTERVAL="
                    + (interval != null ? interval : 1));
            event.put(CalendarContract.Events.DURATION, "PT1H");
            event.putNull(CalendarContract.Events.DTEND);
        }
        // HAS_ALARM is 1 for every reminder type except NONE, which matches whether setAlarm
        // inserts an alert.
        final boolean alarm = Reminder.ReminderType.byValue(values.getAsString("reminder_type")) != Reminder.ReminderType.NONE;
        event.put(CalendarContract.Events.HAS_ALARM, alarm ? 1 : 0);
        return event;
    }

    /**
     * Replaces the event's alert with the one the reminder type names, if any.
     */
    private static void setAlarm(final ContentResolver resolver, final long eventId, final ContentValues values) {
        // Existing alerts are removed first. After an update to NONE the event has no alerts, and
        // after any other type it has the single alert inserted below.
        resolver.delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + " = ?",
                new String[] { String.valueOf(eventId) });
        final Reminder.ReminderType type = Reminder.ReminderType.byValue(values.getAsString("reminder_type"));
        if (type == Reminder.ReminderType.NONE)
            return;
        final ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // The reminder type's integer is stored as the number of minutes before the start at which
        // the alert fires.
        reminder.put(CalendarContract.Reminders.MINUTES, type.toInt());
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }
}
