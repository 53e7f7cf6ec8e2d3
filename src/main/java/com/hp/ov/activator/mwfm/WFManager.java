package com.hp.ov.activator.mwfm;

import com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * One user's connection to the engine, handed out by WFAuthenticator.login and kept in the HTTP
 * session as "mwfm_session".
 */
public interface WFManager extends Remote {

    boolean isAdmin() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    boolean isScheduleModuleConfigured() throws RemoteException;

    boolean isAuditEnabled(String host) throws RemoteException;

    Vector<ClusterNodeBean> getAllClusterNodes() throws RemoteException;

    /** The user management module, or null when the engine has none. */
    UserManagementManager getUMM() throws RemoteException;

    // ---- Workflows, jobs, queues, scheduling, interaction and debugging (issues 4, 5) ----

    // ---- Message queues and the audit trail (issue 6) ----

    // ---- Service order view, activations and transaction tracking (issue 7) ----

    // ---- Users, roles, teams and passwords (issue 8) ----

    // ---- Business calendars and log search (issue 9) ----

    // ---- Licence usage, counters and cluster status (issue 10) ----

    // ---- Self-monitoring and statistics (issue 11) ----

    /** The name of the cluster node this manager runs on. */
    String getHostName() throws RemoteException;

    /** Whether the module ("self_monitoring", ...) runs on the cluster node. */
    boolean isModuleConfigured(String host, String module) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** The node's current self-monitoring samples. */
    SystemDataResponseDescriptor getSystemData(String node) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** The node's self-monitoring history at a granularity (minutes). */
    SystemDataResponseDescriptor getHistoricalSystemData(String node, long granularity) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** The granularities (minutes) the node keeps history for. */
    long[] getGranularities(String node) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** The full thread dump of the node's JVM. */
    String getFullThreadDump(String node) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    // ---- Resource pools (issue 12) ----

    // ---- Inventory tree (issue 13) ----

    // ---- Classic tree, workflow launch actions and extended attributes (issue 14) ----

    // ---- Diagrams (issue 15) ----
}
