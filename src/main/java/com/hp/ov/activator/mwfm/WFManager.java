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

    // ---- Resource pools (issue 12) ----

    // ---- Inventory tree (issue 13) ----
    boolean isInRole(String role) throws RemoteException;

    long startJob(String workflow) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    long startJob(String workflow, java.util.HashMap casePacket) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    java.util.HashMap<Object, Object> startAndWaitForJob(String workflow) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    java.util.HashMap<Object, Object> startAndWaitForJob(String workflow, java.util.HashMap casePacket) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    // ---- Classic tree, workflow launch actions and extended attributes (issue 14) ----

    // ---- Diagrams (issue 15) ----
}
