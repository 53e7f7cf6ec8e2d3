/*
 * Small static helpers that split "idx:val" strings at the first colon and compare dates by
 * calendar fields in the default time zone.
 */
package com.hp.ov.activator.jsf.businesscalendar;

import java.util.Calendar;
import java.util.Date;

/**
 * Small generic utility methods 
 */
public class Util {

	protected static String getIdx (String s) {
		int m;
		String idx;

		m = s.indexOf(":");
		// With no colon, both getIdx and getVal return "". For example, "3:08:30" gives idx "3"
		// and val "08:30".
		if (m < 0) return ("");
		idx = s.substring(0, m);
		return (idx);
	}

	protected static String getVal (String s) {
		int m;
		String val;

		m = s.indexOf(":");
		if (m < 0) return ("");
		val = s.substring(m+1);
		return (val);
	}

	protected static boolean datesEqual (Date d1, Date d2) {
		// Day and month are checked first, then the year. Time of day is never compared.
		if (datesEqualIgnoreYear (d1, d2) == false) {
			return (false);
		}
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
			return (true);
		}
		return (false);
	}

	protected static boolean datesEqualIgnoreYear (Date d1, Date d2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(d1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(d2);
		// Only day of month and month are compared, so 1 May 2020 equals 1 May 2021.
		if ((c1.get(Calendar.DAY_OF_MONTH) != c2.get(Calendar.DAY_OF_MONTH))
		    || (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH))) {
			return (false);
		}
		return (true);
	}
}
