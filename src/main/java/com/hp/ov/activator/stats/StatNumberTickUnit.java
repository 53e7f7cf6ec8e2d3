/*
 * Number tick unit that divides its labels by 1000, 10000 or 100000, chosen from the data range.
 * The divisor matches the suffix that StatNumberTickUnits reports.
 */
package com.hp.ov.activator.stats;

import java.text.NumberFormat;

import org.jfree.chart.axis.NumberTickUnit;

public class StatNumberTickUnit extends NumberTickUnit {

	private static final long serialVersionUID = 8730690153109748114L;
	double minVal = -1,maxVal = -1;
	public StatNumberTickUnit(double size) {
		super(size);
	}
	public StatNumberTickUnit(double min,double max,double size, NumberFormat formatter) {
		super(size,formatter);
		setRanges(min,max);
	}	
	public void setRanges(double min, double max) {
		minVal = min;
		maxVal = max;
	}
	
	/**
	 * A bound of -1 means the ranges were never set, so the value is formatted unchanged. Both
	 * bounds must pass a threshold; for example, min 25000 and max 80000 make 50000 show as 5.
	 */
	public String valueToString(double value) {
		if (minVal == -1 || maxVal == -1) return super.valueToString(value);
		if (minVal > 100000 && maxVal > 100000) return super.valueToString(value/100000);
		if (minVal > 10000 && maxVal > 10000) return super.valueToString(value/10000);
		if (minVal > 1000 && maxVal > 1000) return super.valueToString(value/1000);
		return super.valueToString(value);
	}
}
