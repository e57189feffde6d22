/*
 * Describes a content provider for user data: one authority, a shared UriMatcher that maps path
 * patterns to integer codes, and one nested group each for reminders, cars and service records.
 * Each group has a content URI, column names, a plain and a "_state"-extended projection, a State
 * enum and converters between model objects and database rows. toContentValues flattens a model
 * object into a row for insert or update. populate reads the cursor's current row back into a
 * model object, so the caller must position the cursor first and query with columns that include
 * the ones it reads.
 */
package pl.jallavan.mobile.persistence.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.Calendar;
import java.util.Date;

import pl.jallavan.core.CarBrand;
import pl.jallavan.core.Department;
import pl.jallavan.core.ServiceAdvisor;

public class UserDataContentDescriptor
{
	/**
	 * Every content URI and every pattern in URI_MATCHER is built on this authority, so changing
	 * it moves the whole provider.
	 */
	private static final Uri BASE_URI = Uri.parse("content://pl.jallavan.polMotAuto.userData");
	/**
	 * Static fields initialise in textual order, and buildUriMatcher reads BASE_URI, so BASE_URI
	 * must stay declared above this line or getAuthority() would be called on null; the int codes
	 * are compile-time constants and are inlined, so their position does not matter.
	 */
	public static final UriMatcher URI_MATCHER = buildUriMatcher();

	/**
	 * Codes go in steps of ten per path family, with the collection at x0 and the single item,
	 * whose last segment is a numeric id, at x1.
	 */
	static final int CAR                   = 10; // cars
	static final int CAR_ID                = 11; // cars/#
	static final int DELETED_CAR           = 20; // cars/dirty
	static final int DELETED_CAR_ID        = 21; // cars/dirty/#
	static final int REMINDER              = 30; // reminders
	static final int REMINDER_ID           = 31; // reminders/#
	static final int DELETED_REMINDER      = 40; // reminders/dirty
	static final int DELETED_REMINDER_ID   = 41; // reminders/dirty/#
	static final int SERVICE_RECORD        = 50; // cars/#/service-record
	static final int SERVICE_RECORD_ID     = 51; // cars/#/service-record/#
	static final int DELETED_SERVICE_RECORD    = 60; // cars/#/service-record/dirty
	static final int DELETED_SERVICE_RECORD_ID = 61; // cars/#/service-record/dirty/#


	/**
	 * In UriMatcher patterns '#' matches only an all-digit segment, so the literal segment "dirty"
	 * can never be read as an id, and a path such as cars/dirty/5 resolves to DELETED_CAR_ID
	 * rather than being confused with CAR_ID.
	 */
	private static UriMatcher buildUriMatcher()
	{
		// match() returns NO_MATCH for the root, for unknown paths and for any other authority.
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		matcher.addURI(BASE_URI.getAuthority(), "reminders/dirty", DELETED_REMINDER);
		matcher.addURI(BASE_URI.getAuthority(), "reminders/dirty/#", DELETED_REMINDER_ID);
		matcher.addURI(BASE_URI.getAuthority(), "reminders", REMINDER);
		matcher.addURI(BASE_URI.getAuthority(), "reminders/#", REMINDER_ID);
		matcher.addURI(BASE_URI.getAuthority(), "cars/dirty", DELETED_CAR);
		matcher.addURI(BASE_URI.getAuthority(), "cars/dirty/#", DELETED_CAR_ID);
		matcher.addURI(BASE_URI.getAuthority(), "cars", CAR);
		matcher.addURI(BASE_URI.getAuthority(), "cars/#", CAR_ID);
		// In the service-record patterns the first '#' is the car id and the last one the record
		// id; for example cars/7/service-record/3 matches SERVICE_RECORD_ID, and
		// cars/7/service-record matches SERVICE_RECORD.
		matcher.addURI(BASE_URI.getAuthority(), "cars/#/service-record/dirty", DELETED_SERVICE_RECORD);
		matcher.addURI(BASE_URI.getAuthority(), "cars/#/service-record/dirty/#", DELETED_SERVICE_RECORD_ID);
		matcher.addURI(BASE_URI.getAuthority(), "cars/#/service-record", SERVICE_RECORD);
		matcher.addURI(BASE_URI.getAuthority(), "cars/#/service-record/#", SERVICE_RECORD_ID);

		return matcher;
	}


	/**
	 * Only static members and nested types live here, so the private constructor stops
	 * instantiation.
	 */
	private UserDataContentDescriptor() { }

	public static class Reminder
	{
		/**
		 * Appends the single segment "reminders", giving the URI that URI_MATCHER maps to
		 * REMINDER.
		 */
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("reminders").build();

