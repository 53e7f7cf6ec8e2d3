package com.hp.ov.activator.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Date and time fields of the filter forms turned into a Date. */
public class Dates {

    /**
     * The date text parsed with dateFormat and the time text with timeFormat, joined into one
     * Date; an empty time is the start of the day, or its last millisecond when endOfDay. Null
     * when the date is empty or either text does not parse.
     */
    public static Date convertCheckDate(SimpleDateFormat dateFormat, String date, SimpleDateFormat timeFormat,
            String time, boolean endOfDay) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        try {
            Calendar day = Calendar.getInstance();
            day.setTime(dateFormat.parse(date.trim()));
            if (time == null || time.trim().isEmpty()) {
                day.set(Calendar.HOUR_OF_DAY, endOfDay ? 23 : 0);
                day.set(Calendar.MINUTE, endOfDay ? 59 : 0);
                day.set(Calendar.SECOND, endOfDay ? 59 : 0);
                day.set(Calendar.MILLISECOND, endOfDay ? 999 : 0);
            } else {
                Calendar t = Calendar.getInstance();
                t.setTime(timeFormat.parse(time.trim()));
                for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
                    day.set(field, t.get(field));
                }
            }
            return day.getTime();
        } catch (ParseException e) {
            return null;
        }
    }
}
