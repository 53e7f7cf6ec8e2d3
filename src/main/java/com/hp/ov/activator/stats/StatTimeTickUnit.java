/*
 * Tick unit for millisecond values that rescales its labels to hours, minutes or seconds. The
 * choice depends on whether both range bounds exceed each threshold.
 */
package com.hp.ov.activator.stats;

import java.text.NumberFormat;

import org.jfree.chart.axis.NumberTickUnit;

public class StatTimeTickUnit extends NumberTickUnit {

	private static final long serialVersionUID = 1162299930416491488L;
	double minVal = -1,maxVal = -1;
	public StatTimeTickUnit(double size) {
		super(size);
	}
	public StatTimeTickUnit(double min,double max,double size, NumberFormat formatter) {
		super(size,formatter);
		setRanges(min,max);
	}	
	public void setRanges(double min, double max) {
		minVal = min;
		maxVal = max;
	}
	
	public String valueToString(double value) {
		// A bound of -1 means the ranges were never set, so the value is formatted unchanged.
		if (minVal == -1 || maxVal == -1) return super.valueToString(value);
		// Ranges above an hour are shown in hours, for example 7200000 shows as 2.
		if (minVal > 3600000 && maxVal > 3600000) return super.valueToString(value/3600000);
		// Both bounds are above a minute but not both above an hour, so the label shows minutes.
		// For example, bounds 90000 and 300000 make 120000 show as 2.
		if (minVal > 60000 && maxVal > 60000) return super.valueToString(value/60000);
		if (minVal > 1000 && maxVal > 1000) return super.valueToString(value/1000);
		return super.valueToString(value);
	}
}