		/**
		 * Holds the columns that populate reads, so a cursor queried with this projection can be
		 * handed straight to it.
		 */
		public static final String[] projection =
		{
				Cols._ID,
				Cols.SOURCE_ID,
				Cols.NAME,
				Cols.DATE,
				Cols.REPETITION_TYPE,
				Cols.REPETITION_INT,
				Cols.TYPE,
				Cols.EVENT_ID
		};

		/**
		 * Same columns as projection, with _STATE inserted as the second entry.
		 */
		public static final String[] projection_dirty =
		{
				Cols._ID,
				Cols._STATE,
				Cols.SOURCE_ID,
				Cols.NAME,
				Cols.DATE,
				Cols.REPETITION_TYPE,
				Cols.REPETITION_INT,
				Cols.TYPE,
				Cols.EVENT_ID
		};

		public static class Cols
		{
			public static final String _ID              = "_id";
			public static final String _STATE           = "_state";
			public static final String SOURCE_ID        = "source_id";
			public static final String NAME             = "name";
			/**
			 * Holds the reminder date as epoch milliseconds, written as a long by toContentValues
			 * and read back with getLong by populate.
			 */
			public static final String DATE             = "when_";
			public static final String REPETITION_TYPE  = "repetition_type";
			public static final String REPETITION_INT   = "repetition_interval";
			public static final String TYPE             = "reminder_type";
			public static final String EVENT_ID         = "_event_id";
		}

		/**
		 * Each constant carries a fixed int code from 0 to 3; toInt and byValue(int) convert in
		 * both directions, so the codes must stay unique and unchanged once stored.
		 */
		public static enum State
		{
			NORMAL(0),
			POST(1),
			UPDATE(2),
			DELETE(3);

			private int value;

			private State(int value)
			{
				this.value = value;
			}

			/**
			 * Scans the constants in turn; an unknown code does not throw but falls back to
			 * NORMAL, so byValue(2) gives UPDATE and byValue(7) gives NORMAL.
			 */
			public static State byValue(int value)
			{
				State ret = NORMAL;

				for(State e : State.values())
				{
					if(e.value == value)
					{
						ret = e;
						break;
					}
				}

				return ret;
			}

			/**
			 * Compares against the constant name, case-sensitively, because an enum's toString
			 * returns its name: "DELETE" gives DELETE, while "delete" or null gives NORMAL, since
			 * equals(null) is false.
			 */
			public static State byValue(String value)
			{
				State ret = NORMAL;

				for(State e : State.values())
				{
					if(e.toString().equals(value))
					{
						ret = e;
						break;
					}
				}

				return ret;
			}

			/**
			 * Returns the code given in the constructor, the inverse of byValue(int).
			 */
			public int toInt()
			{
				return value;
			}

		}

		/**
		 * The date is dereferenced without a check, so the reminder must carry one; the two
		 * getTime calls turn it into the long stored in DATE. Optional fields are given explicit
		 * NULLs rather than being left out, because in an update a missing key leaves the old
		 * column value in place.
		 */
		public static ContentValues toContentValues(pl.jallavan.mobile.core.model.Reminder reminder)
		{
			ContentValues values = new ContentValues();

			values.put(Cols._ID, reminder.getLocalId());
			values.put(Cols.SOURCE_ID, reminder.getSourceId());
			values.put(Cols.NAME, reminder.getName());
			values.put(Cols.DATE, reminder.getWhen().getTime().getTime());

			// The repetition type and its interval are written or cleared together, and populate
			// reads the interval only when the type is present.
			if(reminder.getRepetitionType() != null)
			{
				values.put(Cols.REPETITION_TYPE, reminder.getRepetitionType().toString());
				values.put(Cols.REPETITION_INT, reminder.getRepetitionInterval());
			}
			else
			{
				values.putNull(Cols.REPETITION_TYPE);
				values.putNull(Cols.REPETITION_INT);
			}

			if(reminder.getReminderType() != null)
			{
				values.put(Cols.TYPE, reminder.getReminderType().toString());
			}
			else
			{
				values.putNull(Cols.TYPE);
			}

			if(reminder.getEventID() != null)
			{
				values.put(Cols.EVENT_ID, reminder.getEventID());
			}
			else
			{
				values.putNull(Cols.EVENT_ID);
			}

			return values;
		}

