package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.SystemDataDescriptor;
import com.hp.ov.activator.mwfm.SystemDataResponseDescriptor;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.component.WFModuleNotDefinedException;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.ActivationQueueSize;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.ActivationThread;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.DatabasePool;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.Gauge;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.Granularity;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.Memory;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.RrdData;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.TotalJobs;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.UserSessions;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.WorkerThread;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

/**
 * Stand-in engine: self-monitoring and statistics. Samples are read from the running JVM, the job
 * counters and the databases; a timer samples every selfmonitor.sample.ms milliseconds (default one
 * minute), keeps the averages per granularity as history and writes a SERVER_STATS row. Each
 * finished job writes its WORKFLOW_STATS row through {@link #jobFinished}.
 */
final class Monitor {

    /** Jobs running now, and jobs in the engine (running or waiting): fed by the job engine. */
    static final AtomicInteger activeJobs = new AtomicInteger();
    static final AtomicInteger totalJobs = new AtomicInteger();

    static final String HEAP = "heap memory (bytes)", NON_HEAP = "non heap memory (bytes)", WORKER = "worker threads",
            ACTIVATION = "activation threads", QUEUE = "activation queue size", TOTAL = "total jobs",
            USERS = "wfm user sessions";
    private static final long[] GRANULARITIES = { 1, 5, 60 };
    /** Buckets kept per granularity. */
    private static final int KEPT = 600;
    private static final int MAX_WORK_LIST = Integer.getInteger("engine.maxWorkListLength", 100);
    private static final int ACTIVATION_THREADS = Integer.getInteger("engine.activationThreads", 10);
    private static final int POOL_SIZE = Integer.getInteger("engine.poolSize", 20);

