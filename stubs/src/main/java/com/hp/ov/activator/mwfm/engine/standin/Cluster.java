package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.InternalSuspendStateDescriptor;
import com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean;
import com.hp.ov.activator.mwfm.engine.object.CounterDescriptor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Function;
import java.util.function.ToIntFunction;

/**
 * Stand-in engine (not the real engine): the cluster nodes, their internal suspend states and the job
 * counters. Each node's engine records its state in CLUSTERNODELIST; when that table cannot be read,
 * the nodes are answered as last seen, as the nodes answer over RMI while the database is down.
 * The counters are computed from the suppliers below, which the job engine feeds (by host name).
 */
final class Cluster {

    /** Jobs running on a host. */
    static volatile ToIntFunction<String> runningJobs = host -> 0;
    /** Jobs waiting in the activation queues of a host. */
    static volatile ToIntFunction<String> queuedJobs = host -> 0;
    /** Jobs scheduled on a host. */
    static volatile ToIntFunction<String> scheduledJobs = host -> 0;
    /** Jobs of a host waiting for a user, by queue name. */
    static volatile Function<String, Map<String, Integer>> waitingJobs = host -> Collections.emptyMap();

    private static Vector<ClusterNodeBean> lastSeen = new Vector<ClusterNodeBean>();

    private Cluster() {
    }

    /** This host's engine is up. */
    static void start() throws SQLException {
        try (Connection c = Engine.connection();
             PreparedStatement ps = c.prepareStatement("UPDATE CLUSTERNODELIST SET ONLINE_STATE = 1 WHERE HOSTNAME = ?")) {
            ps.setString(1, Engine.hostName());
            ps.executeUpdate();
        }
    }

    static synchronized Vector<ClusterNodeBean> nodes() {
        try (Connection c = Engine.connection()) {
            lastSeen = new Vector<ClusterNodeBean>(ClusterNodeBean.getAllClusterNodes(c).values());
        } catch (SQLException e) {
            System.err.println("Engine stand-in: cluster nodes as last seen, the database failed: " + e.getMessage());
        }
        return new Vector<ClusterNodeBean>(lastSeen);
    }

    static Vector<ClusterNodeBean> primaryNodes() {
        Vector<ClusterNodeBean> primary = new Vector<ClusterNodeBean>();
        for (ClusterNodeBean node : nodes()) {
            if (node.getSiteState() == 1) {
                primary.add(node);
            }
        }
        return primary;
    }

    /** An offline node does not answer, so its state stays unknown. */
    static InternalSuspendStateDescriptor suspendStates() {
        InternalSuspendStateDescriptor states = new InternalSuspendStateDescriptor();
        for (ClusterNodeBean node : nodes()) {
            if (node.getOnlineState() == 1) {
                states.setInternalSuspendState(node.getHostName(), "Suspended".equals(node.getInternalSuspendStatus())
                        ? InternalSuspendStateDescriptor.SUSPENDED : InternalSuspendStateDescriptor.RESUMED);
            }
        }
        return states;
    }

    /** Totals over the online nodes, and each online node's own; hidden and non-interactable queues count no waiting jobs. */
    static CounterDescriptor counters(Set<String> hiddenQueues, Set<String> notInteractableQueues) {
        int running = 0, scheduled = 0, waiting = 0, queued = 0;
        Map<String, CounterDescriptor> perNode = new java.util.LinkedHashMap<String, CounterDescriptor>();
        for (ClusterNodeBean node : nodes()) {
            if (node.getOnlineState() != 1) {
                continue;
            }
            String host = node.getHostName();
            int w = 0;
            for (Map.Entry<String, Integer> queue : waitingJobs.apply(host).entrySet()) {
                if ((hiddenQueues == null || !hiddenQueues.contains(queue.getKey()))
                        && (notInteractableQueues == null || !notInteractableQueues.contains(queue.getKey()))) {
                    w += queue.getValue();
                }
            }
            CounterDescriptor own = new CounterDescriptor(runningJobs.applyAsInt(host), scheduledJobs.applyAsInt(host), w,
                    queuedJobs.applyAsInt(host));
            perNode.put(host, own);
            running += own.getRunningJobsCount();
            scheduled += own.getScheduledJobsCount();
            waiting += w;
            queued += own.getQueueCount();
        }
        CounterDescriptor total = new CounterDescriptor(running, scheduled, waiting, queued);
        for (Map.Entry<String, CounterDescriptor> e : perNode.entrySet()) {
            total.setCounters(e.getKey(), e.getValue());
        }
        return total;
    }
}