		/**
		 * A null cursor yields an empty Reminder. Unlike Car.populate, the row count is not
		 * checked, so the cursor must already sit on a valid row. Enum-typed fields are rebuilt
		 * from the toString text that toContentValues stored.
		 */
		public static pl.jallavan.mobile.core.model.Reminder populate(Cursor cursor)
		{
			pl.jallavan.mobile.core.model.Reminder reminder = new pl.jallavan.mobile.core.model.Reminder();
			String string;

			if(cursor != null)
			{
				reminder.setLocalId(cursor.getInt(cursor.getColumnIndex(Cols._ID)));
				reminder.setSourceId(cursor.getInt(cursor.getColumnIndex(Cols.SOURCE_ID)));
				reminder.setName(cursor.getString(cursor.getColumnIndex(Cols.NAME)));

				// A NULL date is passed on as an explicit null rather than being left at the
				// model's default.
				if(!cursor.isNull(cursor.getColumnIndex(Cols.DATE)))
				{
					reminder.setWhen(cursor.getLong(cursor.getColumnIndex(Cols.DATE)));
				}
				else
				{
					reminder.setWhen(null);
				}

				// When REPETITION_TYPE is NULL both repetition fields keep the model's defaults,
				// matching the writer, which nulls both columns together.
				if(!cursor.isNull(cursor.getColumnIndex(Cols.REPETITION_TYPE)))
				{
					string = cursor.getString(cursor.getColumnIndex(Cols.REPETITION_TYPE));
					reminder.setRepetitionType(pl.jallavan.mobile.core.model.Reminder.RepetitionType.byValue(string));
					reminder.setRepetitionInterval(cursor.getInt(cursor.getColumnIndex(Cols.REPETITION_INT)));
				}

				if(!cursor.isNull(cursor.getColumnIndex(Cols.TYPE)))
				{
					string = cursor.getString(cursor.getColumnIndex(Cols.TYPE));
					reminder.setReminderType(pl.jallavan.mobile.core.model.Reminder.ReminderType.byValue(string));
				}

				// The event id is read as a long and set to null when the column is NULL, so "no
				// event" survives the round trip.
				if(!cursor.isNull(cursor.getColumnIndex(Cols.EVENT_ID)))
				{
					reminder.setEventID(cursor.getLong(cursor.getColumnIndex(Cols.EVENT_ID)));
				}
				else
				{
					reminder.setEventID(null);
				}
			}

			return reminder;
		}

	}

	/**
	 * Stores one car per row, with its brand, department and service advisor flattened into
	 * prefixed columns instead of separate tables.
	 */
	public static class Car
	{
		/**
		 * Gives the "cars" collection URI, which URI_MATCHER maps to CAR.
		 */
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendPath("cars").build();

		/**
		 * Lists every column that Car.populate reads, including the flattened brand, D_ and SA_
		 * groups.
		 */
		public static final String[] projection =
		{
				Cols._ID,
				Cols.SOURCE_ID,
				Cols.NAME,
				Cols.MODEL,
				Cols.ENGINE,
				Cols.INSURANCE_TO,
				Cols.MOT_TO,
				Cols.VIN_NUMBER,
				Cols.CAR_BRAND_ID,
				Cols.CAR_BRAND_NAME,
				Cols.D_ID,
				Cols.D_NAME,
				Cols.D_ASSISTANCE_PHONE_NUMBER,
				Cols.D_CAR_SHOWROOM_PHONE_NUMBER,
				Cols.D_SERVICE_STATION_PHONE_NUMBER,
				Cols.D_INSURANCE_PHONE_NUMBER,
				Cols.D_SALES_PHONE_NUMBER,
				Cols.D_PARTS_PHONE_NUMBER,
				Cols.D_LOSS_NOTIFICATION_PHONE_NUMBER,
				Cols.D_CONTACT_EMAIL,
				Cols.D_ZIP_CODE,
				Cols.D_CITY,
				Cols.D_ADDRESS,
				Cols.D_PHOTO_PATH,
				Cols.SERVICE_ADVISOR_ID,
				Cols.SA_FIRST_NAME,
				Cols.SA_LAST_NAME,
				Cols.SA_PHONE_NUMBER,
				Cols.SA_PHOTO
		};

		/**
		 * Same columns as projection, with _STATE added as the second entry.
		 */
		public static final String[] projection_dirty =
		{
				Cols._ID,
				Cols._STATE,
				Cols.SOURCE_ID,
				Cols.NAME,
				Cols.MODEL,
				Cols.ENGINE,
				Cols.INSURANCE_TO,
				Cols.MOT_TO,
				Cols.VIN_NUMBER,
				Cols.CAR_BRAND_ID,
				Cols.CAR_BRAND_NAME,
				Cols.D_ID,
				Cols.D_NAME,
				Cols.D_ASSISTANCE_PHONE_NUMBER,
				Cols.D_CAR_SHOWROOM_PHONE_NUMBER,
				Cols.D_SERVICE_STATION_PHONE_NUMBER,
				Cols.D_INSURANCE_PHONE_NUMBER,
				Cols.D_SALES_PHONE_NUMBER,
				Cols.D_PARTS_PHONE_NUMBER,
				Cols.D_LOSS_NOTIFICATION_PHONE_NUMBER,
				Cols.D_CONTACT_EMAIL,
				Cols.D_ZIP_CODE,
				Cols.D_CITY,
				Cols.D_ADDRESS,
				Cols.D_PHOTO_PATH,
				Cols.SERVICE_ADVISOR_ID,
				Cols.SA_FIRST_NAME,
				Cols.SA_LAST_NAME,
				Cols.SA_PHONE_NUMBER,
				Cols.SA_PHOTO
		};

