package com.hp.ov.activator.stats;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Minute;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Year;

/**
 * Date arithmetic of the statistics in a time unit given as a java.util.Calendar field: YEAR (1),
 * MONTH (2), DAY_OF_MONTH (5), HOUR_OF_DAY (11) or MINUTE (12).
 */
public class Utils {

    /** The Calendar fields below each unit, from the largest; they are cleared to truncate. */
    private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND };

    /** The to_char mask of the unit; its text sorts in time order. */
    public static String getOracleTimeUnit(int unit) {
        // The default covers MINUTE and also any other field value.
        switch (unit) {
        case Calendar.YEAR: return "YYYY";
        case Calendar.MONTH: return "YYYY-MM";
        case Calendar.DAY_OF_MONTH: return "YYYY-MM-DD";
        case Calendar.HOUR_OF_DAY: return "YYYY-MM-DD HH24";
        default: return "YYYY-MM-DD HH24:MI";
        }
    }

    /** The start of the unit that holds the date. */
    public static Date prepareBeginDate(Date date, int unit) {
        // Calendar.getInstance uses the default time zone, so unit starts follow local time.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        boolean below = false;
        for (int field : FIELDS) {
            if (below) {
                // Fields below the unit go to their actual minimum: day 1, month 0, and 0 for the
                // rest. For HOUR_OF_DAY, 14:37:12.345 becomes 14:00:00.000.
                c.set(field, c.getActualMinimum(field));
            }
            // A unit that is not in FIELDS never sets "below", so the date comes back unchanged.
            below |= field == unit;
        }
        return c.getTime();
    }

    public static Date prepareDate(Timestamp date, int unit) {
        return prepareBeginDate(date, unit);
    }

    /** The date rounded up to the next start of a unit; a date on a unit's start is kept. */
    public static Date prepareEndDate(Date date, int unit) {
        Date begin = prepareBeginDate(date, unit);
        // With HOUR_OF_DAY, 14:00:00.000 stays as it is, while 14:00:00.001 becomes 15:00:00.000.
        return begin.getTime() == date.getTime() ? begin : nextDate(begin, unit);
    }

    public static Date nextDate(Date date, int unit) {
        return nextDate(date, unit, 1);
    }

    public static Date nextDate(Date date, int unit, int n) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.add carries into the larger fields, for example minute 59 plus 1 gives the next
        // hour, and n may be negative.
        c.add(unit, n);
        return c.getTime();
    }

    /** The chart period of the unit that holds the date. */
    public static RegularTimePeriod getTimePeriod(Date date, int unit) {
        switch (unit) {
        case Calendar.YEAR: return new Year(date);
        case Calendar.MONTH: return new Month(date);
        case Calendar.DAY_OF_MONTH: return new Day(date);
        case Calendar.HOUR_OF_DAY: return new Hour(date);
        // The default matches getOracleTimeUnit, so a period and its to_char text use the same
        // unit.
        default: return new Minute(date);
        }
    }
}
