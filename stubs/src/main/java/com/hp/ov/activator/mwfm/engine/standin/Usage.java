package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.engine.module.usage.collection.ConsolidatedUsageData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in engine (not the real engine): pay-as-you-go usage. Each job started counts one request in
 * the current interval's row of PAYG_USAGE (settings payg.interval.ms, default one hour, and
 * payg.threshold, default 1000 requests an interval); the usage data are computed from those rows.
 * Without metered intervals there is no usage data. It checks, grants and makes no licence.
 */
final class Usage {

    private Usage() {
    }

    /** A job started: one request in the current interval's row, or in a new row from now once the last interval has passed. */
    static synchronized void meter() {
        long now = System.currentTimeMillis();
        try (Connection c = Engine.connection()) {
            try (ResultSet rs = c.prepareStatement("SELECT INTERVAL_START, INTERVAL_MS FROM PAYG_USAGE ORDER BY INTERVAL_START DESC").executeQuery()) {
                if (rs.next() && rs.getTimestamp(1).getTime() + rs.getLong(2) > now) {
                    try (PreparedStatement ps = c.prepareStatement("UPDATE PAYG_USAGE SET REQUESTS = REQUESTS + 1 WHERE INTERVAL_START = ?")) {
                        ps.setTimestamp(1, rs.getTimestamp(1));
                        ps.executeUpdate();
                        return;
                    }
                }
            }
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO PAYG_USAGE (INTERVAL_START, INTERVAL_MS, REQUESTS, THRESHOLD) VALUES (?, ?, 1, ?)")) {
                ps.setTimestamp(1, new Timestamp(now));
                ps.setLong(2, Long.getLong("payg.interval.ms", 3600000L));
                ps.setLong(3, Long.getLong("payg.threshold", 1000L));
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            // a job starts even when its request cannot be metered
            e.printStackTrace();
        }
    }

    /** "interval" and "threshold" of the metering now in force, and "consolidated_data"; empty without usage. */
    static Map<String, Object> data() throws WFDBException {
        Map<String, Object> data = new HashMap<String, Object>();
        try (Connection c = Engine.connection()) {
            try (ResultSet rs = c.prepareStatement("SELECT INTERVAL_MS, THRESHOLD FROM PAYG_USAGE ORDER BY INTERVAL_START DESC").executeQuery()) {
                if (!rs.next()) {
                    return data;
                }
                data.put("interval", rs.getLong(1));
                data.put("threshold", rs.getLong(2));
            }
            long requests, ms, violations, max = 0, maxMs = 0;
            try (ResultSet rs = c.prepareStatement("SELECT COALESCE(SUM(REQUESTS), 0), COALESCE(SUM(INTERVAL_MS), 0), "
                    + "COALESCE(SUM(CASE WHEN VIOLATION_COUNTED = 'Y' AND REQUESTS > THRESHOLD THEN 1 ELSE 0 END), 0) "
                    + "FROM PAYG_USAGE WHERE IN_TOTALS = 'Y'").executeQuery()) {
                rs.next();
                requests = rs.getLong(1);
                ms = rs.getLong(2);
                violations = rs.getLong(3);
            }
            try (ResultSet rs = c.prepareStatement("SELECT REQUESTS, INTERVAL_MS FROM PAYG_USAGE WHERE IN_TOTALS = 'Y' "
                    + "ORDER BY REQUESTS DESC, INTERVAL_START").executeQuery()) {
                if (rs.next()) {
                    max = rs.getLong(1);
                    maxMs = rs.getLong(2);
                }
            }
            data.put("consolidated_data", new ConsolidatedUsageData(requests, ms, max, maxMs, violations));
            return data;
        } catch (SQLException e) {
            throw new WFDBException("Usage data could not be read: " + e.getMessage());
        }
    }

    /** Month by month from the first day of the month months - 1 before this one: requests, intervals, maximum, violations. */
    static String report(int months) throws WFDBException {
        LocalDate from = LocalDate.now().withDayOfMonth(1).minusMonths(months - 1);
        TreeMap<YearMonth, long[]> byMonth = new TreeMap<YearMonth, long[]>();
        for (int i = 0; i < months; i++) {
            byMonth.put(YearMonth.from(from).plusMonths(i), new long[4]);
        }
        try (Connection c = Engine.connection();
             PreparedStatement ps = c.prepareStatement("SELECT INTERVAL_START, REQUESTS, THRESHOLD FROM PAYG_USAGE WHERE INTERVAL_START >= ?")) {
            ps.setTimestamp(1, Timestamp.valueOf(from.atStartOfDay()));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    long[] m = byMonth.get(YearMonth.from(rs.getTimestamp(1).toLocalDateTime()));
                    if (m == null) {
                        continue;
                    }
                    long requests = rs.getLong(2);
                    m[0] += requests;
                    m[1]++;
                    m[2] = Math.max(m[2], requests);
                    m[3] += requests > rs.getLong(3) ? 1 : 0;
                }
            }
        } catch (SQLException e) {
            throw new WFDBException("Usage data could not be read: " + e.getMessage());
        }
        StringBuilder text = new StringBuilder("Usage report, " + months + " month(s) from " + from + "\n"
                + "Month\tRequests\tIntervals\tMaximum per interval\tThreshold violations\n");
        long[] total = new long[4];
        for (Map.Entry<YearMonth, long[]> m : byMonth.entrySet()) {
            long[] v = m.getValue();
            text.append(m.getKey()).append('\t').append(v[0]).append('\t').append(v[1]).append('\t').append(v[2]).append('\t').append(v[3]).append('\n');
            total[0] += v[0];
            total[1] += v[1];
            total[2] = Math.max(total[2], v[2]);
            total[3] += v[3];
        }
        return text.append("Total\t").append(total[0]).append('\t').append(total[1]).append('\t').append(total[2]).append('\t').append(total[3]).append('\n').toString();
    }

    /** Restarts the consolidated counters (totals, maximum and violations) from the next interval. */
    static void resetConsolidatedCounters() throws WFDBException {
        update("UPDATE PAYG_USAGE SET IN_TOTALS = 'N' WHERE IN_TOTALS = 'Y'");
    }

    static void resetThresholdViolations() throws WFDBException {
        update("UPDATE PAYG_USAGE SET VIOLATION_COUNTED = 'N' WHERE VIOLATION_COUNTED = 'Y'");
    }

    private static void update(String sql) throws WFDBException {
        try (Connection c = Engine.connection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new WFDBException("Usage data could not be reset: " + e.getMessage());
        }
    }
}
