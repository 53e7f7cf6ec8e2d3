/*
 * Scans every value in a TimeSeriesCollection for its minimum and maximum. It then offers eight
 * tick sizes, from 1 to 10000000 in steps of ten, that all scale their labels from those bounds.
 * getDatasetTimeUnit returns the label suffix that matches that scaling, which the chart formats
 * into the axis title.
 */
package com.hp.ov.activator.stats;

import java.text.NumberFormat;

import org.jfree.chart.axis.TickUnits;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class StatNumberTickUnits extends TickUnits {

	private static final long serialVersionUID = 6285044039716952867L;
	double minVal,maxVal;
	public StatNumberTickUnits(TimeSeriesCollection dataset) {
		super();
		minVal = getMin(dataset);
		maxVal = getMax(dataset);
		add(new StatNumberTickUnit(minVal,maxVal,1.0,NumberFormat.getInstance()));
		add(new StatNumberTickUnit(minVal,maxVal,10.0,NumberFormat.getInstance()));
		add(new StatNumberTickUnit(minVal,maxVal,100.0,NumberFormat.getInstance()));
		add(new StatNumberTickUnit(minVal,maxVal,1000.0,NumberFormat.getInstance()));
		add(new StatNumberTickUnit(minVal,maxVal,10000.0,NumberFormat.getInstance()));
		add(new StatNumberTickUnit(minVal,maxVal,100000.0,NumberFormat.getInstance()));
		add(new StatNumberTickUnit(minVal,maxVal,1000000.0,NumberFormat.getInstance()));
		add(new StatNumberTickUnit(minVal,maxVal,10000000.0,NumberFormat.getInstance()));
	}
	
	private double getMin(TimeSeriesCollection dataset) {
		// Starts at Double.MAX_VALUE, which is left unchanged when the dataset has no items.
		double min = Double.MAX_VALUE;
		for (int i=0; i<dataset.getSeriesCount(); i++) {
			TimeSeries series = dataset.getSeries(i);
			for (int j=0; j<series.getItemCount(); j++) {
				double value = series.getDataItem(j).getValue().doubleValue();
				if (value < min) min = value;
			}
		}
		return min;
	}

	private double getMax(TimeSeriesCollection dataset) {
		// Starts at Double.MIN_VALUE, the smallest positive double, which is left unchanged when
		// the dataset has no items.
		double max = Double.MIN_VALUE;
		for (int i=0; i<dataset.getSeriesCount(); i++) {
			TimeSeries series = dataset.getSeries(i);
			for (int j=0; j<series.getItemCount(); j++) {
				double value = series.getDataItem(j).getValue().doubleValue();
				if (value > max) max = value;
			}
		}
		return max;
	}
	
	/**
	 * The sentinels from getMin and getMax mean an empty dataset, which gets a blank suffix.
	 * Otherwise min 1500 and max 9000 give "(in 1000s)", matching tick labels divided by 1000.
	 */
	public String getDatasetTimeUnit() {
		if (minVal == Double.MAX_VALUE || maxVal == Double.MIN_VALUE) return " ";
		if (minVal > 100000 && maxVal > 100000) return "(in 100000s)";
		if (minVal > 10000 && maxVal > 10000) return "(in 10000s)";
		if (minVal > 1000 && maxVal > 1000) return "(in 1000s)";
		return " ";
	}
}
