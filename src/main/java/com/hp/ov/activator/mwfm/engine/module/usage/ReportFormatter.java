package com.hp.ov.activator.mwfm.engine.module.usage;

import java.io.Serializable;
import java.util.Locale;

/** Formats pay-as-you-go usage figures for display; null means there is no data to show. */
public class ReportFormatter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Requests per interval, from the requests counted in the given milliseconds; with the interval named if asked. */
    public String getRate(long requests, long ms, Long interval, boolean withInterval) {
        // Returns null when there is no time span to divide by or no interval to scale to.
        if (ms <= 0 || interval == null) {
            return null;
        }
        // Locale.ENGLISH keeps the decimal point a dot. For example, 30 requests in 120000 ms over
        // a 60000 ms interval gives "15.00".
        String rate = String.format(Locale.ENGLISH, "%.2f", requests * (double) interval / ms);
        return withInterval ? rate + " per " + getInterval(interval) : rate;
    }

    public String getTotal(long total) {
        return String.valueOf(total);
    }

    public String getThresholdViolations(long violations) {
        return String.valueOf(violations);
    }

    public String getThreshold(long threshold) {
        return String.valueOf(threshold);
    }

    /** The interval in its largest whole unit, e.g. "1 hour", "15 minutes", "500 ms". */
    public String getInterval(Long interval) {
        if (interval == null) {
            return null;
        }
        long ms = interval;
        // Units are tried largest first, and a unit is taken only when it divides exactly. So
        // 5400000 gives "90 minutes" and 90000 gives "90 seconds".
        long[] sizes = {86400000L, 3600000L, 60000L, 1000L};
        String[] units = {"day", "hour", "minute", "second"};
        for (int i = 0; i < sizes.length; i++) {
            if (ms >= sizes[i] && ms % sizes[i] == 0) {
                long n = ms / sizes[i];
                return n + " " + units[i] + (n == 1 ? "" : "s");
            }
        }
        // Reached for 0 and for any amount that is not whole seconds, e.g. "500 ms".
        return ms + " ms";
    }
}
