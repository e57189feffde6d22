/*
 * Converts between rows of the feed table and the core feed entry objects, and defines the URIs
 * and column names that FeedContentProvider serves. The matcher gives codes 10 and 11 for the feed
 * collection and for one row by numeric id, and codes 20 and 21 for the same shapes under
 * feed/dirty. populate reads the cursor's current row into a message, reminder or plain entry
 * based on the type column, and toContentValues does the reverse. The State enum holds the integer
 * values the provider writes to and filters on in the _state column.
 */
package pl.jallavan.mobile.persistence.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.Date;

import pl.jallavan.core.feed.EventEntry;
import pl.jallavan.core.feed.MessageEntry;

/**
 * Feed content provider descriptor.
 */
public class FeedContentDescriptor {

    /**
     * Built once when the class loads. The provider's switch statements use the codes literally
     * (10, 11, 20, 21), so a change here must be matched there.
     */
    public static final UriMatcher URI_MATCHER = buildUriMatcher();

    /**
     * Its authority must equal the one passed to addURI below, or CONTENT_URI would build URIs
     * that the matcher rejects.
     */
    private static final Uri BASE_URI = Uri.parse("content://pl.jallavan.polMotAuto.feed");

    private FeedContentDescriptor() {
    }

    /**
     * A '#' segment matches digits only, so "feed/abc" or "feed/dirty/abc" gets
     * UriMatcher.NO_MATCH (-1) and falls into each provider method's default branch.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("pl.jallavan.polMotAuto.feed", "feed/dirty", 20);
        matcher.addURI("pl.jallavan.polMotAuto.feed", "feed/dirty/#", 21);
        matcher.addURI("pl.jallavan.polMotAuto.feed", "feed", 10);
        matcher.addURI("pl.jallavan.polMotAuto.feed", "feed/#", 11);
        return matcher;
    }

    public static class FeedEntry {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("feed").build();

        /**
         * The projection for normal reads, which leaves out _STATE. projection_dirty adds _STATE
         * so callers reading dirty rows can tell a DELETE mark (3) from other states.
         */
        public static final String[] projection = {
                Cols._ID,
                Cols.TYPE,
                Cols.TITLE,
                Cols.BODY,
                Cols.NAME,
                Cols.EVENT_DATE,
                Cols.EVENT_HOUR,
                Cols.EVENT_MINUTE,
                Cols.CREATED_AT,
                Cols.UPDATED_AT
        };

        public static final String[] projection_dirty = {
                Cols._ID,
                Cols._STATE,
                Cols.TYPE,
                Cols.TITLE,
                Cols.BODY,
                Cols.NAME,
                Cols.EVENT_DATE,
                Cols.EVENT_HOUR,
                Cols.EVENT_MINUTE,
                Cols.CREATED_AT,
                Cols.UPDATED_AT
        };

        /**
         * Reads only the cursor's current row and never moves it, so the caller must position it
         * first. The cursor must hold every column that is read, for example by querying with
         * projection. A "message" type yields a MessageEntry with title and body. A "reminder"
         * type yields an EventEntry that also carries the name, date, hour and minute. Any other
         * type, null included, keeps a plain FeedEntry with only id and timestamps. A null cursor
         * returns an empty FeedEntry.
         */
        public static pl.jallavan.core.feed.FeedEntry populate(Cursor cursor) {
            pl.jallavan.core.feed.FeedEntry feedEntry = new pl.jallavan.core.feed.FeedEntry();

            if (cursor != null) {
                String type = cursor.getString(cursor.getColumnIndex(Cols.TYPE));
                if ("message".equals(type)) {
                    MessageEntry messageEntry = new MessageEntry();
                    messageEntry.setTitle(cursor.getString(cursor.getColumnIndex(Cols.TITLE)));
                    messageEntry.setBody(cursor.getString(cursor.getColumnIndex(Cols.BODY)));
                    feedEntry = messageEntry;
                } else if ("reminder".equals(type)) {
                    EventEntry eventEntry = new EventEntry();
                    eventEntry.setTitle(cursor.getString(cursor.getColumnIndex(Cols.TITLE)));
                    eventEntry.setBody(cursor.getString(cursor.getColumnIndex(Cols.BODY)));
                    eventEntry.setName(cursor.getString(cursor.getColumnIndex(Cols.NAME)));
                    Date eventDate = new Date();
                    // event_date holds epoch milliseconds, the same form toContentValues writes
                    // with getTime().
                    eventDate.setTime(cursor.getLong(cursor.getColumnIndex(Cols.EVENT_DATE)));
                    eventEntry.setEventDate(eventDate);
                    eventEntry.setEventHour(cursor.getInt(cursor.getColumnIndex(Cols.EVENT_HOUR)));
                    eventEntry.setEventMinute(cursor.getInt(cursor.getColumnIndex(Cols.EVENT_MINUTE)));
                    feedEntry = eventEntry;
                }
                // The shared fields are set after the subtype is chosen, so they land on the
                // object that is returned.
                feedEntry.setId(cursor.getInt(cursor.getColumnIndex(Cols._ID)));
                Date createdAt = new Date();
                createdAt.setTime(cursor.getLong(cursor.getColumnIndex(Cols.CREATED_AT)));
                feedEntry.setCreatedAt(createdAt);
                Date updatedAt = new Date();
                updatedAt.setTime(cursor.getLong(cursor.getColumnIndex(Cols.UPDATED_AT)));
                feedEntry.setUpdatedAt(updatedAt);
            }

            return feedEntry;
        }

