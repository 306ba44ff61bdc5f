package cn.evvetra.util.tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    private static String format(String pattern, long time) {
        // New formatter per call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * A date and a time separated by one space, with seconds when withSecond is true.
     */
    public static String getDateAndTimeString(long time, boolean withSecond) {
        return format(withSecond ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm", time);
    }

    /**
     * The false form is the plain date that bills are grouped by; the true form adds the day of
     * the week for display.
     */
    public static String getOnlyDateFormatString(long time, boolean withWeek) {
        return format(withWeek ? "yyyy-MM-dd EEE" : "yyyy-MM-dd", time);
    }

    public static String getOnlyTimeFormatString(long time) {
        return format("HH:mm", time);
    }

    public static String getOnlyMonthString(long time, boolean isShort) {
        return format(isShort ? "MM" : "yyyy-MM", time);
    }

    public static String getMonth(long time) {
        return getOnlyMonthString(time, false);
    }

    public static String getShotMonth(long time) {
        return getOnlyMonthString(time, true);
    }

    /**
     * The first millisecond of the month that holds time.
     */
    public static long getMonthStartTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The first millisecond of the next month, so a month is [start, end).
     */
    public static long getMonthEndTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getMonthStartTime(time));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * A date and a time separated by one space.
     */
    public static String getTime(long time) {
        return getDateAndTimeString(time, false);
    }

    public static String getLocalFullTimeString(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM).format(new Date(time));
    }

    public static String getDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String getShortDate(long time) {
        return format("MM-dd", time);
    }
}
