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

    /**
     * Over RMI every argument and result is copied, so changing a returned descriptor leaves the
     * engine as it was; a RemoteException means the call itself failed.
     */
    boolean isAdmin() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    boolean isScheduleModuleConfigured() throws RemoteException;

    /**
     * The answer concerns the named host only.
     */
    boolean isAuditEnabled(String host) throws RemoteException;

    Vector<ClusterNodeBean> getAllClusterNodes() throws RemoteException;

    /** The user management module, or null when the engine has none. */
    UserManagementManager getUMM() throws RemoteException;

    // ---- Workflows, jobs, queues, scheduling, interaction and debugging ----

    WorkflowDescriptor[] getWorkflows() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void loadWorkflows() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    long startJob(String workflow) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * casePacket is a raw HashMap sent by value; every key and value must be Serializable, or the
     * call fails with a RemoteException.
     */
    long startJob(String workflow, java.util.HashMap casePacket) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** Schedules a job; returns the scheduled job's id. */
    long startJob(String workflow, java.util.HashMap casePacket, ScheduleInfo when) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    RunningJobDescriptor getRunningJob(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * The cpVars overloads throw ComparatorException rather than WFException. Their order is the
     * one last set with setComparator on this connection.
     */
    JobResponseDescriptor getRunningJobs(String[] cpVars) throws RemoteException, com.hp.ov.activator.mwfm.comparator.ComparatorException;

    /**
     * Only this overload takes a host.
     */
    JobResponseDescriptor getRunningJobs(String[] cpVars, int max, String host) throws RemoteException, com.hp.ov.activator.mwfm.comparator.ComparatorException;

    /**
     * This criteria form throws WFException instead of ComparatorException, so catch clauses
     * differ per overload.
     */
    JobResponseDescriptor getRunningJobs(java.util.HashMap<String, String> criteria, int max) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** Orders the jobs of the later calls: kind "JobDescriptor", key a field name or "CPVar" and a label. */
    void setComparator(String kind, String key, boolean descending) throws RemoteException, com.hp.ov.activator.mwfm.comparator.ComparatorException;

    /**
     * A separate check, so callers can test a job before killJob or forceKillJob.
     */
    boolean canKillJob(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void killJob(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void forceKillJob(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void changePriority(long jobId, int priority) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * The annotation comes first and the job id second, the reverse of the other job calls.
     */
    void annotate(String annotation, long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    CasePacket getCasePacketForJob(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    String[] getValidRoles() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * The request role is set per job and queue; the trace, kill and default roles below are set
     * per job only.
     */
    String getJobRequestRole(long jobId, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void setJobRequestRole(long jobId, String queue, String role) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    String getJobTraceRole(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void setJobTraceRole(long jobId, String role) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    String getJobKillRole(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void setJobKillRole(long jobId, String role) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    String getJobDefaultRole(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void setJobDefaultRole(long jobId, String role) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * Every getQueues and getQueue form answers with a QueueResponseDescriptor; read its queues
     * array or map.
     */
    QueueResponseDescriptor getQueues() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    QueueResponseDescriptor getQueues(String[] cpVars) throws RemoteException, com.hp.ov.activator.mwfm.comparator.ComparatorException;

    /**
     * This overload and getQueueCount declare WFNoSuchQueueException; the criteria overload
     * declares WFException.
     */
    QueueResponseDescriptor getQueue(String queue, String[] cpVars) throws RemoteException, com.hp.ov.activator.mwfm.component.WFNoSuchQueueException, com.hp.ov.activator.mwfm.comparator.ComparatorException;

    QueueResponseDescriptor getQueue(String queue, java.util.HashMap<String, String> criteria, int max) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    CountResponseDescriptor getQueueCount(String queue, boolean count) throws RemoteException, com.hp.ov.activator.mwfm.component.WFNoSuchQueueException;

    /**
     * Without criteria, only RemoteException is declared.
     */
    ListQueuesResponseDescriptor listQueues() throws RemoteException;

    ListQueuesResponseDescriptor listQueues(java.util.HashMap<String, String> criteria) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    JobRequestDescriptor getJobDescriptor(long jobId, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    JobRequestDescriptor getJobDescriptor(long jobId, String queue, String[] cpVars) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** Answers a waiting job: null when the job took the values, else the text of the refusal. */
    Object sendCasePacket(String queue, long jobId, java.util.HashMap values) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * Looked up on the named host.
     */
    com.hp.ov.activator.util.DatabaseMessagesDescriptor getDBMsgByMessageId(long messageId, String host) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    com.hp.ov.activator.util.DatabaseMessagesDescriptor[] getDBMsgAndTimestampByIdentifier(String identifier) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    ScheduledJobDescriptor getScheduledJobDescriptor(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    ScheduledJobDescriptor[] getScheduledJobs(String patternId, String orderBy) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    ScheduledJobDescriptor[] getScheduledJobs(String patternId, String orderBy, int max) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    ScheduledJobDescriptor[] getScheduledJobs(java.util.HashMap<String, String> criteria, int max) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * With a ScheduleInfo from its short constructor (isFull false), the job's serviceId,
     * repeatingType and handlePastSchedulings stay as they were.
     */
    void modifyScheduledJob(long jobId, ScheduleInfo info) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void deleteScheduledJob(long jobId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * Each QueueInfo's runtimeInfo holds one QueueRuntimeInfo per cluster node.
     */
    QueueingInfoDescriptor getQueueingInfo() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * The argument order differs from QueueInfo's fields: permanentThreads comes before maxRunning
     * and ttl before cached, so match positions with care.
     */
    void insertQueueConf(String solution, String queue, String description, int permanentThreads, int maxRunning, String queueingClass, long ttl, long cached, boolean lockedInput, boolean lockedOutput) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * Same arguments as insertQueueConf after the leading id.
     */
    void updateQueueConf(int id, String solution, String queue, String description, int permanentThreads, int maxRunning, String queueingClass, long ttl, long cached, boolean lockedInput, boolean lockedOutput) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * The queue configuration and operator queue calls all name the queue by (solution, queue).
     */
    void deleteQueueConf(String solution, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void operatorQueueInputLock(String solution, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void operatorQueueInputUnlock(String solution, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void operatorQueueOutputLock(String solution, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void operatorQueueOutputUnlock(String solution, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void operatorQueueKill(String solution, String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;


    // ---- Message queues and the audit trail ----

    /** The name of the host the engine runs on. */
    String getHostName() throws RemoteException;

    /** The message queues that hold messages, by name. */
    String[] listMessageQueues() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * Use with getMessageQueue's offset and len to page through the queue.
     */
    int getMessageCountForQueue(String queue) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** len messages of the queue from the 0-based offset, sorted by the column sortField (null: message_id). */
    MessageQueueDescriptor getMessageQueue(String queue, int offset, int len, String sortField, boolean ascending)
            throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** Up to max messages of all queues whose columns (JOB_ID, SERVICE_ID, ...) equal the criteria. */
    MessageDescriptor[] getMessages(java.util.HashMap<String, String> criteria, int max) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * Needs the queue as well as the message id.
     */
    void deleteMessage(String queue, long messageId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** Deletes the messages of the queue posted up to the date. */
    void deleteAllMessages(String queue, java.util.Date upTo) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** pageSize records the filter (null: all) selects from the 0-based row first, sorted by the column. */
    com.hp.ov.activator.audit.Audit[] getAllAuditRecordsFiltered(int pageSize, int first, String sortColumn, boolean descending,
            com.hp.ov.activator.audit.AuditFilterContent filter) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    /**
     * Pass the same filter as to getAllAuditRecordsFiltered to get the total its pages come from.
     */
    int countAllAuditRecordsFiltered(com.hp.ov.activator.audit.AuditFilterContent filter) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    /**
     * The audit calls declare SQLException and WFConnectivityException instead of WFException.
     */
    com.hp.ov.activator.audit.Audit getAuditRecord(long auditId) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    java.util.Map<String, String> getAuditRecordParameters(long auditId) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    /** The stored audit filters for any of the roles; null roles: all of them. */
    com.hp.ov.activator.audit.AuditFilter[] getAuditFiltersByRole(String[] roles) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    com.hp.ov.activator.audit.AuditFilter getAuditFilter(String name, String solution) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    /**
     * An audit filter is named by (name, solution).
     */
    boolean existsAuditFilter(String name, String solution) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    void deleteAuditFilter(String name, String solution) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    /**
     * Same parameters as updateAuditFilter.
     */
    void createAuditFilter(String name, String solution, String hostName, String creator, String role, String fileName,
            String checksum, java.util.Date timestamp, String afData) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    void updateAuditFilter(String name, String solution, String hostName, String creator, String role, String fileName,
            String checksum, java.util.Date timestamp, String afData) throws java.sql.SQLException, com.hp.ov.activator.mwfm.component.WFConnectivityException, RemoteException;

    // ---- Service order view, activations and transaction tracking ----

    /** The ongoing activations whose columns (JOB_ID, SERVICE_ID, ...) equal the criteria (null: all). */
    java.util.List<com.hp.ov.activator.resmgr.kernel.ActivationQueueBean> getOngoingActivations(java.util.HashMap<String, String> criteria) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** As above; lockedOnly: only the activations that hold a lock. */
    java.util.List<com.hp.ov.activator.resmgr.kernel.ActivationQueueBean> getOngoingActivations(java.util.HashMap<String, String> criteria, boolean lockedOnly) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** The jobs of the queue that match the criteria. */
    RequestQueueDetails getRequestQueueDetails(String queue, java.util.HashMap<String, String> criteria) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** Deletes the messages of all queues whose columns (JOB_ID, SERVICE_ID, ...) equal the criteria. */
    void deleteAllMessages(java.util.HashMap<String, String> criteria) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    // ---- Users, roles, teams and passwords ----

    /** True when the logged-in user has the role. */
    boolean isInRole(String role) throws RemoteException;

    // ---- Business calendars and log search ----
    java.util.List<String> getCalendarNames() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** The calendar with its one-off holidays of the given years; WFException when there is none of that name. */
    com.hp.ov.activator.util.businesscalendar.CalendarData retrieveBusinessCalendar(String name, java.util.List<Integer> years)
            throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** Stores the calendar under its name; its one-off holidays replace those of the same years. */
    void updateBusinessCalendar(com.hp.ov.activator.util.businesscalendar.CalendarData data)
            throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * Drops the whole calendar, unlike cleanupCalendar, which drops only old one-off holidays.
     */
    void deleteCalendar(String name) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** Drops the one-off holidays of the years before the first of the given years. */
    void cleanupCalendar(String name, java.util.List<Integer> years) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** Whether the module ("log_search_module", "self_monitoring", "queue_module") runs on the host. */
    boolean isModuleConfigured(String host, String module) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** The first max log entries matching the query (Lucene syntax), oldest first or, when reverse, newest first. */
    LogSearchPage searchLog(String query, int max, boolean reverse, String unused)
            throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    LogFileHostInfo getLogFileHostInfo(String uniqueIdentifier) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * A TreeMap, so the configuration keys come back sorted.
     */
    java.util.TreeMap<String, Object> getLogSearchConfig() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** The values that occur in each field of the log entries. */
    java.util.TreeMap<String, java.util.TreeSet<String>> getUniqueFieldTerms() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    // ---- Licence usage, counters and cluster status ----
    // Counters: totals, and per node through CounterDescriptor.getCounters(host); the queue sets
    // are those hidden from the user and those the user may not interact with.
    com.hp.ov.activator.mwfm.engine.object.CounterDescriptor getCounters() throws RemoteException;

    com.hp.ov.activator.mwfm.engine.object.CounterDescriptor getCounters(java.util.HashSet<String> hiddenQueues, java.util.HashSet<String> notInteractableQueues) throws RemoteException;

    /** The cluster nodes of the primary sites. */
    Vector<ClusterNodeBean> getPrimaryClusterNodes() throws RemoteException;

    InternalSuspendStateDescriptor getInternalSuspendStates() throws RemoteException;

    /** Pay-as-you-go usage: a Map with "consolidated_data" (ConsolidatedUsageData), "interval" and "threshold" (Long); empty without usage. */
    Object getPaygData() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * Already typed as a Map, unlike getPaygData, which returns Object and needs a cast.
     */
    java.util.Map<String, Object> getCachedPaygData() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** The usage of the last months, as text. */
    String getUsageReport(int months) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void resetUsageThresholdViolations() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void resetConsolidatedCounters() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    // ---- Self-monitoring and statistics ----

    /** The node's current self-monitoring samples. */
    SystemDataResponseDescriptor getSystemData(String node) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** The node's self-monitoring history at a granularity (minutes). */
    SystemDataResponseDescriptor getHistoricalSystemData(String node, long granularity) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** The granularities (minutes) the node keeps history for. */
    long[] getGranularities(String node) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** The full thread dump of the node's JVM. */
    String getFullThreadDump(String node) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    // ---- Resource pools ----
    // A pool is named by its plug-in and its own name; the plug-in always comes first.

    void createPool(com.hp.ov.activator.pooling.data.PoolConfigurationDescriptor pool) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * Node failures come back in getExceptionMap(), each node mapped to its exception or null. So
     * a normal return does not mean every node succeeded, and the same holds for each pool call
     * that returns a ResponseDescriptor.
     */
    ResponseDescriptor updatePool(com.hp.ov.activator.pooling.data.PoolConfigurationDescriptor pool) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** The pool, or null when there is none. */
    CommonWFManager.PoolGlobalInfo getPool(String plugInName, String poolName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /** One page of the pools matching the filters (field name to leading text), in order; a null sort field means by pool name. */
    java.util.Map<Object, CommonWFManager.PoolGlobalInfo> getPools(int startRow, int rows, String sortField, boolean ascending, java.util.Map<String, String> filters) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * Pass the same filters as to getPools to get the row count its pages come from.
     */
    int getPoolsCount(java.util.Map<String, String> filters) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * deletePool, enablePool and disablePool return nothing, so they give no per-node report.
     */
    void deletePool(String plugInName, String poolName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void enablePool(String plugInName, String poolName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    void disablePool(String plugInName, String poolName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    ResponseDescriptor registerPool(com.hp.ov.activator.pooling.data.PoolConfigurationDescriptor pool, String nodeName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    ResponseDescriptor unregisterPool(String plugInName, String poolName, String nodeName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    ResponseDescriptor resumePool(String plugInName, String poolName, String reason) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    ResponseDescriptor suspendPool(String plugInName, String poolName, String reason) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    ResponseDescriptor killPool(String plugInName, String poolName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    ResponseDescriptor stopPool(String plugInName, String poolName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    // ---- Inventory tree ----
    /** Starts a job and waits until it ends; its final case packet, with its JOB_ID. */
    java.util.HashMap<Object, Object> startAndWaitForJob(String workflow) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    /**
     * Blocks the calling thread for the job's whole run, since the call returns only when the job
     * ends; casePacket entries must be Serializable.
     */
    java.util.HashMap<Object, Object> startAndWaitForJob(String workflow, java.util.HashMap casePacket) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    // ---- Classic tree, workflow launch actions and extended attributes ----
    /** Every message queue that holds messages, with all its messages. */
    MessageQueueDescriptor[] getMessageQueues() throws RemoteException, com.hp.ov.activator.mwfm.component.WFException;

    // ---- Diagrams ----
}
