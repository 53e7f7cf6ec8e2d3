package com.hp.ov.activator.stats;

import java.text.NumberFormat;

import org.jfree.chart.axis.TickUnits;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Ladder of tick sizes for durations in milliseconds, all sharing the dataset's minimum and maximum
 * so that labels (StatTimeTickUnit) and the axis unit agree.
 */
public class StatTimeTickUnits extends TickUnits {

    private static final long serialVersionUID = 1L;
    /**
     * These sentinels stay in place when the dataset has no items; getDatasetTimeUnit checks for
     * them.
     */
    double minVal = Double.MAX_VALUE, maxVal = Double.MIN_VALUE;

    public StatTimeTickUnits(TimeSeriesCollection dataset) {
        super();
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            TimeSeries series = dataset.getSeries(i);
            for (int j = 0; j < series.getItemCount(); j++) {
                // Every item of every series counts, so the unit reflects the whole chart, not a
                // single series.
                double value = series.getDataItem(j).getValue().doubleValue();
                minVal = Math.min(minVal, value);
                maxVal = Math.max(maxVal, value);
            }
        }
        // Ten sizes, 1, 10, and so on up to 1e9 ms, each carrying the same min and max. Powers of
        // ten up to 1e9 are exact in a double.
        for (double size = 1; size <= 1e9; size *= 10) {
            add(new StatTimeTickUnit(minVal, maxVal, size, NumberFormat.getInstance()));
        }
    }

    /** The unit the labels are shown in; thresholds and order as in StatTimeTickUnit.valueToString. */
    public String getDatasetTimeUnit() {
        // An empty dataset keeps the sentinels and falls back to milliseconds.
        if (minVal == Double.MAX_VALUE || maxVal == Double.MIN_VALUE) return "ms";
        // Both ends must exceed a threshold. For example, min 5000 and max 90000 give "s", because
        // the min is below 60000.
        if (minVal > 3600000 && maxVal > 3600000) return "h";
        if (minVal > 60000 && maxVal > 60000) return "min";
        if (minVal > 1000 && maxVal > 1000) return "s";
        return "ms";
    }
}
