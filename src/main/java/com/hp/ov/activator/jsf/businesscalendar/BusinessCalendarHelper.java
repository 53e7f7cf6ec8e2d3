/*
 * Request-scoped JSF managed bean, registered as "bc_Helper", that holds two HtmlDataTable
 * references: one for the weekly calendar table and one for the holiday table. The getter/setter
 * pairs suit JSF component binding, and the references last for one request only.
 */
package com.hp.ov.activator.jsf.businesscalendar;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.component.html.HtmlDataTable;

/**
 * Helper code
 */
@ManagedBean(name="bc_Helper")
@RequestScoped
public class BusinessCalendarHelper {

	private HtmlDataTable weeklyCalendarDataTable;
	private HtmlDataTable holidayDataTable;

	public HtmlDataTable getWeeklyCalendarDataTable() {
		return weeklyCalendarDataTable;
	}

	public void setWeeklyCalendarDataTable(HtmlDataTable weeklyCalendarDataTable) {
		this.weeklyCalendarDataTable = weeklyCalendarDataTable;
	}

	public HtmlDataTable getHolidayDataTable() {
		return holidayDataTable;
	}

	public void setHolidayDataTable(HtmlDataTable holidayDataTable) {
		this.holidayDataTable = holidayDataTable;
	}
}
