/*
 * Holds a serializable reminder: a name, a start time, how and how often it repeats, an alert
 * offset, and ids for local storage, its source and an event. Two enums map stored integer codes
 * or names to constants, falling back to a default when nothing matches. Static helpers turn those
 * enums into localized text through Android resources.
 */
package pl.jallavan.mobile.core.model;

import android.content.res.Resources;

import java.io.Serializable;
import java.util.Calendar;

import pl.jallavan.mobile.R;

public class Reminder implements Serializable {

	private static final long serialVersionUID = -8888312295384697817L;

	/**
	 * Each constant carries an integer code for storage; toInt and byValue convert both ways.
	 */
	public static enum RepetitionType {
		ONE_TIME_EVENT(0),
		DAILY(1),
		WEEKLY(2),
		MONTHLY(3),
		YEARLY(4);

		private int value;

		private RepetitionType(int value) {
			this.value = value;
		}

		/**
		 * Unknown codes fall back to ONE_TIME_EVENT rather than failing: 7 yields ONE_TIME_EVENT,
		 * 3 yields MONTHLY.
		 */
		public static RepetitionType byValue(int value) {
			RepetitionType ret = ONE_TIME_EVENT;
			for (RepetitionType repetition : RepetitionType.values()) {
				if (repetition.value == value) {
					ret = repetition;
					break;
				}
			}
			return ret;
		}

		/**
		 * Matches the constant's name exactly, so null, unknown text or a case difference all give
		 * ONE_TIME_EVENT.
		 */
		public static RepetitionType byValue(String value) {
			RepetitionType ret = ONE_TIME_EVENT;
			for (RepetitionType repetition : RepetitionType.values()) {
				if (repetition.toString().equals(value)) {
					ret = repetition;
					break;
				}
			}
			return ret;
		}

		public int toInt() {
			return this.value;
		}
	}

	/**
	 * Each code is the number of minutes the constant names, e.g. TWO_DAYS is 2880 = 2 × 24 × 60;
	 * NONE uses -1.
	 */
	public static enum ReminderType {
		NONE(-1),
		ZERO_MINUTES(0),
		ONE_MINUTE(1),
		FIVE_MINUTES(5),
		TEN_MINUTES(10),
		FIFTEEN_MINUTES(15),
		TWENTY_MINUTES(20),
		TWENTY_FIVE_MINUTES(25),
		HALF_HOUR(30),
		FORTY_FIVE_MINUTES(45),
		ONE_HOUR(60),
		TWO_HOURS(120),
		THREE_HOURS(180),
		TWELVE_HOURS(720),
		TWENTY_FOUR_HOURS(1440),
		TWO_DAYS(2880),
		ONE_WEEK(10080);

		private int value;

		private ReminderType(int value) {
			this.value = value;
		}

		/**
		 * Unmatched codes, such as 3, give NONE.
		 */
		public static ReminderType byValue(int value) {
			ReminderType ret = NONE;
			for (ReminderType reminder : ReminderType.values()) {
				if (reminder.value == value) {
					ret = reminder;
					break;
				}
			}
			return ret;
		}

		/**
		 * Exact name match; null or unknown text gives NONE.
		 */
		public static ReminderType byValue(String value) {
			ReminderType ret = NONE;
			for (ReminderType reminder : ReminderType.values()) {
				if (reminder.toString().equals(value)) {
					ret = reminder;
					break;
				}
			}
			return ret;
		}

		public int toInt() {
			return this.value;
		}
	}

	/**
	 * Picks a plural resource for the unit and formats it with the interval as both quantity and
	 * argument; a one-time event uses a fixed string and ignores the interval.
	 */
	public static String getRepetitionString(Resources resources, RepetitionType repetition, Integer repetitionInterval) {
		int rec = 0;
		switch (repetition) {
			case ONE_TIME_EVENT:
				return resources.getString(R.string.recurrent_none);
			case DAILY:
				rec = R.plurals.rec_summary_daily;
				break;
			case WEEKLY:
				rec = R.plurals.rec_summary_weekly;
				break;
			case MONTHLY:
				rec = R.plurals.rec_summary_monthly;
				break;
			case YEARLY:
				rec = R.plurals.rec_summary_yearly;
				break;
			default:
				return null;
		}

		// The interval is unboxed to int here, so it must be non-null for every repeating type.
		return resources.getQuantityString(rec, repetitionInterval, repetitionInterval);
	}

