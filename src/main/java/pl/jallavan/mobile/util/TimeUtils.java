package pl.jallavan.mobile.util;

import android.content.res.Resources;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the screens.
 */
public class TimeUtils {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private TimeUtils() {
    }

    /**
     * The date relative to now, e.g. "5 minutes ago", in the language of the resources.
     */
    public static CharSequence getRelativeTime(Resources resources, Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Calendar days from the first date to the second, negative when the second is earlier; 0
     * when either is missing.
     */
    public static long daysBetween(Date from, Date to) {
        if (from == null || to == null)
            return 0;
        return Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY);
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
