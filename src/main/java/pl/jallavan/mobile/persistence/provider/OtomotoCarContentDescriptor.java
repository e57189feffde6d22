/*
 * Converts between rows of the shop_car table and core OtomotoCar objects, and defines the URIs
 * and column names that OtomotoCarContentProvider serves. The matcher gives code 10 for the
 * shop_cars collection and code 11 for a single row. populate reads the cursor's current row, and
 * toContentValues builds the values for insert or update. The nullable net price and odometer go
 * through explicit SQL NULL checks in both directions, so an absent value survives a save and
 * reload as null rather than 0.
 */
package pl.jallavan.mobile.persistence.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.Date;

/**
 * Shop car content provider descriptor.
 */
public class OtomotoCarContentDescriptor {

    /**
     * Built once at class load. The provider switches on 10 and 11 literally.
     */
    public static final UriMatcher URI_MATCHER = buildUriMatcher();

    private static final Uri BASE_URI = Uri.parse("content://pl.jallavan.polMotAuto.shop_car");

    private OtomotoCarContentDescriptor() {
    }

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("pl.jallavan.polMotAuto.shop_car", "shop_cars", 10);
        // '*' accepts any single segment, not only digits. Update and delete bind it as a string,
        // while query parses it with Integer.parseInt, so a non-numeric segment makes query throw
        // NumberFormatException.
        matcher.addURI("pl.jallavan.polMotAuto.shop_car", "shop_cars/*", 11);
        return matcher;
    }

    public static class OtomotoCar {

        public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("shop_cars").build();

        /**
         * Holds every column that populate reads. A shorter projection gives getColumnIndex a -1
         * for the missing columns.
         */
        public static final String[] projection = {
                Cols.OTOMOTO_ID,
                Cols.CAR_BRAND,
                Cols.MODEL,
                Cols.MODEL_EXT,
                Cols.VERSION,
                Cols.PRICE,
                Cols.PRICE_NET,
                Cols.PRICE_CURRENCY,
                Cols.PRICE_TYPE,
                Cols.ODOMETER,
                Cols.SHORT_LINK,
                Cols.PHOTO_LINK,
                Cols.MODIFICATION_DATETIME,
                Cols.PHONE_NUMBER,
                Cols.TECHNICAL_CONDITION
        };

        /**
         * Reads the cursor's current row without moving it. A null cursor returns an OtomotoCar
         * with no fields set.
         */
        public static pl.jallavan.core.OtomotoCar populate(Cursor cursor) {
            pl.jallavan.core.OtomotoCar car = new pl.jallavan.core.OtomotoCar();

            if (cursor != null) {
                car.setOtomotoId(cursor.getString(cursor.getColumnIndex(Cols.OTOMOTO_ID)));
                car.setCarBrandName(cursor.getString(cursor.getColumnIndex(Cols.CAR_BRAND)));
                car.setModelName(cursor.getString(cursor.getColumnIndex(Cols.MODEL)));
                car.setModelNameExtension(cursor.getString(cursor.getColumnIndex(Cols.MODEL_EXT)));
                car.setVersionName(cursor.getString(cursor.getColumnIndex(Cols.VERSION)));
                car.setPrice(cursor.getDouble(cursor.getColumnIndex(Cols.PRICE)));
                // The isNull check keeps a missing net price as null, whereas getDouble on a NULL
                // column would not give null.
                if (!cursor.isNull(cursor.getColumnIndex(Cols.PRICE_NET))) {
                    car.setPriceNet(cursor.getDouble(cursor.getColumnIndex(Cols.PRICE_NET)));
                } else {
                    car.setPriceNet(null);
                }
                car.setPriceCurrency(cursor.getString(cursor.getColumnIndex(Cols.PRICE_CURRENCY)));
                car.setPriceTypeKey(cursor.getString(cursor.getColumnIndex(Cols.PRICE_TYPE)));
                // Same null handling for the odometer, read as an int when present.
                if (!cursor.isNull(cursor.getColumnIndex(Cols.ODOMETER))) {
                    car.setOdometer(cursor.getInt(cursor.getColumnIndex(Cols.ODOMETER)));
                } else {
                    car.setOdometer(null);
                }
                car.setVehicleStatus(cursor.getString(cursor.getColumnIndex(Cols.TECHNICAL_CONDITION)));
                car.setShortLink(cursor.getString(cursor.getColumnIndex(Cols.SHORT_LINK)));
                car.setPhotoLink(cursor.getString(cursor.getColumnIndex(Cols.PHOTO_LINK)));
                // modification_datetime holds epoch milliseconds, as written by toContentValues.
                Date modificationDate = new Date();
                modificationDate.setTime(cursor.getLong(cursor.getColumnIndex(Cols.MODIFICATION_DATETIME)));
                car.setModificationDatetime(modificationDate);
                car.setPhoneNumber(cursor.getString(cursor.getColumnIndex(Cols.PHONE_NUMBER)));
            }

            return car;
        }

        /**
         * getModificationDatetime() must be non-null, since getTime() is called on it. Every
         * column in Cols is written, so an update with these values replaces all of them.
         */
        public static ContentValues toContentValues(pl.jallavan.core.OtomotoCar car) {
            ContentValues values = new ContentValues();

            values.put(Cols.OTOMOTO_ID, car.getOtomotoId());
            values.put(Cols.CAR_BRAND, car.getCarBrandName());
            values.put(Cols.MODEL, car.getModelName());
            values.put(Cols.MODEL_EXT, car.getModelNameExtension());
            values.put(Cols.VERSION, car.getVersionName());
            values.put(Cols.PRICE, car.getPrice());
            values.put(Cols.PRICE_NET, car.getPrice());
            // A null net price is stored as SQL NULL so that populate's isNull check returns null
            // for it.
            if (car.getPriceNet() != null) {
                values.put(Cols.PRICE_NET, car.getPriceNet());
            } else {
                values.putNull(Cols.PRICE_NET);
            }
            values.put(Cols.PRICE_CURRENCY, car.getPriceCurrency());
            values.put(Cols.PRICE_TYPE, car.getPriceTypeKey());
            // The odometer follows the same rule: null becomes SQL NULL rather than 0.
            if (car.getOdometer() != null) {
                values.put(Cols.ODOMETER, car.getOdometer());
            } else {
                values.putNull(Cols.ODOMETER);
            }
            values.put(Cols.TECHNICAL_CONDITION, car.getVehicleStatus());
            values.put(Cols.SHORT_LINK, car.getShortLink());
            values.put(Cols.PHOTO_LINK, car.getPhotoLink());
            values.put(Cols.MODIFICATION_DATETIME, car.getModificationDatetime().getTime());
            values.put(Cols.PHONE_NUMBER, car.getPhoneNumber());

            return values;
        }

        public static class Cols {

            /**
             * The car id lives in the _id column, which the provider matches against the last path
             * segment for single-row URIs.
             */
            public static final String OTOMOTO_ID = "_id";

            public static final String CAR_BRAND = "car_brand_name";

            public static final String MODEL = "model_name";

            public static final String MODEL_EXT = "model_name_extension";

            public static final String VERSION = "version_name";

            public static final String PRICE = "price";

            public static final String PRICE_NET = "price_net";

            public static final String PRICE_CURRENCY = "price_currency";

            public static final String PRICE_TYPE = "price_type_key";

            public static final String ODOMETER = "odometer";

            public static final String TECHNICAL_CONDITION = "tech_condition";

            public static final String SHORT_LINK = "short_link";

            public static final String PHOTO_LINK = "photo_link";

            public static final String MODIFICATION_DATETIME = "modification_datetime";

            public static final String PHONE_NUMBER = "phone_number";

        }
    }
}
