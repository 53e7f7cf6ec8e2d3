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

    /** The name of the host the engine runs on. */
    String getHostName() throws RemoteException;

    /** The message queues that hold messages, by name. */
    String[] listMessageQueues() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    int getMessageCountForQueue(String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** len messages of the queue from the 0-based offset, sorted by the column sortField (null: message_id). */
    MessageQueueDescriptor getMessageQueue(String queue, int offset, int len, String sortField, boolean ascending)
            throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** Up to max messages of all queues whose columns (JOB_ID, SERVICE_ID, ...) equal the criteria. */
    MessageDescriptor[] getMessages(java.util.HashMap<String, String> criteria, int max) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void deleteMessage(String queue, long messageId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** Deletes the messages of the queue posted up to the date. */
    void deleteAllMessages(String queue, java.util.Date upTo) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** pageSize records the filter (null: all) selects from the 0-based row first, sorted by the column. */
    com.hp.ov.activator.audit.Audit[] getAllAuditRecordsFiltered(int pageSize, int first, String sortColumn, boolean descending,
            com.hp.ov.activator.audit.AuditFilterContent filter) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    int countAllAuditRecordsFiltered(com.hp.ov.activator.audit.AuditFilterContent filter) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    com.hp.ov.activator.audit.Audit getAuditRecord(long auditId) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    java.util.Map<String, String> getAuditRecordParameters(long auditId) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    /** The stored audit filters for any of the roles; null roles: all of them. */
    com.hp.ov.activator.audit.AuditFilter[] getAuditFiltersByRole(String[] roles) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    com.hp.ov.activator.audit.AuditFilter getAuditFilter(String name, String solution) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    boolean existsAuditFilter(String name, String solution) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    void deleteAuditFilter(String name, String solution) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    void createAuditFilter(String name, String solution, String hostName, String creator, String role, String fileName,
            String checksum, java.util.Date timestamp, String afData) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    void updateAuditFilter(String name, String solution, String hostName, String creator, String role, String fileName,
            String checksum, java.util.Date timestamp, String afData) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    // ---- Service order view, activations and transaction tracking (issue 7) ----

    // ---- Users, roles, teams and passwords (issue 8) ----

    // ---- Business calendars and log search (issue 9) ----

    // ---- Licence usage, counters and cluster status (issue 10) ----

    // ---- Self-monitoring and statistics (issue 11) ----

    // ---- Resource pools (issue 12) ----

    // ---- Inventory tree (issue 13) ----

    // ---- Classic tree, workflow launch actions and extended attributes (issue 14) ----

    // ---- Diagrams (issue 15) ----
}
