package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.util.businesscalendar.CalendarData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in engine: the business calendars, kept in memory by name for the whole engine. A
 * calendar is handed out with the one-off holidays of the years asked for.
 */
final class Calendars {

    private static final Map<String, CalendarData> CALENDARS = new TreeMap<String, CalendarData>();

    private Calendars() {
    }

    static synchronized List<String> names() {
        return new ArrayList<String>(CALENDARS.keySet());
    }

    static synchronized CalendarData retrieve(String name, List<Integer> years) throws WFException {
        CalendarData stored = get(name), copy = new CalendarData();
        copy.setCalendarName(stored.getCalendarName());
        copy.setTimezone(stored.getTimezone());
        copy.setBusinessHours(stored.getBusinessHours());
        copy.setWeeklyHolidays(stored.getWeeklyHolidays());
        copy.setRecurringHolidays(stored.getRecurringHolidays());
        List<Calendar> holidays = new ArrayList<Calendar>();
        for (Calendar day : stored.getYearlyHolidays()) {
            if (years.contains(day.get(Calendar.YEAR))) {
                holidays.add(day);
            }
        }
        copy.setYearlyHolidays(holidays);
        return copy;
    }

    /** Stores the calendar under its name, in place of one of the same name. */
    static synchronized void update(CalendarData data) throws WFException {
        if (data.getCalendarName() == null || data.getCalendarName().isEmpty()) {
            throw new WFException("A business calendar needs a name");
        }
        CALENDARS.put(data.getCalendarName(), data);
    }

    static synchronized void delete(String name) throws WFException {
        CALENDARS.remove(get(name).getCalendarName());
    }

    /** Drops the one-off holidays of the years before the first of the given years. */
    static synchronized void cleanup(String name, List<Integer> years) throws WFException {
        int first = Collections.min(years);
        get(name).getYearlyHolidays().removeIf(day -> day.get(Calendar.YEAR) < first);
    }

    private static CalendarData get(String name) throws WFException {
        CalendarData data = CALENDARS.get(name);
        if (data == null) {
            throw new WFException("There is no business calendar named " + name);
        }
        return data;
    }
}