		/**
		 * The D_ columns carry a copy of the department and the SA_ columns a copy of the service
		 * advisor; in each group the id column also serves as the flag that the group is present.
		 */
		public static class Cols
		{
			public static final String _ID                                 = "_id";
			public static final String _STATE                              = "_state";
			public static final String SOURCE_ID                           = "source_id";
			public static final String NAME                                = "name";
			public static final String MODEL                               = "model";
			public static final String ENGINE                              = "engine";
			public static final String INSURANCE_TO                        = "insurance_to";
			public static final String MOT_TO                              = "mot_to";
			public static final String VIN_NUMBER                          = "vin_number";
			public static final String CAR_BRAND_ID                        = "car_brand_id";
			public static final String CAR_BRAND_NAME                      = "car_brand_name";
			public static final String D_ID                                = "d_id";
			public static final String D_NAME                              = "d_name";
			public static final String D_ASSISTANCE_PHONE_NUMBER           = "d_assistance_phone_number";
			public static final String D_CAR_SHOWROOM_PHONE_NUMBER         = "d_car_showroom_phone_number";
			public static final String D_SERVICE_STATION_PHONE_NUMBER      = "d_service_station_phone_number";
			public static final String D_INSURANCE_PHONE_NUMBER            = "d_insurance_phone_number";
			public static final String D_SALES_PHONE_NUMBER                = "d_sales_phone_number";
			public static final String D_PARTS_PHONE_NUMBER                = "d_parts_phone_number";
			public static final String D_LOSS_NOTIFICATION_PHONE_NUMBER    = "d_loss_notification_phone_number";
			public static final String D_CONTACT_EMAIL                     = "d_contact_email";
			public static final String D_ZIP_CODE                          = "d_zip_code";
			public static final String D_CITY                              = "d_city";
			public static final String D_ADDRESS                           = "d_address";
			public static final String D_PHOTO_PATH                        = "d_photo_path";
			public static final String SERVICE_ADVISOR_ID                  = "service_advisor_id";
			public static final String SA_FIRST_NAME                       = "service_advisor_first_name";
			public static final String SA_LAST_NAME                        = "service_advisor_last_name";
			public static final String SA_PHONE_NUMBER                     = "service_advisor_phone_number";
			public static final String SA_PHOTO                            = "service_advisor_photo";
		}

		public static enum State
		{
			NORMAL(0),
			POST(1),
			UPDATE(2),
			DELETE(3);

			private int value;

			private State(int value)
			{
				this.value = value;
			}

			public static State byValue(int value)
			{
				State ret = NORMAL;

				for(State e : State.values())
				{
					if(e.value == value)
					{
						ret = e;
						break;
					}
				}

				return ret;
			}

			public static State byValue(String value)
			{
				State ret = NORMAL;

				for(State e : State.values())
				{
					if(e.toString().equals(value))
					{
						ret = e;
						break;
					}
				}

				return ret;
			}

			public int toInt()
			{
				return value;
			}

		}

