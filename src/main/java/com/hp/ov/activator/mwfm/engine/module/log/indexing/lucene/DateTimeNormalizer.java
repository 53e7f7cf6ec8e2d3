package com.hp.ov.activator.mwfm.engine.module.log.indexing.lucene;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The forms in which log entries index their time, so that text order is time order: date
 * "yyyy.MM.dd", time of day "HH.mm.ss#SSS", and day of week 1 (Sunday) to 7.
 */
public class DateTimeNormalizer {

    /**
     * The calendar and both formats use the JVM's default time zone, so one instant can normalize
     * differently on hosts in other zones.
     */
    public static NormalizedDayTimeAndDate millisToNormalizedDayTimeAndDate(long millis) {
        Date d = new Date(millis);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // DAY_OF_WEEK is 1 for Sunday to 7 for Saturday whatever the locale. A Wednesday at
        // 14:05:09.042 gives day "4" and time "14.05.09#042". Every field is zero-padded, so text
        // order matches time order.
        return new NormalizedDayTimeAndDate(String.valueOf(c.get(Calendar.DAY_OF_WEEK)),
                new SimpleDateFormat("HH.mm.ss#SSS").format(d), new SimpleDateFormat("yyyy.MM.dd").format(d));
    }

    public static class NormalizedDayTimeAndDate implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String day, time, date;

        /**
         * Package-private, so instances come only from millisToNormalizedDayTimeAndDate.
         */
        NormalizedDayTimeAndDate(String day, String time, String date) {
            this.day = day;
            this.time = time;
            this.date = date;
        }

        public String getDay() { return day; }

        public String getTime() { return time; }

        public String getDate() { return date; }
    }
}