        /**
         * Writes _id as well, so an inserted row keeps the entry's id. _state is not set here,
         * because the provider's insert adds it. The casts assume getType() agrees with the
         * runtime class: a "reminder" that is not an EventEntry throws ClassCastException.
         * getCreatedAt(), getUpdatedAt() and, for reminders, getEventDate() must be non-null,
         * since getTime() is called on them.
         */
        public static ContentValues toContentValues(pl.jallavan.core.feed.FeedEntry event) {
            ContentValues values = new ContentValues();

            values.put(Cols._ID, event.getId());
            values.put(Cols.TYPE, event.getType());
            values.put(Cols.CREATED_AT, event.getCreatedAt().getTime());
            values.put(Cols.UPDATED_AT, event.getUpdatedAt().getTime());

            if("message".equals(event.getType())){
                MessageEntry messageEntry = (MessageEntry) event;
                values.put(Cols.TITLE, messageEntry.getTitle());
                values.put(Cols.BODY, messageEntry.getBody());
            } else if("reminder".equals(event.getType())){
                EventEntry eventEntry = (EventEntry) event;
                values.put(Cols.TITLE, eventEntry.getTitle());
                values.put(Cols.BODY, eventEntry.getBody());
                values.put(Cols.NAME, eventEntry.getName());
                values.put(Cols.EVENT_DATE, eventEntry.getEventDate().getTime());
                values.put(Cols.EVENT_HOUR, eventEntry.getEventHour());
                values.put(Cols.EVENT_MINUTE, eventEntry.getEventMinute());
            }

            return values;
        }

        public static class Cols {

            public static final String _ID = "_id";

            public static final String _STATE = "_state";

            public static final String TYPE = "type";

            public static final String TITLE = "title";

            public static final String BODY = "body";

            public static final String NAME = "name";

            public static final String EVENT_DATE = "event_date";

            public static final String EVENT_HOUR = "event_hour";

            public static final String EVENT_MINUTE = "event_minute";

            public static final String CREATED_AT = "created_at";

            public static final String UPDATED_AT = "updated_at";
        }

        /**
         * Each constant's int is the value stored in _state. Only 0 and 3 are defined.
         */
        public enum State {
            NORMAL(0),
            DELETE(3);

            /**
             * Falls back to NORMAL when no constant has the value, so byValue(3) gives DELETE but
             * byValue(1) gives NORMAL.
             */
            public static State byValue(int state) {
                State retVal = NORMAL;

                for (State val : values()) {
                    if (val.value == state) {
                        retVal = val;
                        break;
                    }
                }

                return retVal;
            }

            /**
             * Compares against the constant name, so "DELETE" gives DELETE while "delete", "3" or
             * null give NORMAL. equals(null) is false, so null input does not throw.
             */
            public static State byValue(String state) {
                State retVal = NORMAL;

                for (State val : values()) {
                    if (val.toString().equals(state)) {
                        retVal = val;
                        break;
                    }
                }

                return retVal;
            }

            /**
             * The provider inlines this number into SQL text and writes it into _state, so stored
             * rows depend on these values staying fixed.
             */
            public int toInt() {
                return value;
            }

            private int value;

            State(int value) {
                this.value = value;
            }
        }
    }

}
