/*
 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" text, either for a given instant or for the
 * current time.
 */
package cn.evvetra.util.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil {

    public static String getCurrentDateTimeString(){
        return getDate(System.currentTimeMillis());
    }

    public static String getDate(long date){
        Date day = new Date(date);
        // A new formatter per call keeps formatter state out of concurrent calls; it uses the
        // default time zone, so epoch 0 gives "1970-01-01 00:00:00" only under UTC.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        String sDay = formatter.format(day);
        return sDay;
    }
}
