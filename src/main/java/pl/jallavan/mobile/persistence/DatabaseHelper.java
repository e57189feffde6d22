/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper. A fresh
 * install gets all five tables directly at schema version 6. An existing database is brought
 * forward by running, in ascending order, the numbered upgrade steps between its stored version
 * and 6. Downgrades below version 6 are rejected. The helper needs only a Context, so it can be
 * built by dependency injection.
 */
package pl.jallavan.mobile.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import javax.inject.Inject;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "jallavan.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. A new step needs
     * both a guard there and matching changes to the CREATE statements, so that fresh installs end
     * up with the same schema.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * Every table has a UNIQUE (_id) ON CONFLICT REPLACE clause, so inserting a row whose _id
     * already exists replaces the old row instead of failing.
     */
    private static final String TABLE_FEED_CREATE =
            "CREATE TABLE feed ("
            + " _id INTEGER PRIMARY KEY,"
            + " _state INTEGER,"
            + " type TEXT,"
            + " title TEXT,"
            + " body TEXT,"
            + " name TEXT,"
            + " event_date INTEGER,"
            + " event_hour INTEGER,"
            + " event_minute INTEGER,"
            + " created_at INTEGER,"
            + " updated_at INTEGER,"
            + " UNIQUE (_id) ON CONFLICT REPLACE)";
                        
    /**
     * Unlike the other tables, shop_car uses a TEXT _id. It also already includes phone_number,
     * the column that upgrade6 adds to older databases.
     */
    private static final String TABLE_SHOP_CAR_CREATE =
            "CREATE TABLE shop_car ("
            + " _id TEXT PRIMARY KEY,"
            + " car_brand_name TEXT,"
            + " model_name TEXT,"
            + " model_name_extension TEXT,"
            + " version_name TEXT,"
            + " price INTEGER,"
            + " price_net INTEGER,"
            + " price_currency TEXT,"
            + " price_type_key TEXT,"
            + " odometer INTEGER,"
            + " tech_condition TEXT,"
            + " short_link TEXT,"
            + " photo_link TEXT,"
            + " modification_datetime INTEGER,"
            + " phone_number TEXT,"
            + " UNIQUE (_id) ON CONFLICT REPLACE)";

    private static final String TABLE_CARS_CREATE = 
            "CREATE TABLE car ("
            + " _id INTEGER PRIMARY KEY,"
            + " source_id INTEGER,"
            + " _state INTEGER,"
            + " name TEXT,"
            + " model TEXT,"
            + " engine TEXT,"
            + " insurance_to INTEGER,"
            + " mot_to INTEGER,"
            + " vin_number TEXT ,"
            + " car_brand_id INTEGER,"
            + " car_brand_name TEXT,"
            + " d_id INTEGER,"
            + " d_name TEXT,"
            + " d_assistance_phone_number TEXT,"
            + " d_car_showroom_phone_number TEXT,"
            + " d_service_station_phone_number TEXT,"
            + " d_insurance_phone_number TEXT,"
            + " d_sales_phone_number TEXT,"
            + " d_parts_phone_number TEXT,"
            + " d_loss_notification_phone_number TEXT,"
            + " d_contact_email TEXT,"
            + " d_zip_code TEXT,"
            + " d_city TEXT,"
            + " d_address TEXT,"
            + " d_photo_path TEXT,"
            + " service_advisor_id INTEGER,"
            + " service_advisor_first_name TEXT,"
            + " service_advisor_last_name TEXT,"
            + " service_advisor_photo TEXT,"
            + " service_advisor_phone_number TEXT,"
            + " UNIQUE (_id) ON CONFLICT REPLACE)";
    

    /**
     * The type column holds values such as mileage and photo; upgrade4 renames older stored
     * spellings to these.
     */
    private static final String TABLE_SERVICE_RECORDS_CREATE = 
            "CREATE TABLE service_record ("
            + " _id INTEGER PRIMARY KEY,"
            + " source_id INTEGER,"
            + " _state INTEGER,"
            + " car_id INTEGER,"
            + " type TEXT,"
            + " note TEXT,"
            + " mileage TEXT,"
            + " photo TEXT,"
            + " created_at INTEGER,"
            + " UNIQUE (_id) ON CONFLICT REPLACE)";
    
    private static final String TABLE_REMINDERS_CREATE =
            "CREATE TABLE reminder ("
            + " _id INTEGER PRIMARY KEY,"
            + " source_id INTEGER,"
            + " _state INTEGER,"
            + " _event_id INTEGER,"
            + " name TEXT,"
            + " when_ INTEGER,"
            + " repetition_type TEXT,"
            + " repetition_interval INTEGER,"
            + " reminder_type INTEGER,"
            + " UNIQUE (_id) ON CONFLICT REPLACE)";
    
    @Inject
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when no database file exists, inside the transaction that SQLiteOpenHelper opens.
     * No upgrade step is called here, because these statements already describe version 6.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_FEED_CREATE);
        db.execSQL(TABLE_SHOP_CAR_CREATE);
        db.execSQL(TABLE_CARS_CREATE);
        db.execSQL(TABLE_SERVICE_RECORDS_CREATE);
        db.execSQL(TABLE_REMINDERS_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each guard fires for every step the version crosses, so the steps chain. Opening a
        // version 3 database runs upgrade4, upgrade5 and upgrade6 in that order, while a version 5
        // database runs only upgrade6. Versions below 4 get no other changes.
        if (oldVersion < 4 && newVersion >= 4) {
            upgrade4(db);
        }
        if (oldVersion < 5 && newVersion >= 5) {
            upgrade5(db);
        }
        if (oldVersion < 6 && newVersion >= 6) {
            upgrade6(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this only when the stored version is higher than the target. A
        // target of 6 returns with the tables unchanged, and a lower target aborts the open.
        if (newVersion < 6) {
            throw new RuntimeException("can't downgrade below 6");
        }
    }
    
    // Database upgrades.
    //------------------- 6. Upgrade: ------------------------------------------
    public void upgrade6(SQLiteDatabase db) {
        // ALTER TABLE fails if the column already exists, which is why onUpgrade calls this only
        // for databases older than 6. Existing rows get NULL in the new column.
        db.execSQL(
                "ALTER TABLE shop_car "
                + "ADD COLUMN phone_number TEXT"
        );
    }
    
    //------------------- 5. Upgrade: ------------------------------------------
    public void upgrade5(SQLiteDatabase db) {
        // IF EXISTS keeps this step from failing on databases that never had the table.
        db.execSQL("DROP TABLE IF EXISTS special_offer");
    }
    //------------------- 4. Upgrade: ------------------------------------------
    /**
     * Renames the legacy service_record types "millage" and "image"
     * to "mileage" and "photo".
     * 
     * @param db 
     */
    public void upgrade4(SQLiteDatabase db) {
        // Update every record that has old type.
        ContentValues mileageValues = new ContentValues();
        mileageValues.put("type", "mileage");
        // The where argument matches the old value exactly, so rows of any other type are left
        // untouched, and running the update a second time changes nothing.
        db.update("service_record", mileageValues, "type = ? ", new String[]{"millage"});
        // Update every record that has old type.
        ContentValues photoValues = new ContentValues();
        photoValues.put("type", "photo");
        db.update("service_record", photoValues, "type = ? ", new String[]{"image"});
    }

}
