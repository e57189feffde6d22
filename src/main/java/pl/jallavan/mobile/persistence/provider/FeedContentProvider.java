/*
 * Serves the feed table through the ContentProvider API, routing each call by the codes from
 * FeedContentDescriptor.URI_MATCHER. On the plain feed URIs (10, 11), delete is soft: it sets
 * _state to DELETE, and query hides rows in that state. On the dirty URIs (20, 21), query lists
 * rows whose state is not NORMAL, and delete removes rows for real. Insert is accepted only on
 * feed/dirty and always stores state NORMAL. Update is accepted only on the dirty URIs. Writes
 * notify observers of the URI, and query registers each cursor on its URI so it can learn of those
 * changes.
 */
package pl.jallavan.mobile.persistence.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import pl.jallavan.mobile.persistence.DatabaseHelper;

/**
 * Feed content provider implementation.
 */
public class FeedContentProvider extends ContentProvider {

    /**
     * Set in onCreate. Each operation asks it for a writable database rather than keeping a
     * connection open.
     */
    private DatabaseHelper database;

    @Override
    public boolean onCreate() {
        database = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // Collection codes 10 and 20 give the dir MIME type, and item codes 11 and 21 give the
        // item type. Any other URI throws instead of returning null.
        final int match = FeedContentDescriptor.URI_MATCHER.match(uri);
        final String mimeType;

        switch (match) {
            case 10:
                mimeType = "vnd.android.cursor.dir/vnd.jallavan.feed";
                break;
            case 11:
                mimeType = "vnd.android.cursor.item/vnd.jallavan.feed";
                break;
            case 20:
                mimeType = "vnd.android.cursor.dir/vnd.jallavan.feed";
                break;
            case 21:
                mimeType = "vnd.android.cursor.item/vnd.jallavan.feed";
                break;
            default:
                throw new UnsupportedOperationException("URI " + uri + " is not supported.");
        }

        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = FeedContentDescriptor.URI_MATCHER.match(uri);
        final SQLiteDatabase sqlDB = database.getWritableDatabase();
        // Works on a copy so the _STATE added below does not change the caller's ContentValues.
        final ContentValues curValues = new ContentValues(values);

        switch (match) {
            case 20: {
                // Any _STATE the caller supplied is overwritten with NORMAL (0), so a new row
                // shows up in plain queries and not in dirty ones.
                curValues.put(FeedContentDescriptor.FeedEntry.Cols._STATE,
                        FeedContentDescriptor.FeedEntry.State.NORMAL.toInt());

                // SQLiteDatabase.insert returns -1 on failure, and that value then becomes the
                // last segment of the returned URI.
                long newID = sqlDB.insert("feed", null, curValues);

                // notify observers about the new row
                getContext().getContentResolver().notifyChange(uri, null);

                // Built on the plain feed path, not the dirty one, so an id of 42 gives
                // .../feed/42, which query resolves through code 11.
                Uri resultUri = FeedContentDescriptor.FeedEntry.CONTENT_URI.buildUpon().appendPath(String.valueOf(newID)).build();
                return resultUri;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        final int uriType = FeedContentDescriptor.URI_MATCHER.match(uri);

        // Each branch reads the same table. A URI with no matching case adds no filter of its own.
        queryBuilder.setTables("feed");
        switch (uriType) {
            case 10:
                // SQLiteQueryBuilder ANDs this with the caller's selection. The result is every
                // row not soft-deleted, that is, _state != 3.
                queryBuilder.appendWhere(FeedContentDescriptor.FeedEntry.Cols._STATE + " != " + FeedContentDescriptor.FeedEntry.State.DELETE.toInt());
                break;
            case 11:
                // appendWhere joins fragments without a separator, hence the leading " and " on
                // the next line. For feed/42 the filter becomes "_id = 42 and _state != 3". The
                // matcher allows digits only, but a number beyond int range throws
                // NumberFormatException here.
                queryBuilder.appendWhere(FeedContentDescriptor.FeedEntry.Cols._ID + " = " + Integer.parseInt(uri.getLastPathSegment()));
                queryBuilder.appendWhere(" and " + FeedContentDescriptor.FeedEntry.Cols._STATE + " != " + FeedContentDescriptor.FeedEntry.State.DELETE.toInt());
                break;
            case 20:
                queryBuilder.setTables("feed");
                // Lists every row whose _state is not 0, which includes rows soft-deleted through
                // codes 10 and 11.
                queryBuilder.appendWhere(FeedContentDescriptor.FeedEntry.Cols._STATE + " != " + FeedContentDescriptor.FeedEntry.State.NORMAL.toInt());
                break;
            default: {
                // use default parameters
            }
        }

        final SQLiteDatabase db = database.getWritableDatabase();
        // No GROUP BY or HAVING is passed. The caller's projection, selection and sort order are
        // applied as given.
        final Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the dirty URIs can be updated. Codes 10 and 11 throw UnsupportedOperationException
        // just like unknown URIs.
        final int uriType = FeedContentDescriptor.URI_MATCHER.match(uri);
        final SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsUpdated = 0;

        switch (uriType) {
            case 20:
                // With a null selection, every row in the table is updated.
                rowsUpdated = sqlDB.update("feed",
                        values,
                        selection,
                        selectionArgs);
                break;
            case 21:
                final String id = uri.getLastPathSegment();
                final String addSelection = FeedContentDescriptor.FeedEntry.Cols._ID + " = ?";

                // The id is bound as a parameter. When the caller gives a selection, its arguments
                // come first and the id last, matching the placeholder order. For example,
                // selection "type = ?" with ["message"] on feed/dirty/7 runs "type = ? and _id =
                // ?" with ["message", "7"].
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("feed",
                            values,
                            addSelection,
                            new String[]{id});
                } else {
                    ArrayList<String> list = new ArrayList<String>();

                    // A selection with no placeholders may come with null arguments, in which case
                    // the list holds only the id.
                    if (selectionArgs != null) {
                        list.addAll(Arrays.asList(selectionArgs));
                    }
                    list.add(id);

                    rowsUpdated = sqlDB.update("feed",
                            values,
                            selection + " and " + addSelection,
                            list.toArray(new String[list.size()]));
                }
                break;
            default:
                throw new UnsupportedOperationException("URI: " + uri + " " + uriType + " not supported.");
        }

        // Observers are told even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int uriType = FeedContentDescriptor.URI_MATCHER.match(uri);
        final SQLiteDatabase sqlDB = database.getWritableDatabase();
        // Used only by the soft-delete branches, which write _state rather than removing rows.
        final ContentValues values = new ContentValues();
        int rowsDeleted = 0;

        switch (uriType) {
            // Soft delete: matching rows get _state = 3 and stay in the table. A null selection
            // marks every row. The count returned is the number of rows marked.
            case 10:
                values.put(FeedContentDescriptor.FeedEntry.Cols._STATE,
                        FeedContentDescriptor.FeedEntry.State.DELETE.toInt());
                rowsDeleted = sqlDB.update("feed",
                        values,
                        selection,
                        selectionArgs);
                break;
            // Same argument merging as update's code 21, but it sets the DELETE state on the one
            // row instead of removing it.
            case 11:
                final String id = uri.getLastPathSegment();
                final String addSelection = FeedContentDescriptor.FeedEntry.Cols._ID + " = ?";
                values.put(FeedContentDescriptor.FeedEntry.Cols._STATE,
                        FeedContentDescriptor.FeedEntry.State.DELETE.toInt());

                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.update("feed",
                            values,
                            addSelection,
                            new String[]{id});
                } else {
                    ArrayList<String> list = new ArrayList<String>();
                    if (selectionArgs != null) {
                        list.addAll(Arrays.asList(selectionArgs));
                    }
                    list.add(id);

                    rowsDeleted = sqlDB.update("feed",
                            values,
                            selection + " and " + addSelection,
                            list.toArray(new String[list.size()]));
                }
                break;
            // Rows are removed for real here. With a null selection, all rows in the table go.
            case 20:
                rowsDeleted = sqlDB.delete("feed",
                        selection,
                        selectionArgs);
                break;
            case 21:
                // Caller arguments come first and the id last, in the same order as in update.
                final String feedid = uri.getLastPathSegment();
                final String addFeedSelection = FeedContentDescriptor.FeedEntry.Cols._ID + " = ?";

                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("feed",
                            addFeedSelection,
                            new String[]{feedid});
                } else {
                    ArrayList<String> list = new ArrayList<String>();

                    if (selectionArgs != null) {
                        list.addAll(Arrays.asList(selectionArgs));
                    }
                    list.add(feedid);

                    rowsDeleted = sqlDB.delete("feed",
                            selection + " and " + addFeedSelection,
                            list.toArray(new String[list.size()]));
                }
                break;
            default:
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }

        // The third argument, syncToNetwork, is passed as true here, unlike the plain
        // notifyChange(uri, null) used by insert and update.
        getContext().getContentResolver().notifyChange(uri, null, true);
        return rowsDeleted;
    }
}
