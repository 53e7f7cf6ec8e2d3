/*
 * A serializable holiday value that holds a date, a recurring flag and a newItem marker. Dates are
 * formatted with two patterns kept in static fields that every instance shares. Those patterns are
 * set through the protected setters and must be set before getString or getStringWithoutYear is
 * called. Instances order by date alone, both as Comparable and as Comparator, so the recurring
 * flag and newItem play no part in sorting. getDayOfWeekString and the formatters read the date
 * through the default Calendar and Locale.
 */
package com.hp.ov.activator.jsf.businesscalendar;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Class used by the user interface to represent a holiday
 */
public class HolidayBean implements Serializable, Comparator<HolidayBean>, Comparable<HolidayBean>{
	
	private static final long serialVersionUID = -1557437455921763073L;
	
	private Date date;
	private boolean recurring;
        /**
         * The copy constructor does not copy this marker, so a copy always starts with newItem
         * false.
         */
        private boolean newItem = false;

        public boolean isNewItem() {
            return newItem;
        }

        public void setNewItem(boolean newItem) {
            this.newItem = newItem;
        }
	
	/**
	 * Static, so setting a pattern changes the output of every HolidayBean in the JVM, not only
	 * this instance.
	 */
	private static String datePattern;
	protected static void setDatePattern(String datePattern) {
		HolidayBean.datePattern = datePattern;
	}

	private static String datePatternWithoutYear;
	protected static void setDatePatternWithoutYear(String datePatternWithoutYear) {
		HolidayBean.datePatternWithoutYear = datePatternWithoutYear;
	}

        public HolidayBean(HolidayBean other) {
            // The copy keeps the same Date object rather than a clone. Changing that Date in place
            // changes both beans.
            this.date = other.date;
            this.recurring = other.recurring;
        }

	public HolidayBean() {
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isRecurring() {
		return recurring;
	}

	public void setRecurring(boolean recurring) {
		this.recurring = recurring;
	}

	@Override
	public String toString() {
		return "date::" + date + ((this.isRecurring() == true) ? (" Recurring") : (""));
	}

	// day of week as string
	public String getDayOfWeekString () {
		Calendar cal = Calendar.getInstance();   
		cal.setTime(this.date);   
		DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
		String[] weekdays = dfs.getWeekdays();
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, and getWeekdays leaves index 0 empty, so the
		// value indexes the array directly. For example, a Monday gives 2, which is the localised
		// "Monday".
		return weekdays[cal.get(Calendar.DAY_OF_WEEK)];
	}

	// formatted date
	public String getString() {
		// A null pattern makes the SimpleDateFormat constructor throw, so setDatePattern must run
		// first.
		SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
		return sdf.format(this.date);
	}

	// formatted date without year
	public String getStringWithoutYear() {
		SimpleDateFormat sdf = new SimpleDateFormat(datePatternWithoutYear);
		return sdf.format(this.date);
	}

	@Override
	public int compareTo(HolidayBean hb) {
		// Only the dates are compared. Two beans on the same date compare as 0 even if one is
		// recurring and the other is not.
		return (this.getDate().compareTo(hb.getDate()));
	}

	@Override
	public int compare(HolidayBean hb1, HolidayBean hb2) {
		return (hb1.getDate().compareTo(hb2.getDate()));
	}
}
