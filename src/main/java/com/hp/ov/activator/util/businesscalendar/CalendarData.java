package com.hp.ov.activator.util.businesscalendar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * A business calendar as the engine keeps it: its time zone, the business hours of each working
 * day (keyed by Calendar.DAY_OF_WEEK, [start, end]), the weekly days off, and the one-off and
 * recurring holidays.
 */
public class CalendarData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String calendarName;
    private String timezone;
    /**
     * Only the business hours start as an empty map; the weekly, yearly and recurring holiday
     * lists stay null until set.
     */
    private HashMap<Integer, List<Calendar>> businessHours = new HashMap<Integer, List<Calendar>>();
    private List<Integer> weeklyHolidays;
    private List<Calendar> yearlyHolidays;
    private List<Calendar> recurringHolidays;

    public String getCalendarName() { return calendarName; }
    public void setCalendarName(String calendarName) { this.calendarName = calendarName; }
    public String getTimezone() { return timezone; }
    public void setTimezone(String timezone) { this.timezone = timezone; }
    /**
     * Returns the map itself, so changes made by the caller change this calendar.
     */
    public HashMap<Integer, List<Calendar>> getBusinessHours() { return businessHours; }
    public void setBusinessHours(HashMap<Integer, List<Calendar>> businessHours) { this.businessHours = businessHours; }
    public List<Integer> getWeeklyHolidays() { return weeklyHolidays; }
    public void setWeeklyHolidays(List<Integer> weeklyHolidays) { this.weeklyHolidays = weeklyHolidays; }
    public List<Calendar> getYearlyHolidays() { return yearlyHolidays; }
    public void setYearlyHolidays(List<Calendar> yearlyHolidays) { this.yearlyHolidays = yearlyHolidays; }
    public List<Calendar> getRecurringHolidays() { return recurringHolidays; }
    public void setRecurringHolidays(List<Calendar> recurringHolidays) { this.recurringHolidays = recurringHolidays; }
}