		/**
		 * Dates become epoch milliseconds or NULL. Brand, department and advisor are each written
		 * as a whole group, and when the object is missing every column of that group is put as
		 * NULL, so an update clears a previously stored group instead of leaving stale values.
		 */
		public static ContentValues toContentValues(pl.jallavan.mobile.core.model.Car car)
		{
			ContentValues values = new ContentValues();

			values.put(Cols._ID, car.getLocalId());
			values.put(Cols.SOURCE_ID, car.getSourceId());
			values.put(Cols.NAME, car.getName());
			values.put(Cols.ENGINE, car.getEngine());
			values.put(Cols.MODEL, car.getModel());
			values.put(Cols.VIN_NUMBER, car.getVinNumber());

			if(car.getInsuranceExpiresAt() != null)
			{
				values.put(Cols.INSURANCE_TO, car.getInsuranceExpiresAt().getTime());
			}
			else
			{
				values.putNull(Cols.INSURANCE_TO);
			}

			if(car.getMotExpiresAt() != null)
			{
				values.put(Cols.MOT_TO, car.getMotExpiresAt().getTime());
			}
			else
			{
				values.putNull(Cols.MOT_TO);
			}

			if(car.getCarBrand() != null)
			{
				values.put(Cols.CAR_BRAND_ID, car.getCarBrand().getId());
				values.put(Cols.CAR_BRAND_NAME, car.getCarBrand().getName());
			}
			else
			{
				values.putNull(Cols.CAR_BRAND_ID);
				values.putNull(Cols.CAR_BRAND_NAME);
			}

			if(car.getDepartment() != null)
			{
				values.put(Cols.D_ID, car.getDepartment().getId());
				values.put(Cols.D_NAME, car.getDepartment().getName());
				values.put(Cols.D_ASSISTANCE_PHONE_NUMBER, car.getDepartment().getAssistancePhoneNumber());
				values.put(Cols.D_CAR_SHOWROOM_PHONE_NUMBER, car.getDepartment().getCarShowroomPhoneNumber());
				values.put(Cols.D_SERVICE_STATION_PHONE_NUMBER, car.getDepartment().getServiceStationPhoneNumber());
				values.put(Cols.D_INSURANCE_PHONE_NUMBER, car.getDepartment().getInsurancePhoneNumber());
				values.put(Cols.D_SALES_PHONE_NUMBER, car.getDepartment().getSalesPhoneNumber());
				values.put(Cols.D_PARTS_PHONE_NUMBER, car.getDepartment().getPartsPhoneNumber());
				values.put(Cols.D_LOSS_NOTIFICATION_PHONE_NUMBER, car.getDepartment().getLossNotificationPhoneNumber());
				values.put(Cols.D_CONTACT_EMAIL, car.getDepartment().getContactEmail());
				values.put(Cols.D_ZIP_CODE, car.getDepartment().getZipCode());
				values.put(Cols.D_CITY, car.getDepartment().getCity());
				values.put(Cols.D_ADDRESS, car.getDepartment().getAddress());

				// Other department strings are put as they are; only the photo path gets an
				// explicit null branch, which has the same effect in ContentValues.
				if(car.getDepartment().getPhotoPath() != null)
				{
					values.put(Cols.D_PHOTO_PATH, car.getDepartment().getPhotoPath());
				}
				else
				{
					values.putNull(Cols.D_PHOTO_PATH);
				}
			}
			else
			{
				values.putNull(Cols.D_ID);
				values.putNull(Cols.D_NAME);
				values.putNull(Cols.D_ASSISTANCE_PHONE_NUMBER);
				values.putNull(Cols.D_CAR_SHOWROOM_PHONE_NUMBER);
				values.putNull(Cols.D_SERVICE_STATION_PHONE_NUMBER);
				values.putNull(Cols.D_INSURANCE_PHONE_NUMBER);
				values.putNull(Cols.D_SALES_PHONE_NUMBER);
				values.putNull(Cols.D_PARTS_PHONE_NUMBER);
				values.putNull(Cols.D_LOSS_NOTIFICATION_PHONE_NUMBER);
				values.putNull(Cols.D_CONTACT_EMAIL);
				values.putNull(Cols.D_ZIP_CODE);
				values.putNull(Cols.D_CITY);
				values.putNull(Cols.D_ADDRESS);
				values.putNull(Cols.D_PHOTO_PATH);
			}

			// SERVICE_ADVISOR_ID is the column populate checks to decide whether to rebuild the
			// advisor, so it must be written whenever the other SA_ columns are.
			if(car.getServiceAdvisor() != null)
			{
				values.put(Cols.SERVICE_ADVISOR_ID, car.getServiceAdvisor().getId());
				values.put(Cols.SA_FIRST_NAME, car.getServiceAdvisor().getFirstName());
				values.put(Cols.SA_LAST_NAME, car.getServiceAdvisor().getLastName());
				values.put(Cols.SA_PHOTO, car.getServiceAdvisor().getPhotoPath());
				values.put(Cols.SA_PHONE_NUMBER, car.getServiceAdvisor().getPhoneNumber());
			}
			else
			{
				values.putNull(Cols.SERVICE_ADVISOR_ID);
				values.putNull(Cols.SA_FIRST_NAME);
				values.putNull(Cols.SA_LAST_NAME);
				values.putNull(Cols.SA_PHOTO);
				values.putNull(Cols.SA_PHONE_NUMBER);
			}

			return values;
		}

