/*
 * Serves the shop_car table through the ContentProvider API, routing by
 * OtomotoCarContentDescriptor.URI_MATCHER codes 10 (collection) and 11 (single row). Unlike the
 * feed provider it has no soft-delete state: delete removes rows, and query applies no state
 * filter. Insert is accepted only on the collection URI. Update and delete on code 11 join an "_id
 * = ?" condition to any caller selection. query registers each cursor on the request URI.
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
 * Shop car content provider implementation.
 */
public class OtomotoCarContentProvider extends ContentProvider {

    /**
     * Created in onCreate and asked for a writable database on each call.
     */
    private DatabaseHelper database;

    @Override
    public boolean onCreate() {
        database = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        // Code 10 gives the dir MIME type and code 11 the item type. Other URIs throw.
        final int match = OtomotoCarContentDescriptor.URI_MATCHER.match(uri);
        final String mimeType;

        switch (match) {
            case 10:
                mimeType = "vnd.android.cursor.dir/vnd.jallavan.shop_car";
                break;
            case 11:
                mimeType = "vnd.android.cursor.item/vnd.jallavan.shop_car";
                break;
            default:
                throw new UnsupportedOperationException("URI " + uri + " is not supported.");
        }

        return mimeType;
    }

    /**
     * Insert, update and delete notify observers of the URI, so open cursors are refreshed by
     * these writes.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int match = OtomotoCarContentDescriptor.URI_MATCHER.match(uri);
        final SQLiteDatabase sqlDB = database.getWritableDatabase();

        switch (match) {
            case 10: {
                // Values are inserted unchanged, so an _id supplied by toContentValues becomes the
                // row id. SQLiteDatabase.insert returns -1 on failure, and that value then ends up
                // in the returned URI.
                long newID = sqlDB.insert("shop_car", null, values);

                Uri resultUri = OtomotoCarContentDescriptor.OtomotoCar.CONTENT_URI.buildUpon().appendPath(String.valueOf(newID)).build();
                getContext().getContentResolver().notifyChange(uri, null);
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

        final int uriType = OtomotoCarContentDescriptor.URI_MATCHER.match(uri);

        // The collection URI and any unmatched URI use only the caller's selection on this table.
        queryBuilder.setTables("shop_car");
        switch (uriType) {
            case 11:
                // The segment must parse as an int. shop_cars/15 filters on "_id = 15" ANDed with
                // the caller's selection, while shop_cars/abc matches code 11 but throws
                // NumberFormatException here.
                queryBuilder.appendWhere(OtomotoCarContentDescriptor.OtomotoCar.Cols.OTOMOTO_ID + " = " + Integer.parseInt(uri.getLastPathSegment()));
                break;
            default: {
                // use default parameters
            }
        }

        final SQLiteDatabase db = database.getWritableDatabase();
        // No GROUP BY or HAVING is passed. The caller's projection and sort order are applied
        // unchanged.
        final Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int uriType = OtomotoCarContentDescriptor.URI_MATCHER.match(uri);
        final SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsUpdated = 0;

        switch (uriType) {
            case 10:
                // With a null selection, every row is updated.
                rowsUpdated = sqlDB.update("shop_car",
                        values,
                        selection,
                        selectionArgs);
                break;
            case 11:
                final String id = uri.getLastPathSegment();
                final String addSelection = OtomotoCarContentDescriptor.OtomotoCar.Cols.OTOMOTO_ID + " = ?";

                // The id is bound as a string argument placed after the caller's arguments. For
                // example, selection "price > ?" with ["1000"] on shop_cars/15 runs "price > ? and
                // _id = ?" with ["1000", "15"].
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("shop_car",
                            values,
                            addSelection,
                            new String[]{id});
                } else {
                    ArrayList<String> list = new ArrayList<String>();

                    if (selectionArgs != null) {
                        list.addAll(Arrays.asList(selectionArgs));
                    }
                    list.add(id);

                    rowsUpdated = sqlDB.update("shop_car",
                            values,
                            selection + " and " + addSelection,
                            list.toArray(new String[list.size()]));
                }
                break;
            default:
                throw new UnsupportedOperationException("URI: " + uri + " " + uriType + " not supported.");
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int uriType = OtomotoCarContentDescriptor.URI_MATCHER.match(uri);
        final SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;

        switch (uriType) {
            case 10:
                // A physical delete. A null selection removes every row in the table.
                rowsDeleted = sqlDB.delete("shop_car",
                        selection,
                        selectionArgs);
                break;
            case 11:
                final String id = uri.getLastPathSegment();
                final String addSelection = OtomotoCarContentDescriptor.OtomotoCar.Cols.OTOMOTO_ID + " = ?";

                // Same argument merging as update: caller arguments first, then the id for the
                // trailing "_id = ?".
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("shop_car",
                            addSelection,
                            new String[]{id});
                } else {
                    ArrayList<String> list = new ArrayList<String>();

                    if (selectionArgs != null) {
                        list.addAll(Arrays.asList(selectionArgs));
                    }
                    list.add(id);

                    rowsDeleted = sqlDB.delete("shop_car",
                            selection + " and " + addSelection,
                            list.toArray(new String[list.size()]));
                }
                break;
            default:
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }

        // Passes syncToNetwork as true, unlike the two-argument notifyChange used by insert and
        // update.
        getContext().getContentResolver().notifyChange(uri, null, true);
        return rowsDeleted;
    }
}
