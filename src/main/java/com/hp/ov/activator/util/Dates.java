package com.hp.ov.activator.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Date helpers of the filter forms. */
public class Dates {

    /**
     * The moment a date and a time of day entered in the given formats name, or null when the date
     * is empty or either does not parse. Without a time, a begin bound is the start of the day and
     * an end bound (endBound) its last millisecond.
     */
    public static Date convertCheckDate(SimpleDateFormat dateFormat, String date, SimpleDateFormat timeFormat,
            String time, boolean endBound) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        try {
            Calendar result = Calendar.getInstance();
            result.setTime(strict(dateFormat).parse(date.trim()));
            if (time == null || time.trim().isEmpty()) {
                result.set(Calendar.HOUR_OF_DAY, endBound ? 23 : 0);
                result.set(Calendar.MINUTE, endBound ? 59 : 0);
                result.set(Calendar.SECOND, endBound ? 59 : 0);
                result.set(Calendar.MILLISECOND, endBound ? 999 : 0);
            } else {
                Calendar t = Calendar.getInstance();
                t.setTime(strict(timeFormat).parse(time.trim()));
                for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
                    result.set(field, t.get(field));
                }
            }
            return result.getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat strict(SimpleDateFormat format) {
        SimpleDateFormat copy = (SimpleDateFormat) format.clone();
        copy.setLenient(false);
        return copy;
    }
}
