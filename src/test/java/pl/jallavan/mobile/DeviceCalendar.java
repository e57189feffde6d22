/*
 * An in-memory SQLite database served as the device calendar's content provider. Each call maps
 * the URI's first path segment to a table, and a second segment narrows the call to the row with
 * that _id by adding "_id = ?" with the segment as the last argument. row reads the first match
 * through the same query.
 */
package pl.jallavan.mobile;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

/**
 * The device calendar, the host's part: a provider for CalendarContract's authority with one
 * calendar and the calendars, events and reminders tables, kept in memory.
 */
public class DeviceCalendar extends ContentProvider {

    private SQLiteDatabase db;

    /**
     * Creates the provider under CalendarContract's authority, which runs onCreate, and returns it
     * so a test can read rows directly.
     */
    public static DeviceCalendar install() {
        return Robolectric.buildContentProvider(DeviceCalendar.class).create(CalendarContract.AUTHORITY).get();
    }

    @Override
    public boolean onCreate() {
        // A null path opens an in-memory database, so each installed provider starts empty apart
        // from the seeded row.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER,"
                + " dtend INTEGER, rrule TEXT, duration TEXT, eventTimezone TEXT, hasAlarm INTEGER)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
        // The seeded calendar is the table's first row, so its _id is 1.
        db.execSQL("INSERT INTO calendars (name) VALUES ('Phone')");
        return true;
    }

    /** The first row at the URI, or null. */
    public ContentValues row(Uri uri) {
        // For events/3 this queries the events table with "_id = ?" and the argument "3"; with no
        // match it returns null.
        Cursor cursor = query(uri, null, null, null, null);
        ContentValues values = null;
        if (cursor.moveToFirst())
            DatabaseUtils.cursorRowToContentValues(cursor, values = new ContentValues());
        cursor.close();
        return values;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new rowid is appended to the URI, so the first insert into events returns events/1;
        // a failed insert appends -1.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String where(Uri uri, String selection) {
        // concatenateWhere joins a given selection and the id clause with AND, and a null
        // selection leaves just the id clause.
        return uri.getPathSegments().size() > 1 ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] args(Uri uri, String[] args) {
        // The id goes after the caller's arguments, which matches the id clause's place at the end
        // of the selection.
        return uri.getPathSegments().size() > 1
                ? DatabaseUtils.appendSelectionArgs(args, new String[] { uri.getLastPathSegment() }) : args;
    }
}