	/**
	 * Looks up a fixed string resource for each constant.
	 */
	public static String getReminderString(Resources resources, ReminderType reminder) {
		int stringId = 0;
		switch (reminder) {
			case NONE:
				stringId = R.string.reminder_none;
				break;
			case ZERO_MINUTES:
				stringId = R.string.reminder_zero_minutes;
				break;
			case ONE_MINUTE:
				stringId = R.string.reminder_one_minute;
				break;
			case FIVE_MINUTES:
				stringId = R.string.reminder_five_minutes;
				break;
			case TEN_MINUTES:
				stringId = R.string.reminder_ten_minutes;
				break;
			case FIFTEEN_MINUTES:
				stringId = R.string.reminder_fifteen_minutes;
				break;
			case TWENTY_MINUTES:
				stringId = R.string.reminder_twenty_minutes;
				break;
			case TWENTY_FIVE_MINUTES:
				stringId = R.string.reminder_twenty_five_minutes;
				break;
			case HALF_HOUR:
				stringId = R.string.reminder_half_hour;
				break;
			case FORTY_FIVE_MINUTES:
				stringId = R.string.reminder_forty_five_minutes;
				break;
			case ONE_HOUR:
				stringId = R.string.reminder_one_hour;
				break;
			case TWO_HOURS:
				stringId = R.string.reminder_two_hours;
				break;
			case THREE_HOURS:
				stringId = R.string.reminder_three_hours;
				break;
			case TWELVE_HOURS:
				stringId = R.string.reminder_twelve_hours;
				break;
			case TWENTY_FOUR_HOURS:
				stringId = R.string.reminder_twenty_four_hours;
				break;
			case TWO_DAYS:
				stringId = R.string.reminder_two_days;
				break;
			case ONE_WEEK:
				stringId = R.string.reminder_one_week;
				break;
			default:
				return null;
		}

		return resources.getString(stringId);
	}

	protected Integer localId;
	/**
	 * Unlike Car and ServiceRecord, sourceId is a field of its own here, not the inherited id.
	 */
	protected Integer sourceId;
	protected String name;
	protected Calendar when;
	protected RepetitionType repetitionType;
	/**
	 * Number of repetition units, used as the plural quantity in getRepetitionString.
	 */
	protected Integer repetitionInterval;
	protected ReminderType reminderType;
	protected Long eventID;

	public Integer getLocalId() {
		return this.localId;
	}

	public void setLocalId(Integer id) {
		this.localId = id;
	}

	public Integer getSourceId() {
		return this.sourceId;
	}

	public void setSourceId(Integer id) {
		this.sourceId = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Calendar getWhen() {
		return when;
	}

	/**
	 * Wraps epoch milliseconds in a Calendar using the default time zone and locale.
	 */
	public void setWhen(long when) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(when);
		setWhen(cal);
	}

	public void setWhen(Calendar when) {
		this.when = when;
	}

	public RepetitionType getRepetitionType() {
		return repetitionType;
	}

	public void setRepetitionType(RepetitionType repetitionType) {
		this.repetitionType = repetitionType;
	}

	public Integer getRepetitionInterval() {
		return repetitionInterval;
	}

	public void setRepetitionInterval(Integer repetitionInterval) {
		this.repetitionInterval = repetitionInterval;
	}

	public ReminderType getReminderType() {
		return reminderType;
	}

	public void setReminderType(ReminderType reminderType) {
		this.reminderType = reminderType;
	}

	public Long getEventID() {
		return eventID;
	}

	public void setEventID(Long eventID) {
		this.eventID = eventID;
	}

}
