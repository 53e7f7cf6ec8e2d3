package com.hp.ov.activator.stats;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import org.jfree.chart.labels.StandardXYToolTipGenerator;

/** Tooltips of the statistics charts: series, date and value, in the given formats. */
public class TipsGenerator extends StandardXYToolTipGenerator {
    private static final long serialVersionUID = 1L;

    public TipsGenerator(SimpleDateFormat dateFormat, NumberFormat numberFormat) {
        // The label pattern is the library's default. Only the date and number formats are chosen
        // by the caller.
        super(DEFAULT_TOOL_TIP_FORMAT, dateFormat, numberFormat);
    }
}
