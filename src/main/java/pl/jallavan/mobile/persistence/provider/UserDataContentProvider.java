/*
 * An Android content provider that keeps cars, reminders and service records in three SQLite
 * tables opened through DatabaseHelper, each row carrying a _state column for syncing. Plain URIs
 * serve the app: inserts start as POST, edits become UPDATE, deletes only mark rows DELETE, and
 * their queries hide DELETE rows. The sync URIs store incoming rows as NORMAL, set edited rows
 * back to NORMAL, list every row not yet NORMAL, and truly remove rows. Reminders are mirrored as
 * calendar events through CalendarUtils, with the event id kept in _event_id. Removing a service
 * record for good also removes its photo file, and removing a car for good first removes its
 * records through the resolver.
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
import pl.jallavan.mobile.persistence.util.CalendarUtils;
import pl.jallavan.mobile.util.ServiceRecordPhotoManager;

public class UserDataContentProvider extends ContentProvider {

    // database
    private DatabaseHelper database;

    @Override
    public boolean onCreate() {
        // Every method below reads and writes through this one helper, so it must be set before
        // any of them runs; the platform calls onCreate before the provider serves requests.
        database = new DatabaseHelper(getContext());
        return false;
    }

    // Match codes: 10/20 car, 30/40 reminder, 50/60 service record, where the
    // 20, 40 and 60 series work on the sync states; a last digit of 1 marks a single row.
    @Override
    public String getType(Uri uri) {
        int uriType = UserDataContentDescriptor.URI_MATCHER.match(uri);
        String contentType;
        // Single-row codes map to item types and collection codes to dir types, and each sync code
        // gives the same type as its plain code, e.g. both CAR and DELETED_CAR give the car dir
        // type.
        switch (uriType) {
            case UserDataContentDescriptor.DELETED_CAR_ID:
                contentType = "vnd.android.cursor.item/vnd.jallavan.car";
                break;
            case UserDataContentDescriptor.CAR_ID:
                contentType = "vnd.android.cursor.item/vnd.jallavan.car";
                break;
            case UserDataContentDescriptor.DELETED_CAR:
                contentType = "vnd.android.cursor.dir/vnd.jallavan.car";
                break;
            case UserDataContentDescriptor.CAR:
                contentType = "vnd.android.cursor.dir/vnd.jallavan.car";
                break;
            case UserDataContentDescriptor.DELETED_REMINDER_ID:
                contentType = "vnd.android.cursor.item/vnd.jallavan.reminder";
                break;
            case UserDataContentDescriptor.REMINDER_ID:
                contentType = "vnd.android.cursor.item/vnd.jallavan.reminder";
                break;
            case UserDataContentDescriptor.DELETED_REMINDER:
                contentType = "vnd.android.cursor.dir/vnd.jallavan.reminder";
                break;
            case UserDataContentDescriptor.REMINDER:
                contentType = "vnd.android.cursor.dir/vnd.jallavan.reminder";
                break;
            case UserDataContentDescriptor.DELETED_SERVICE_RECORD_ID:
                contentType = "vnd.android.cursor.item/vnd.jallavan.service-record";
                break;
            case UserDataContentDescriptor.SERVICE_RECORD_ID:
                contentType = "vnd.android.cursor.item/vnd.jallavan.service-record";
                break;
            case UserDataContentDescriptor.DELETED_SERVICE_RECORD:
                contentType = "vnd.android.cursor.dir/vnd.jallavan.service-record";
                break;
            case UserDataContentDescriptor.SERVICE_RECORD:
                contentType = "vnd.android.cursor.dir/vnd.jallavan.service-record";
                break;
            default:
                // A URI the matcher does not know reaches here, so callers get an exception rather
                // than a null type.
                throw new UnsupportedOperationException("URI " + uri
                        + " is not supported.");
        }
        return contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = UserDataContentDescriptor.URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        long id;
        Uri base;
        // Works on a copy so that the _state, _event_id and car_id put below never change the
        // caller's ContentValues; any _state the caller sent is overwritten.
        ContentValues valuesCopy = new ContentValues(values);

        switch (uriType) {
            // A sync insert stores a row that already matches the server, so it starts NORMAL; the
            // plain case below starts rows as POST, which the sync collection query then lists.
            case UserDataContentDescriptor.DELETED_CAR:
                valuesCopy.put("_state",
                        UserDataContentDescriptor.Car.State.NORMAL.toInt());
                id = sqlDB.insert("car", null, valuesCopy);
                base = UserDataContentDescriptor.Car.CONTENT_URI;
                break;
            case UserDataContentDescriptor.CAR:
                valuesCopy.put("_state",
                        UserDataContentDescriptor.Car.State.POST.toInt());
                id = sqlDB.insert("car", null, valuesCopy);
                base = UserDataContentDescriptor.Car.CONTENT_URI;
                break;
            case UserDataContentDescriptor.DELETED_REMINDER:
                valuesCopy.put("_state",
                        UserDataContentDescriptor.Reminder.State.NORMAL.toInt());
                // The calendar event is created first from the same values so that its id can be
                // stored in the reminder row.
                final long eventID = CalendarUtils.createEvent(getContext(), valuesCopy);
                valuesCopy.put("_event_id", eventID);
                id = sqlDB.insert("reminder", null, valuesCopy);
                base = UserDataContentDescriptor.Reminder.CONTENT_URI;
                break;
            case UserDataContentDescriptor.REMINDER:
                valuesCopy.put("_state",
                        UserDataContentDescriptor.Reminder.State.POST.toInt());
                final long eventID2 = CalendarUtils.createEvent(getContext(), valuesCopy);
                valuesCopy.put("_event_id", eventID2);
                id = sqlDB.insert("reminder", null, valuesCopy);
                base = UserDataContentDescriptor.Reminder.CONTENT_URI;
                break;
            case UserDataContentDescriptor.DELETED_SERVICE_RECORD:
                valuesCopy.put("_state",
                        UserDataContentDescriptor.ServiceRecord.State.NORMAL.toInt());
                // The second path segment (index 1) is the owning car's id; it is put as car_id
                // and replaces any car_id the caller sent.
                valuesCopy.put("car_id", uri.getPathSegments().get(1));
                id = sqlDB.insert("service_record", null, valuesCopy);
                base = UserDataContentDescriptor.ServiceRecord.CONTENT_URI;
                break;
            case UserDataContentDescriptor.SERVICE_RECORD:
                valuesCopy.put("_state",
                        UserDataContentDescriptor.ServiceRecord.State.POST.toInt());
                valuesCopy.put("car_id", uri.getPathSegments().get(1));
                id = sqlDB.insert("service_record", null, valuesCopy);
                base = UserDataContentDescriptor.ServiceRecord.CONTENT_URI;
                break;
            default:
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }
        // Observers of the URI that was written are notified, including cursors from query that
        // were registered on it.
        getContext().getContentResolver().notifyChange(uri, null);
        // The result is always built on the plain content URI of the row's type, even for sync
        // inserts, e.g. a new car with id 12 gives Car.CONTENT_URI plus "/12";
        // SQLiteDatabase.insert returns -1 when no row is added, which would then be the last
        // segment.
        return base.buildUpon().appendPath(String.valueOf(id)).build();
    }

    /**
     * The values of the builder's own "?" come first, as its WHERE text stands before the
     * caller's selection.
     */
    private static String[] pathArgsFirst(String[] selectionArgs, String... pathArgs) {
        // Example: path args "5" and "12" with selection args {"Golf"} give {"5", "12", "Golf"}; a
        // null selectionArgs leaves just the path args.
        ArrayList<String> args = new ArrayList<String>(Arrays.asList(pathArgs));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[args.size()]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Uisng SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = UserDataContentDescriptor.URI_MATCHER.match(uri);
        switch (uriType) {
            case UserDataContentDescriptor.CAR_ID: {
                queryBuilder.setTables("car");
                // The id is parsed to an int before it is joined into the WHERE text, so a
                // non-numeric last segment throws NumberFormatException and never reaches SQL.
                queryBuilder.appendWhere("_id" + " = " + Integer.parseInt(uri.getLastPathSegment()));
                // appendWhere joins text with no separator, hence the explicit " AND ";
                // soft-deleted rows are hidden from the plain URIs.
                queryBuilder.appendWhere(" AND " + "_state" + " != " + UserDataContentDescriptor.Car.State.DELETE.toInt());
                break;
            }
            case UserDataContentDescriptor.CAR: {
                queryBuilder.setTables("car");
                // Lists every car not marked DELETE, so rows still in POST or UPDATE show to the
                // app.
                queryBuilder.appendWhere("_state" + " != " + UserDataContentDescriptor.Car.State.DELETE.toInt());
                break;
            }
            case UserDataContentDescriptor.DELETED_CAR: {
                queryBuilder.setTables("car");
                // The sync collection lists the other side: every row whose state is not NORMAL,
                // that is rows still to be sent, DELETE ones included.
                queryBuilder.appendWhere("_state" + " != " + UserDataContentDescriptor.Car.State.NORMAL.toInt());
                break;
            }
            case UserDataContentDescriptor.REMINDER_ID: {
                queryBuilder.setTables("reminder");
                queryBuilder.appendWhere("_id" + " = " + Integer.parseInt(uri.getLastPathSegment()));
                queryBuilder.appendWhere(" AND " + "_state" + " != " + UserDataContentDescriptor.Reminder.State.DELETE.toInt());
                break;
            }
            case UserDataContentDescriptor.REMINDER: {
                queryBuilder.setTables("reminder");
                queryBuilder.appendWhere("_state" + " != " + UserDataContentDescriptor.Reminder.State.DELETE.toInt());
                break;
            }
            case UserDataContentDescriptor.DELETED_REMINDER:
                queryBuilder.setTables("reminder");
                queryBuilder.appendWhere("_state" + " != " + UserDataContentDescriptor.Reminder.State.NORMAL.toInt());
                break;
            case UserDataContentDescriptor.DELETED_REMINDER_ID: {
                // Any state: the sync's delete reads the row's event here before removing it.
                queryBuilder.setTables("reminder");
                // The id is bound as a parameter instead of parsed, and pathArgsFirst puts its
                // value ahead of the caller's args.
                queryBuilder.appendWhere("_id = ?");
                selectionArgs = pathArgsFirst(selectionArgs, uri.getLastPathSegment());
                break;
            }
            case UserDataContentDescriptor.SERVICE_RECORD_ID: {
                queryBuilder.setTables("service_record");
                final String carId = uri.getPathSegments().get(1);
                // Service record URIs are scoped by the car in segment index 1 as well as by the
                // record id, so a record id under another car's path matches nothing.
                queryBuilder.appendWhere("car_id" + " = " + Integer.parseInt(carId));
                queryBuilder.appendWhere(" AND " + "_id" + " = " + Integer.parseInt(uri.getLastPathSegment()));
                queryBuilder.appendWhere(" AND " + "_state" + " != " + UserDataContentDescriptor.ServiceRecord.State.DELETE.toInt());
                break;
            }
            case UserDataContentDescriptor.SERVICE_RECORD: {
                queryBuilder.setTables("service_record");
                final String carIDStr = uri.getPathSegments().get(1);
                queryBuilder.appendWhere("car_id" + " = " + Integer.parseInt(carIDStr));
                queryBuilder.appendWhere(" AND " + "_state" + " != " + UserDataContentDescriptor.ServiceRecord.State.DELETE.toInt());
                break;
            }
            case UserDataContentDescriptor.DELETED_SERVICE_RECORD: {
                queryBuilder.setTables("service_record");
                final String carIDStr = uri.getPathSegments().get(1);
                queryBuilder.appendWhere("car_id" + " = " + Integer.parseInt(carIDStr));
                queryBuilder.appendWhere(" AND " + "_state" + " != " + UserDataContentDescriptor.ServiceRecord.State.NORMAL.toInt());
                break;
            }
            case UserDataContentDescriptor.DELETED_SERVICE_RECORD_ID: {
                // Any state: the sync's delete reads the row's photo here before removing it.
                queryBuilder.setTables("service_record");
                queryBuilder.appendWhere("car_id = ? AND _id = ?");
                selectionArgs = pathArgsFirst(selectionArgs, uri.getPathSegments().get(1), uri.getLastPathSegment());
                break;
            }
            default:
                // An unknown URI gives null here, whereas insert, update and delete throw.
                return null;

        }

        // SQLiteQueryBuilder puts the appended WHERE text in parentheses before the caller's
        // selection and joins them with AND, which is why path args must lead the args array.
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);

        // Ties the cursor to the query URI so that the notifyChange calls made by insert, update
        // and delete on that URI mark it stale.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = UserDataContentDescriptor.URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsUpdated = 0;
        String id;
        String selectionString;
        ArrayList<String> selA = null;

        ContentValues valuesCopy = new ContentValues(values);

        switch (uriType) {
            case UserDataContentDescriptor.CAR: {
                // Plain edits mark rows UPDATE so the sync sends them; the selection passes
                // through unchanged, so a null selection updates every car.
                valuesCopy.put("_state", UserDataContentDescriptor.Car.State.UPDATE.toInt());
                rowsUpdated = sqlDB.update("car", valuesCopy, selection, selectionArgs);
                break;
            }
            case UserDataContentDescriptor.CAR_ID: {
                valuesCopy.put("_state", UserDataContentDescriptor.Car.State.UPDATE.toInt());
                id = uri.getLastPathSegment();
                selectionString = "_id" + " = ?";
                // Without a caller selection only the id clause is used; otherwise the caller's
                // clause comes first and the id goes last in the args to match, e.g. "name = ?"
                // with {"Golf"} on a URI ending in 7 gives "name = ? and _id = ?" with {"Golf",
                // "7"}.
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("car", valuesCopy, selectionString, new String[]{id});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(id);
                    rowsUpdated = sqlDB.update("car", valuesCopy,
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            }
            case UserDataContentDescriptor.DELETED_CAR: {
                // Sync updates set NORMAL, marking the row as matching the server again.
                valuesCopy.put("_state", UserDataContentDescriptor.Car.State.NORMAL.toInt());
                rowsUpdated = sqlDB.update("car", valuesCopy, selection, selectionArgs);
                break;
            }
            case UserDataContentDescriptor.DELETED_CAR_ID: {
                valuesCopy.put("_state", UserDataContentDescriptor.Car.State.NORMAL.toInt());
                id = uri.getLastPathSegment();
                selectionString = "_id" + " = ?";
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("car", valuesCopy, selectionString, new String[]{id});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(id);
                    rowsUpdated = sqlDB.update("car", valuesCopy,
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            }
            case UserDataContentDescriptor.REMINDER: {
                valuesCopy.put("_state", UserDataContentDescriptor.Reminder.State.UPDATE.toInt());
                // The calendar event is updated from the same values, the new _state included,
                // before the reminder row; CalendarUtils gets only the values, not the selection.
                CalendarUtils.updateEvent(getContext(), valuesCopy);
                rowsUpdated = sqlDB.update("reminder", valuesCopy, selection, selectionArgs);
                break;
            }
            case UserDataContentDescriptor.REMINDER_ID: {
                valuesCopy.put("_state", UserDataContentDescriptor.Reminder.State.UPDATE.toInt());
                id = uri.getLastPathSegment();
                selectionString = "_id" + " = ?";
                CalendarUtils.updateEvent(getContext(), valuesCopy);
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("reminder", valuesCopy, selectionString, new String[]{id});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(id);
                    rowsUpdated = sqlDB.update("reminder", valuesCopy,
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            }
            case UserDataContentDescriptor.DELETED_REMINDER: {
                valuesCopy.put("_state", UserDataContentDescriptor.Reminder.State.NORMAL.toInt());
                CalendarUtils.updateEvent(getContext(), valuesCopy);
                rowsUpdated = sqlDB.update("reminder", valuesCopy, selection, selectionArgs);
                break;
            }
            case UserDataContentDescriptor.DELETED_REMINDER_ID: {
                valuesCopy.put("_state", UserDataContentDescriptor.Reminder.State.NORMAL.toInt());
                id = uri.getLastPathSegment();
                selectionString = "_id" + " = ?";
                CalendarUtils.updateEvent(getContext(), valuesCopy);
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("reminder", valuesCopy, selectionString, new String[]{id});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(id);
                    rowsUpdated = sqlDB.update("reminder", valuesCopy,
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            }
            case UserDataContentDescriptor.SERVICE_RECORD: {
                valuesCopy.put("_state", UserDataContentDescriptor.ServiceRecord.State.UPDATE.toInt());
                // car_id is dropped from the values, so an update cannot move a record to another
                // car; the car comes only from the URI.
                valuesCopy.remove("car_id");
                final String carId = uri.getPathSegments().get(1);
                // Even the collection case filters by the car in the path, so only that car's
                // records change, narrowed further by any caller selection.
                selectionString = "car_id" + " = ?";
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("service_record", valuesCopy, selectionString, new String[]{carId});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(carId);
                    rowsUpdated = sqlDB.update("service_record", valuesCopy,
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            }
            case UserDataContentDescriptor.SERVICE_RECORD_ID: {
                valuesCopy.put("_state", UserDataContentDescriptor.ServiceRecord.State.UPDATE.toInt());
                valuesCopy.remove("car_id");
                final String carId = uri.getPathSegments().get(1);
                id = uri.getLastPathSegment();
                // Args follow the clause order: car id, then record id, both after any caller
                // args.
                selectionString = "car_id" + " = ? AND " + "_id" + " = ?";
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("service_record", valuesCopy, selectionString, new String[]{carId, id});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(carId);
                    selA.add(id);
                    rowsUpdated = sqlDB.update("service_record", valuesCopy,
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            }
            case UserDataContentDescriptor.DELETED_SERVICE_RECORD: {
                valuesCopy.put("_state", UserDataContentDescriptor.ServiceRecord.State.NORMAL.toInt());
                valuesCopy.remove("car_id");
                final String carId = uri.getPathSegments().get(1);
                selectionString = "car_id" + " = ?";
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("service_record", valuesCopy, selectionString, new String[]{carId});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(carId);
                    rowsUpdated = sqlDB.update("service_record", valuesCopy,
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            }
            case UserDataContentDescriptor.DELETED_SERVICE_RECORD_ID: {
                valuesCopy.put("_state", UserDataContentDescriptor.ServiceRecord.State.NORMAL.toInt());
                valuesCopy.remove("car_id");
                final String carId = uri.getPathSegments().get(1);
                id = uri.getLastPathSegment();
                selectionString = "car_id" + " = ? AND " + "_id" + " = ?";
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("service_record", valuesCopy, selectionString, new String[]{carId, id});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(carId);
                    selA.add(id);
                    rowsUpdated = sqlDB.update("service_record", valuesCopy,
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            }
            default:
                // The match code is part of the message, e.g. -1, UriMatcher.NO_MATCH, for a URI
                // the matcher does not know.
                throw new UnsupportedOperationException("URI: " + uri + " " + uriType + " not supported.");
        }
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = UserDataContentDescriptor.URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();

        int rowsDeleted;
        String id;
        String selectionString;
        ArrayList<String> selA = null;

        // Used only by the soft-delete cases, which write _state = DELETE through update instead
        // of removing rows.
        ContentValues values = new ContentValues();

        switch (uriType) {
            case UserDataContentDescriptor.CAR_ID:
                // Deleting a car through its plain URI keeps the row, marked DELETE, and
                // rowsDeleted counts the rows marked; its service records are not touched here.
                values.put("_state", UserDataContentDescriptor.Car.State.DELETE.toInt());
                id = uri.getLastPathSegment();
                selectionString = "_id" + " = ? ";
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.update("car", values, selectionString, new String[]{id});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(id);
                    rowsDeleted = sqlDB.update("car", values,
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            case UserDataContentDescriptor.DELETED_CAR_ID:
                id = uri.getLastPathSegment();
                selectionString = "_id" + " = ?";
                // Runs before the car row is removed; parseInt throws on a non-numeric id before
                // anything is deleted.
                deleteCarServiceRecords(Integer.parseInt(id));
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("car", selectionString, new String[]{id});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(id);
                    rowsDeleted = sqlDB.delete("car",
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            case UserDataContentDescriptor.REMINDER_ID:
                id = uri.getLastPathSegment();
                selectionString = "_id" + " = ?";
                // The event lookup must come before the state change, because it goes through the
                // plain reminder URI, which hides DELETE rows; for the same reason a reminder
                // already marked DELETE has no event to remove here.
                deleteEvent(uri);
                values.put("_state", UserDataContentDescriptor.Reminder.State.DELETE.toInt());
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.update("reminder", values, selectionString, new String[]{id});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(id);
                    rowsDeleted = sqlDB.update("reminder", values,
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            case UserDataContentDescriptor.DELETED_REMINDER_ID:
                id = uri.getLastPathSegment();
                selectionString = "_id" + " = ?";
                // The lookup must come before the row is deleted, or the query would find no event
                // id.
                deleteEvent(uri);
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("reminder", selectionString, new String[]{id});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(id);
                    rowsDeleted = sqlDB.delete("reminder",
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            case UserDataContentDescriptor.SERVICE_RECORD:
                // Marks every record of the car in the path as DELETE, narrowed by any caller
                // selection.
                values.put("_state", UserDataContentDescriptor.ServiceRecord.State.DELETE.toInt());
                final String carId = uri.getPathSegments().get(1);
                selectionString = "car_id" + " = ? ";
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.update("service_record", values, selectionString, new String[]{carId});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(carId);
                    rowsDeleted = sqlDB.update("service_record", values,
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            case UserDataContentDescriptor.SERVICE_RECORD_ID:
                values.put("_state", UserDataContentDescriptor.ServiceRecord.State.DELETE.toInt());
                final String strId = uri.getPathSegments().get(1);
                id = uri.getLastPathSegment();
                selectionString = "car_id" + " = ? AND " + "_id" + " = ?";
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.update("service_record", values, selectionString, new String[]{strId, id});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(strId);
                    selA.add(id);
                    rowsDeleted = sqlDB.update("service_record", values,
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            case UserDataContentDescriptor.DELETED_SERVICE_RECORD_ID:
                final String carId2 = uri.getPathSegments().get(1);
                id = uri.getLastPathSegment();
                selectionString = "car_id" + " = ? AND " + "_id" + " = ?";
                // The photo lookup must run before the row is deleted; the query on this sync URI
                // sees the row in any state.
                deleteServiceRecordImage(uri);
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("service_record", selectionString, new String[]{carId2, id});
                } else {
                    selA = new ArrayList<String>();
                    if (selectionArgs != null) {
                        selA.addAll(Arrays.asList(selectionArgs));
                    }
                    selA.add(carId2);
                    selA.add(id);
                    rowsDeleted = sqlDB.delete("service_record",
                            selection + " and " + selectionString, selA.toArray(new String[selA.size()]));
                }
                break;
            default:
                // The car and reminder collections, plain or sync, and the sync service record
                // collection have no delete case and end here.
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
        }
        // The third argument asks for a network sync, the same as the two-argument form used by
        // insert and update.
        getContext().getContentResolver().notifyChange(uri, null, true);
        return rowsDeleted;
    }

    /**
     * Deletes every service record of one car, one URI per record. Each goes through the content
     * resolver rather than the database directly, so each record's delete runs that URI's own
     * handling, such as photo removal. The list comes from the table itself, so records in every
     * state go, including those already marked DELETE that the car's record URI hides.
     */
    private void deleteCarServiceRecords(int carLocalId) {
        // buildUri gives the car's service record URI, the base that each per-record sync path
        // extends.
        final Uri baseUri = UserDataContentDescriptor.ServiceRecord.buildUri(carLocalId);
        // Reads ids straight from the table, with no _state filter, by car_id bound as a string.
        final Cursor cursor = database.getReadableDatabase().query("service_record", new String[]{"_id"}, "car_id = ?", new String[]{String.valueOf(carLocalId)}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final int id = cursor.getInt(cursor.getColumnIndex("_id"));
                // Builds the per-record sync URI as the car's record URI followed by "/dirty/" and
                // the record id, e.g. ".../5" plus "/dirty/12", which removes the row and its image.
                final Uri uri = Uri.parse(baseUri + "/dirty/" + id);
                // Each delete goes back into a provider through the resolver, so the per-record
                // sync case removes the photo and then the row.
                getContext().getContentResolver().delete(uri, null, null);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Removes the photo file stored for the record at this URI, if there is such a record and its
     * "photo" column is not null. Only the first row of the query is used.
     */
    private void deleteServiceRecordImage(Uri uri) {
        // The projection comes from the descriptor and must include "photo", since the column is
        // looked up by name below.
        final Cursor cursor = getContext().getContentResolver().query(uri, UserDataContentDescriptor.ServiceRecord.projection, null, null, null);
        if (cursor != null) {
            // moveToNext on a fresh cursor moves to the first row, so an empty result skips the
            // removal.
            if (cursor.moveToNext() && !cursor.isNull(cursor.getColumnIndex("photo"))) {
                final String photo = cursor.getString(cursor.getColumnIndex("photo"));
                ServiceRecordPhotoManager.delete(photo);
            }
            cursor.close();
        }
    }

    /**
     * Removes the calendar event linked to the reminder at this URI, if there is such a reminder
     * and its "_event_id" column is not null. Only the first row of the query is used.
     */
    private void deleteEvent(Uri reminderUri) {
        // The URI passed decides which rows are visible: the plain reminder URI hides DELETE rows,
        // the sync one shows every state.
        final Cursor cursor = getContext().getContentResolver().query(reminderUri, UserDataContentDescriptor.Reminder.projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext() && !cursor.isNull(cursor.getColumnIndex("_event_id"))) {
                // The stored event id is read as a long and handed to CalendarUtils to remove that
                // event.
                final Long eventID = cursor.getLong(cursor.getColumnIndex("_event_id"));
                CalendarUtils.deleteEvent(getContext(), eventID);
            }
            cursor.close();
        }
    }
}