		/**
		 * Returns a default Car when the cursor is null or has no rows. The count check does not
		 * move the cursor, so the caller must still position it on a row before the column reads.
		 */
		public static pl.jallavan.mobile.core.model.Car populate(Cursor cursor)
		{
			pl.jallavan.mobile.core.model.Car car = new pl.jallavan.mobile.core.model.Car();
			Date date;
			CarBrand carBrand;
			Department department;
			ServiceAdvisor serviceAdvisor;

			if(cursor != null && cursor.getCount() > 0)
			{
				car.setLocalId(cursor.getInt(cursor.getColumnIndex(Cols._ID)));
				car.setSourceId(cursor.getInt(cursor.getColumnIndex(Cols.SOURCE_ID)));
				car.setName(cursor.getString(cursor.getColumnIndex(Cols.NAME)));
				car.setEngine(cursor.getString(cursor.getColumnIndex(Cols.ENGINE)));
				car.setModel(cursor.getString(cursor.getColumnIndex(Cols.MODEL)));
				car.setVinNumber(cursor.getString(cursor.getColumnIndex(Cols.VIN_NUMBER)));

				// NULL dates are skipped, leaving the model's own default instead of setting null.
				if(!cursor.isNull(cursor.getColumnIndex(Cols.INSURANCE_TO)))
				{
					date = new Date();
					date.setTime(cursor.getLong(cursor.getColumnIndex(Cols.INSURANCE_TO)));
					car.setInsuranceExpiresAt(date);
				}

				if(!cursor.isNull(cursor.getColumnIndex(Cols.MOT_TO)))
				{
					date = new Date();
					date.setTime(cursor.getLong(cursor.getColumnIndex(Cols.MOT_TO)));
					car.setMotExpiresAt(date);
				}

				// A brand is rebuilt only when its id column is non-NULL, mirroring
				// toContentValues, which nulls the whole brand group together.
				if(!cursor.isNull(cursor.getColumnIndex(Cols.CAR_BRAND_ID)))
				{
					carBrand = new CarBrand();
					carBrand.setId(cursor.getInt(cursor.getColumnIndex(Cols.CAR_BRAND_ID)));
					carBrand.setName(cursor.getString(cursor.getColumnIndex(Cols.CAR_BRAND_NAME)));
					car.setCarBrand(carBrand);
				}

				// The department is rebuilt only when D_ID is non-NULL; the other D_ columns are
				// then read as they are and may still be null individually.
				if(!cursor.isNull(cursor.getColumnIndex(Cols.D_ID)))
				{
					department = new Department();
					department.setId(cursor.getInt(cursor.getColumnIndex(Cols.D_ID)));
					department.setName(cursor.getString(cursor.getColumnIndex(Cols.D_NAME)));
					department.setAssistancePhoneNumber(cursor.getString(cursor.getColumnIndex(Cols.D_ASSISTANCE_PHONE_NUMBER)));
					department.setCarShowroomPhoneNumber(cursor.getString(cursor.getColumnIndex(Cols.D_CAR_SHOWROOM_PHONE_NUMBER)));
					department.setServiceStationPhoneNumber(cursor.getString(cursor.getColumnIndex(Cols.D_SERVICE_STATION_PHONE_NUMBER)));
					department.setInsurancePhoneNumber(cursor.getString(cursor.getColumnIndex(Cols.D_INSURANCE_PHONE_NUMBER)));
					department.setSalesPhoneNumber(cursor.getString(cursor.getColumnIndex(Cols.D_SALES_PHONE_NUMBER)));
					department.setPartsPhoneNumber(cursor.getString(cursor.getColumnIndex(Cols.D_PARTS_PHONE_NUMBER)));
					department.setLossNotificationPhoneNumber(cursor.getString(cursor.getColumnIndex(Cols.D_LOSS_NOTIFICATION_PHONE_NUMBER)));
					department.setContactEmail(cursor.getString(cursor.getColumnIndex(Cols.D_CONTACT_EMAIL)));
					department.setZipCode(cursor.getString(cursor.getColumnIndex(Cols.D_ZIP_CODE)));
					department.setCity(cursor.getString(cursor.getColumnIndex(Cols.D_CITY)));
					department.setAddress(cursor.getString(cursor.getColumnIndex(Cols.D_ADDRESS)));
					department.setPhotoPath(cursor.getString(cursor.getColumnIndex(Cols.D_PHOTO_PATH)));
					car.setDepartment(department);
				}

				// The same id-as-presence rule applies to the service advisor: with
				// SERVICE_ADVISOR_ID NULL the car keeps no advisor.
				if(!cursor.isNull(cursor.getColumnIndex(Cols.SERVICE_ADVISOR_ID)))
				{
					serviceAdvisor = new ServiceAdvisor();
					serviceAdvisor.setId(cursor.getInt(cursor.getColumnIndex(Cols.SERVICE_ADVISOR_ID)));
					serviceAdvisor.setFirstName(cursor.getString(cursor.getColumnIndex(Cols.SA_FIRST_NAME)));
					serviceAdvisor.setLastName(cursor.getString(cursor.getColumnIndex(Cols.SA_LAST_NAME)));
					serviceAdvisor.setPhotoPath(cursor.getString(cursor.getColumnIndex(Cols.SA_PHOTO)));
					serviceAdvisor.setPhoneNumber(cursor.getString(cursor.getColumnIndex(Cols.SA_PHONE_NUMBER)));
					car.setServiceAdvisor(serviceAdvisor);
				}
			}

			return car;
		}

	}

