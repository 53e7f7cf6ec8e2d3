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

    WorkflowDescriptor[] getWorkflows() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void loadWorkflows() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    long startJob(String workflow) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    long startJob(String workflow, java.util.HashMap casePacket) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** Schedules a job; returns the scheduled job's id. */
    long startJob(String workflow, java.util.HashMap casePacket, ScheduleInfo when) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    RunningJobDescriptor getRunningJob(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    JobResponseDescriptor getRunningJobs(String[] cpVars) throws RemoteException, com.hp.ov.activator.mwfm.comparator.ComparatorException;

    JobResponseDescriptor getRunningJobs(String[] cpVars, int max, String host) throws RemoteException, com.hp.ov.activator.mwfm.comparator.ComparatorException;

    JobResponseDescriptor getRunningJobs(java.util.HashMap<String, String> criteria, int max) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** Orders the jobs of the later calls: kind "JobDescriptor", key a field name or "CPVar" and a label. */
    void setComparator(String kind, String key, boolean descending) throws RemoteException, com.hp.ov.activator.mwfm.comparator.ComparatorException;

    boolean canKillJob(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void killJob(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void forceKillJob(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void changePriority(long jobId, int priority) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void annotate(String annotation, long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    CasePacket getCasePacketForJob(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    String[] getValidRoles() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    String getJobRequestRole(long jobId, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void setJobRequestRole(long jobId, String queue, String role) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    String getJobTraceRole(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void setJobTraceRole(long jobId, String role) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    String getJobKillRole(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void setJobKillRole(long jobId, String role) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    String getJobDefaultRole(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void setJobDefaultRole(long jobId, String role) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    QueueResponseDescriptor getQueues() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    QueueResponseDescriptor getQueues(String[] cpVars) throws RemoteException, com.hp.ov.activator.mwfm.comparator.ComparatorException;

    QueueResponseDescriptor getQueue(String queue, String[] cpVars) throws RemoteException, com.hp.ov.activator.mwfm.component.WFNoSuchQueueException, com.hp.ov.activator.mwfm.comparator.ComparatorException;

    QueueResponseDescriptor getQueue(String queue, java.util.HashMap<String, String> criteria, int max) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    CountResponseDescriptor getQueueCount(String queue, boolean count) throws RemoteException, com.hp.ov.activator.mwfm.component.WFNoSuchQueueException;

    ListQueuesResponseDescriptor listQueues() throws RemoteException;

    ListQueuesResponseDescriptor listQueues(java.util.HashMap<String, String> criteria) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    JobRequestDescriptor getJobDescriptor(long jobId, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    JobRequestDescriptor getJobDescriptor(long jobId, String queue, String[] cpVars) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** Answers a waiting job: null when the job took the values, else the text of the refusal. */
    Object sendCasePacket(String queue, long jobId, java.util.HashMap values) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    com.hp.ov.activator.util.DatabaseMessagesDescriptor getDBMsgByMessageId(long messageId, String host) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    com.hp.ov.activator.util.DatabaseMessagesDescriptor[] getDBMsgAndTimestampByIdentifier(String identifier) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    ScheduledJobDescriptor getScheduledJobDescriptor(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    ScheduledJobDescriptor[] getScheduledJobs(String patternId, String orderBy) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    ScheduledJobDescriptor[] getScheduledJobs(String patternId, String orderBy, int max) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    ScheduledJobDescriptor[] getScheduledJobs(java.util.HashMap<String, String> criteria, int max) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void modifyScheduledJob(long jobId, ScheduleInfo info) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void deleteScheduledJob(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    boolean isModuleConfigured(String host, String module) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    QueueingInfoDescriptor getQueueingInfo() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void insertQueueConf(String solution, String queue, String description, int permanentThreads, int maxRunning, String queueingClass, long ttl, long cached, boolean lockedInput, boolean lockedOutput) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void updateQueueConf(int id, String solution, String queue, String description, int permanentThreads, int maxRunning, String queueingClass, long ttl, long cached, boolean lockedInput, boolean lockedOutput) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void deleteQueueConf(String solution, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void operatorQueueInputLock(String solution, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void operatorQueueInputUnlock(String solution, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void operatorQueueOutputLock(String solution, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void operatorQueueOutputUnlock(String solution, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void operatorQueueKill(String solution, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;


    // ---- Message queues and the audit trail (issue 6) ----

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
