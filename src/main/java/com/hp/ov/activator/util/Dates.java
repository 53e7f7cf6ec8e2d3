package com.hp.ov.activator.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Dates typed in the filter forms: a date and an optional time, each in its own format. */
public class Dates {

    /**
     * The date and time as one Date, or null when the date is empty or either text is not valid in
     * its format. Without a time, a begin bound is the start of the day and an end bound its last
     * millisecond.
     */
    public static Date convertCheckDate(SimpleDateFormat dateFormat, String date, SimpleDateFormat timeFormat,
            String time, boolean end) {
        Date day = parse(dateFormat, date);
        if (day == null) {
            return null;
        }
        // The Calendar uses the default time zone, so the result depends on where the code runs.
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        if (time == null || time.isEmpty()) {
            if (end) {
                // Example: date 5 March as an end bound: one day on gives 6 March 00:00:00.000,
                // and one millisecond back gives 5 March 23:59:59.999.
                c.add(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.MILLISECOND, -1);
            }
            return c.getTime();
        }
        Date t = parse(timeFormat, time);
        if (t == null) {
            return null;
        }
        Calendar tc = Calendar.getInstance();
        tc.setTime(t);
        // Only the time-of-day fields are taken from the parsed time; its date part is ignored.
        for (int field : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND }) {
            c.set(field, tc.get(field));
        }
        return c.getTime();
    }

    /**
     * As above, then widened to whole time units (a java.util.Calendar field): a begin bound to the
     * start of its unit, an end bound to the last millisecond of its unit.
     */
    public static Date convertCheckDate(SimpleDateFormat dateFormat, String date, SimpleDateFormat timeFormat,
            String time, boolean end, int timeUnit) {
        Date d = convertCheckDate(dateFormat, date, timeFormat, time, end);
        // A negative unit means no widening.
        if (d == null || timeUnit < 0) {
            return d;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        boolean below = false;
        for (int field : new int[] { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY,
                Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND }) {
            if (below) {
                c.set(field, c.getActualMinimum(field));
            }
            // Every field after timeUnit in this list goes to its minimum. Example: HOUR_OF_DAY
            // and 14:35:20 gives 14:00:00.000, and as an end bound 14:59:59.999.
            below |= field == timeUnit;
        }
        if (end) {
            c.add(timeUnit, 1);
            c.add(Calendar.MILLISECOND, -1);
        }
        return c.getTime();
    }

    private static Date parse(SimpleDateFormat format, String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        // Strict parsing rejects e.g. month 13 instead of rolling it over. This setting stays on
        // the caller's format.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date d = format.parse(text, position);
        // The whole text must be consumed; trailing characters make it invalid.
        return position.getIndex() == text.length() ? d : null;
    }
}