	public static class ServiceRecord
	{
		/**
		 * Holds the pattern form with a literal '#' segment; appendEncodedPath adds the text
		 * without escaping, so for a real car use buildUri.
		 */
		public static final Uri CONTENT_URI = BASE_URI.buildUpon().appendEncodedPath("cars/#/service-record").build();

		/**
		 * Fills the car id into the path; for example carId 7 gives .../cars/7/service-record,
		 * which matches SERVICE_RECORD, while a negative id gives "-7", which '#' does not match,
		 * so no pattern applies.
		 */
		public static Uri buildUri(int carId)
		{
			return BASE_URI.buildUpon().appendEncodedPath("cars/" + String.valueOf(carId) + "/service-record").build();
		}

		/**
		 * Holds the common columns plus NOTE, MILEAGE and PHOTO, the union of what all record
		 * subtypes need.
		 */
		public static final String[] projection =
		{
				Cols._ID,
				Cols.SOURCE_ID,
				Cols.CAR_ID,
				Cols.TYPE,
				Cols.NOTE,
				Cols.MILEAGE,
				Cols.PHOTO,
				Cols.CREATED_AT,
		};

		public static final String[] projection_dirty =
		{
				Cols._ID,
				Cols._STATE,
				Cols.SOURCE_ID,
				Cols.CAR_ID,
				Cols.TYPE,
				Cols.NOTE,
				Cols.MILEAGE,
				Cols.PHOTO,
				Cols.CREATED_AT,
		};

		/**
		 * TYPE decides which model subclass a row stands for; NOTE, MILEAGE and PHOTO are
		 * meaningful only for the subtypes that use them.
		 */
		public static class Cols
		{
			public static final String _ID              = "_id";
			public static final String _STATE           = "_state";
			public static final String SOURCE_ID        = "source_id";
			public static final String CAR_ID           = "car_id";
			public static final String TYPE             = "type";
			public static final String NOTE             = "note";
			public static final String MILEAGE          = "mileage";
			public static final String PHOTO            = "photo";
			public static final String CREATED_AT       = "created_at";

			// values stored in the type column
			public static final String TYPE_NOTE        = "note";
			public static final String TYPE_MILEAGE     = "mileage";
			public static final String TYPE_DOCUMENT    = "document";
			public static final String TYPE_PHOTO       = "photo";
		}

		public static enum State
		{
			NORMAL(0),
			POST(1),
			UPDATE(2),
			DELETE(3);

			private int value;

			private State(int value)
			{
				this.value = value;
			}

			public static State byValue(int value)
			{
				State ret = NORMAL;

				for(State e : State.values())
				{
					if(e.value == value)
					{
						ret = e;
						break;
					}
				}

				return ret;
			}

			public static State byValue(String value)
			{
				State ret = NORMAL;

				for(State e : State.values())
				{
					if(e.toString().equals(value))
					{
						ret = e;
						break;
					}
				}

				return ret;
			}

			public int toInt()
			{
				return value;
			}

		}