    private static final Map<String, DataSource> pools = new TreeMap<String, DataSource>();
    private static final Set<Object> sessions = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Object, Boolean>()));
    /** Granularity -> bucket start -> series -> {sum, count}. */
    private static final Map<Long, TreeMap<Long, Map<String, double[]>>> history = new TreeMap<Long, TreeMap<Long, Map<String, double[]>>>();
    private static Timer timer;

    static synchronized void start(DataSource ui, DataSource inventory) {
        pools.put("java:/hpsa/jdbc/uiDB", ui);
        pools.put("java:/hpsa/jdbc/inventoryDB", inventory);
        if (timer == null) {
            timer = new Timer("self-monitoring", true);
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    sample();
                }
            }, 0, Long.getLong("selfmonitor.sample.ms", 60000L));
        }
    }

    static void sessionOpened(Object manager) {
        sessions.add(manager);
    }

    /** Records a finished job's WORKFLOW_STATS row; the times are in milliseconds. */
    static void jobFinished(long jobId, String workflowName, Date start, Date end, long activationTime,
            long processingTime, long waitTime, long idleTime, long persistenceTime) throws SQLException {
        try (Connection c = Engine.connection(); PreparedStatement ps = c.prepareStatement("INSERT INTO WORKFLOW_STATS (STAT_ID, "
                + "HOSTNAME, JOB_ID, DATE_TIME, WORKFLOW_NAME, DURATION_TIME, ACTIVATION_TIME, PROCESSING_TIME, WAIT_TIME, IDLE_TIME, "
                + "PERSISTENCE_TIME, END_TIME) VALUES (NEXT VALUE FOR WORKFLOW_STATS_SEQ, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            ps.setString(1, Engine.hostName());
            ps.setLong(2, jobId);
            ps.setTimestamp(3, new Timestamp(start.getTime()));
            ps.setString(4, workflowName);
            ps.setLong(5, end.getTime() - start.getTime());
            ps.setLong(6, activationTime);
            ps.setLong(7, processingTime);
            ps.setLong(8, waitTime);
            ps.setLong(9, idleTime);
            ps.setLong(10, persistenceTime);
            ps.setTimestamp(11, new Timestamp(end.getTime()));
            ps.executeUpdate();
        }
    }

    private static void check(String node) throws WFException {
        if (!Engine.hostName().equals(node)) {
            throw new WFModuleNotDefinedException("Self monitoring is not configured on node " + node);
        }
    }

    static long[] granularities(String node) throws WFException {
        check(node);
        return GRANULARITIES.clone();
    }

    static SystemDataResponseDescriptor current(String node) throws WFException {
        check(node);
        SystemDataDescriptor data = new SystemDataDescriptor();
        for (Map.Entry<String, Gauge> e : read().entrySet()) {
            data.putSystemData(e.getKey(), e.getValue());
        }
        return answer(node, data);
    }

    static SystemDataResponseDescriptor history(String node, long granularity) throws WFException {
        check(node);
        SystemDataDescriptor data = new SystemDataDescriptor();
        Map<String, java.util.List<RrdData>> series = new TreeMap<String, java.util.List<RrdData>>();
        synchronized (history) {
            TreeMap<Long, Map<String, double[]>> buckets = history.get(granularity);
            if (buckets != null) {
                for (Map.Entry<Long, Map<String, double[]>> b : buckets.entrySet()) {
                    for (Map.Entry<String, double[]> s : b.getValue().entrySet()) {
                        if (!series.containsKey(s.getKey())) {
                            series.put(s.getKey(), new java.util.ArrayList<RrdData>());
                        }
                        series.get(s.getKey()).add(new RrdData(node, s.getKey(), b.getKey(), new Granularity(granularity),
                                (float) (s.getValue()[0] / s.getValue()[1])));
                    }
                }
            }
        }
        for (Map.Entry<String, java.util.List<RrdData>> s : series.entrySet()) {
            data.putHistoricalSystemData(s.getKey(), s.getValue().toArray(new RrdData[0]));
        }
        return answer(node, data);
    }

    static String threadDump(String node) throws WFException {
        check(node);
        StringBuilder dump = new StringBuilder("Full thread dump of " + node + " at " + new Date() + "\n");
        for (ThreadInfo t : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
            dump.append("\n\"").append(t.getThreadName()).append("\" Id=").append(t.getThreadId()).append(' ').append(t.getThreadState());
            if (t.getLockName() != null) {
                dump.append(" on ").append(t.getLockName());
            }
            dump.append('\n');
            for (StackTraceElement frame : t.getStackTrace()) {
                dump.append("\tat ").append(frame).append('\n');
            }
        }
        return dump.toString();
    }

    private static SystemDataResponseDescriptor answer(String node, SystemDataDescriptor data) {
        SystemDataResponseDescriptor response = new SystemDataResponseDescriptor();
        response.putClusterNodeSystemData(node, data);
        return response;
    }

    /** The current samples, by sample name. */
    private static Map<String, Gauge> read() {
        Map<String, Gauge> samples = new LinkedHashMap<String, Gauge>();
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        MemoryUsage nonHeap = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage();
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        int active = activeJobs.get(), total = totalJobs.get();
        samples.put(HEAP, new Memory(heap.getUsed(), heap.getMax() > 0 ? heap.getMax() : heap.getCommitted()));
        samples.put(NON_HEAP, new Memory(nonHeap.getUsed(), nonHeap.getMax() > 0 ? nonHeap.getMax() : nonHeap.getCommitted()));
        samples.put(WORKER, new WorkerThread(threads.getThreadCount(), threads.getPeakThreadCount()));
        samples.put(ACTIVATION, new ActivationThread(active, ACTIVATION_THREADS));
        samples.put(QUEUE, new ActivationQueueSize(total - active, MAX_WORK_LIST));
        samples.put(TOTAL, new TotalJobs(total, MAX_WORK_LIST));
        samples.put(USERS, new UserSessions(sessions.size(), 0));
        for (Map.Entry<String, DataSource> pool : pools.entrySet()) {
            // The connections open on the database, less the one that counts them.
            try (Connection c = pool.getValue().getConnection();
                 ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
                rs.next();
                samples.put(pool.getKey(), new DatabasePool(pool.getKey(), rs.getLong(1) - 1, POOL_SIZE));
            } catch (SQLException e) {
                System.err.println("Self monitoring: " + pool.getKey() + ": " + e.getMessage());
            }
        }
        return samples;
    }

    /** Takes a sample into the history of every granularity and into SERVER_STATS. */
    static void sample() {
        long now = System.currentTimeMillis();
        Map<String, Gauge> samples = read();
        synchronized (history) {
            for (long g : GRANULARITIES) {
                if (!history.containsKey(g)) {
                    history.put(g, new TreeMap<Long, Map<String, double[]>>());
                }
                TreeMap<Long, Map<String, double[]>> buckets = history.get(g);
                long start = now - now % (g * 60000);
                if (!buckets.containsKey(start)) {
                    buckets.put(start, new TreeMap<String, double[]>());
                }
                for (Map.Entry<String, Gauge> s : samples.entrySet()) {
                    double[] sum = buckets.get(start).get(s.getKey());
                    if (sum == null) {
                        buckets.get(start).put(s.getKey(), sum = new double[2]);
                    }
                    sum[0] += s.getValue().getUsed();
                    sum[1]++;
                }
                while (buckets.size() > KEPT) {
                    buckets.pollFirstEntry();
                }
            }
        }
        try (Connection c = Engine.connection(); PreparedStatement ps = c.prepareStatement("INSERT INTO SERVER_STATS (HOSTNAME, "
                + "DATE_TIME, NUM_WORKER_THREADS, NUM_ACTIVATION_THREADS, NUM_RUN_WF, NUM_USERS) VALUES (?, ?, ?, ?, ?, ?)")) {
            ps.setString(1, Engine.hostName());
            ps.setTimestamp(2, new Timestamp(now));
            ps.setLong(3, samples.get(WORKER).getUsed());
            ps.setLong(4, samples.get(ACTIVATION).getUsed());
            ps.setLong(5, samples.get(TOTAL).getUsed());
            ps.setLong(6, samples.get(USERS).getUsed());
            ps.executeUpdate();
        } catch (SQLException e) {
            System.err.println("Self monitoring: SERVER_STATS: " + e.getMessage());
        }
    }
}