		/**
		 * Reads TYPE first to choose the subclass, fills that subclass's own fields, then sets the
		 * shared fields on whichever object was chosen. A null cursor returns a bare
		 * ServiceRecord.
		 */
		public static pl.jallavan.mobile.core.model.ServiceRecord populate(Cursor cursor)
		{
			pl.jallavan.mobile.core.model.ServiceRecord serviceRecord = new pl.jallavan.mobile.core.model.ServiceRecord();
			String type;

			if(cursor != null)
			{
				type = cursor.getString(cursor.getColumnIndex(Cols.TYPE));

				// equals is called on the constant, so a NULL type is handled; an unknown or NULL
				// type keeps the base ServiceRecord, which gets the common fields but no note,
				// mileage or photo.
				if(Cols.TYPE_NOTE.equals(type))
				{
					pl.jallavan.mobile.core.model.ServiceRecordNote subClass = new pl.jallavan.mobile.core.model.ServiceRecordNote();
					subClass.setNote(cursor.getString(cursor.getColumnIndex(Cols.NOTE)));
					serviceRecord = subClass;
				}
				else if(Cols.TYPE_MILEAGE.equals(type))
				{
					pl.jallavan.mobile.core.model.ServiceRecordMileage subClass = new pl.jallavan.mobile.core.model.ServiceRecordMileage();
					subClass.setMileage(cursor.getString(cursor.getColumnIndex(Cols.MILEAGE)));
					serviceRecord = subClass;
				}
				else if(Cols.TYPE_DOCUMENT.equals(type))
				{
					pl.jallavan.mobile.core.model.ServiceRecordDocument subClass = new pl.jallavan.mobile.core.model.ServiceRecordDocument();
					subClass.setPhoto(cursor.getString(cursor.getColumnIndex(Cols.PHOTO)));
					subClass.setNote(cursor.getString(cursor.getColumnIndex(Cols.NOTE)));
					serviceRecord = subClass;
				}
				else if(Cols.TYPE_PHOTO.equals(type))
				{
					pl.jallavan.mobile.core.model.ServiceRecordPhoto subClass = new pl.jallavan.mobile.core.model.ServiceRecordPhoto();
					subClass.setPhoto(cursor.getString(cursor.getColumnIndex(Cols.PHOTO)));
					subClass.setNote(cursor.getString(cursor.getColumnIndex(Cols.NOTE)));
					serviceRecord = subClass;
				}

				serviceRecord.setLocalId(cursor.getInt(cursor.getColumnIndex(Cols._ID)));
				serviceRecord.setSourceId(cursor.getInt(cursor.getColumnIndex(Cols.SOURCE_ID)));
				serviceRecord.setLocalCarId(cursor.getInt(cursor.getColumnIndex(Cols.CAR_ID)));
				// The raw type string is stored even when it matched no subclass, so the original
				// value is kept.
				serviceRecord.setType(type);
				// CREATED_AT is read without a NULL check; toContentValues always writes it, so
				// rows written through this class have a value.
				Date date = new Date();
				date.setTime(cursor.getLong(cursor.getColumnIndex(Cols.CREATED_AT)));
				serviceRecord.setCreatedAt(date);
			}

			return serviceRecord;
		}

		/**
		 * The first matching instanceof branch sets TYPE and the subtype's columns; an object of
		 * none of the four classes gets no TYPE key at all. Columns a subtype does not use are
		 * left out rather than nulled, so an update leaves their stored values unchanged, unlike
		 * the Car and Reminder converters.
		 */
		public static ContentValues toContentValues(pl.jallavan.mobile.core.model.ServiceRecord serviceRecord)
		{
			ContentValues values = new ContentValues();

			values.put(Cols._ID, serviceRecord.getLocalId());
			values.put(Cols.SOURCE_ID, serviceRecord.getSourceId());
			values.put(Cols.CAR_ID, serviceRecord.getLocalCarId());

			// A missing creation time is replaced with the current time in milliseconds, so every
			// row written here has a timestamp.
			if(serviceRecord.getCreatedAt() != null)
			{
				values.put(Cols.CREATED_AT, serviceRecord.getCreatedAt().getTime());
			}
			else
			{
				values.put(Cols.CREATED_AT, Calendar.getInstance().getTimeInMillis());
			}

			if(serviceRecord instanceof pl.jallavan.mobile.core.model.ServiceRecordNote)
			{
				values.put(Cols.TYPE, Cols.TYPE_NOTE);
				values.put(Cols.NOTE, ((pl.jallavan.mobile.core.model.ServiceRecordNote) serviceRecord).getNote());
			}
			else if(serviceRecord instanceof pl.jallavan.mobile.core.model.ServiceRecordMileage)
			{
				values.put(Cols.TYPE, Cols.TYPE_MILEAGE);
				values.put(Cols.MILEAGE, ((pl.jallavan.mobile.core.model.ServiceRecordMileage) serviceRecord).getMileage());
			}
			else if(serviceRecord instanceof pl.jallavan.mobile.core.model.ServiceRecordDocument)
			{
				values.put(Cols.TYPE, Cols.TYPE_DOCUMENT);
				values.put(Cols.NOTE, ((pl.jallavan.mobile.core.model.ServiceRecordDocument) serviceRecord).getNote());
				values.put(Cols.PHOTO, ((pl.jallavan.mobile.core.model.ServiceRecordDocument) serviceRecord).getPhoto());
			}
			else if(serviceRecord instanceof pl.jallavan.mobile.core.model.ServiceRecordPhoto)
			{
				values.put(Cols.TYPE, Cols.TYPE_PHOTO);
				values.put(Cols.NOTE, ((pl.jallavan.mobile.core.model.ServiceRecordPhoto) serviceRecord).getNote());
				values.put(Cols.PHOTO, ((pl.jallavan.mobile.core.model.ServiceRecordPhoto) serviceRecord).getPhoto());
			}

			return values;
		}

	}

}
