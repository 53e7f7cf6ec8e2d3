/*
 * Serves one user's engine session over RMI. The UnicastRemoteObject superclass exports the object
 * when it is constructed, and the object keeps the user name and the user-management object. Role
 * checks such as isAdmin, isInRole, kill permission and message deletion consult that object for
 * this user. Most other calls pass straight to static helpers for jobs, queues, messages, audits,
 * calendars, logs, cluster, usage, monitoring and pools, with overloads filling absent filters or
 * limits with null or 0. Construction also reports the session to Monitor from an instance
 * initializer, which runs before the constructor body assigns user and umm.
 */
package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.Vector;

/** Stand-in engine: one logged-in user's view of the engine. */
public class ManagerImpl extends UnicastRemoteObject implements WFManager {

    private static final long serialVersionUID = 1L;

    private final String user;
    private final UserManagementImpl umm;

    ManagerImpl(String user, UserManagementImpl umm) throws RemoteException {
        this.user = user;
        this.umm = umm;
    }

    @Override
    public boolean isAdmin() throws RemoteException {
        return umm.hasRole(user, UserManagementImpl.ADMIN_ROLE);
    }

    @Override
    public boolean isScheduleModuleConfigured() {
        return true;
    }

    @Override
    public boolean isAuditEnabled(String host) {
        return true;
    }

    @Override
    public Vector<ClusterNodeBean> getAllClusterNodes() {
        return Cluster.nodes();
    }

    @Override
    public UserManagementManager getUMM() {
        return umm;
    }

    // ---- Workflows, jobs, queues, scheduling, interaction and debugging ----

    @Override
    public com.hp.ov.activator.mwfm.WorkflowDescriptor[] getWorkflows() throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getWorkflows(); }

    @Override
    public void loadWorkflows() throws com.hp.ov.activator.mwfm.component.WFException { Jobs.load(); }

    @Override
    public long startJob(String wf) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.startJob(wf, null); }

    @Override
    public long startJob(String wf, java.util.HashMap cp) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.startJob(wf, cp); }

    @Override
    public long startJob(String wf, java.util.HashMap cp, com.hp.ov.activator.mwfm.ScheduleInfo when) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.schedule(wf, cp, when); }

    @Override
    public com.hp.ov.activator.mwfm.RunningJobDescriptor getRunningJob(long id) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getRunningJob(id); }

    @Override
    public com.hp.ov.activator.mwfm.JobResponseDescriptor getRunningJobs(String[] cpVars) { return Jobs.getRunningJobs(this, cpVars, 0, null); }

    @Override
    public com.hp.ov.activator.mwfm.JobResponseDescriptor getRunningJobs(String[] cpVars, int max, String host) { return Jobs.getRunningJobs(this, cpVars, max, null); }

    @Override
    public com.hp.ov.activator.mwfm.JobResponseDescriptor getRunningJobs(java.util.HashMap<String, String> c, int max) { return Jobs.getRunningJobs(this, null, max, c); }

    @Override
    public void setComparator(String kind, String key, boolean desc) throws com.hp.ov.activator.mwfm.comparator.ComparatorException { Jobs.setComparator(this, kind, key, desc); }

    @Override
    public boolean canKillJob(long id) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Jobs.canKillJob(id, umm, user); }

    @Override
    public void killJob(long id) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { Jobs.killJob(id, false, umm, user); }

    @Override
    public void forceKillJob(long id) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { Jobs.killJob(id, true, umm, user); }

    @Override
    public void changePriority(long id, int priority) throws com.hp.ov.activator.mwfm.component.WFException { Jobs.changePriority(id, priority); }

    @Override
    public void annotate(String annotation, long id) throws com.hp.ov.activator.mwfm.component.WFException { Jobs.annotate(annotation, id); }

    @Override
    public com.hp.ov.activator.mwfm.CasePacket getCasePacketForJob(long id) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getCasePacket(id); }

    @Override
    public String[] getValidRoles() throws RemoteException { return Jobs.getValidRoles(); }

    @Override
    public String getJobRequestRole(long id, String queue) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getRole(id, "request", queue); }

    @Override
    public void setJobRequestRole(long id, String queue, String role) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { Jobs.setRole(id, "request", queue, role); }

    @Override
    public String getJobTraceRole(long id) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getRole(id, "trace", null); }

    @Override
    public void setJobTraceRole(long id, String role) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { Jobs.setRole(id, "trace", null, role); }

    @Override
    public String getJobKillRole(long id) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getRole(id, "kill", null); }

    @Override
    public void setJobKillRole(long id, String role) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { Jobs.setRole(id, "kill", null, role); }

    @Override
    public String getJobDefaultRole(long id) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getRole(id, "default", null); }

    @Override
    public void setJobDefaultRole(long id, String role) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { Jobs.setRole(id, "default", null, role); }

    @Override
    public com.hp.ov.activator.mwfm.QueueResponseDescriptor getQueues() throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getQueues(this, null, null, null, 0); }

    @Override
    public com.hp.ov.activator.mwfm.QueueResponseDescriptor getQueues(String[] cpVars) throws RemoteException { try { return Jobs.getQueues(this, null, cpVars, null, 0); } catch (com.hp.ov.activator.mwfm.component.WFNoSuchQueueException e) { throw new RemoteException(e.getMessage(), e); } }

    @Override
    public com.hp.ov.activator.mwfm.QueueResponseDescriptor getQueue(String q, String[] cpVars) throws com.hp.ov.activator.mwfm.component.WFNoSuchQueueException { return Jobs.getQueues(this, q, cpVars, null, 0); }

    @Override
    public com.hp.ov.activator.mwfm.QueueResponseDescriptor getQueue(String q, java.util.HashMap<String, String> c, int max) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getQueues(this, q, null, c, max); }

    @Override
    public com.hp.ov.activator.mwfm.CountResponseDescriptor getQueueCount(String q, boolean count) throws com.hp.ov.activator.mwfm.component.WFNoSuchQueueException { return Jobs.getQueueCount(q); }

    @Override
    public com.hp.ov.activator.mwfm.ListQueuesResponseDescriptor listQueues() throws RemoteException { try { return Jobs.listQueues(null); } catch (com.hp.ov.activator.mwfm.component.WFNoSuchQueueException e) { throw new RemoteException(e.getMessage(), e); } }

    @Override
    public com.hp.ov.activator.mwfm.ListQueuesResponseDescriptor listQueues(java.util.HashMap<String, String> c) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.listQueues(c); }

    @Override
    public com.hp.ov.activator.mwfm.JobRequestDescriptor getJobDescriptor(long id, String queue) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getJobDescriptor(id, queue, null); }

    @Override
    public com.hp.ov.activator.mwfm.JobRequestDescriptor getJobDescriptor(long id, String queue, String[] cpVars) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getJobDescriptor(id, queue, cpVars); }

    @Override
    public Object sendCasePacket(String queue, long id, java.util.HashMap values) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.sendCasePacket(queue, id, values); }

    @Override
    public com.hp.ov.activator.util.DatabaseMessagesDescriptor getDBMsgByMessageId(long id, String host) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Jobs.getDBMessage(id); }

    @Override
    public com.hp.ov.activator.util.DatabaseMessagesDescriptor[] getDBMsgAndTimestampByIdentifier(String identifier) throws RemoteException { return Jobs.getDBMessages("IDENTIFIER", identifier); }

    @Override
    public com.hp.ov.activator.mwfm.ScheduledJobDescriptor getScheduledJobDescriptor(long id) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getScheduled(id); }

    @Override
    public com.hp.ov.activator.mwfm.ScheduledJobDescriptor[] getScheduledJobs(String pattern, String orderBy) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getScheduledJobs(this, pattern, orderBy, 0, null); }

    @Override
    public com.hp.ov.activator.mwfm.ScheduledJobDescriptor[] getScheduledJobs(String pattern, String orderBy, int max) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getScheduledJobs(this, pattern, orderBy, max, null); }

    @Override
    public com.hp.ov.activator.mwfm.ScheduledJobDescriptor[] getScheduledJobs(java.util.HashMap<String, String> c, int max) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.getScheduledJobs(this, null, null, max, c); }

    @Override
    public void modifyScheduledJob(long id, com.hp.ov.activator.mwfm.ScheduleInfo info) throws com.hp.ov.activator.mwfm.component.WFException { Jobs.modifyScheduled(id, info); }

    @Override
    public void deleteScheduledJob(long id) throws com.hp.ov.activator.mwfm.component.WFException { Jobs.deleteScheduled(id); }

    @Override
    public com.hp.ov.activator.mwfm.QueueingInfoDescriptor getQueueingInfo() throws RemoteException { return Jobs.getQueueingInfo(); }

    @Override
    public void insertQueueConf(String s, String q, String d, int t, int m, String c, long ttl, long cached, boolean li, boolean lo) throws com.hp.ov.activator.mwfm.component.WFException { Jobs.saveQueueConf(-1, s, q, d, t, m, c, ttl, cached, li, lo); }

    @Override
    public void updateQueueConf(int id, String s, String q, String d, int t, int m, String c, long ttl, long cached, boolean li, boolean lo) throws com.hp.ov.activator.mwfm.component.WFException { Jobs.saveQueueConf(id, s, q, d, t, m, c, ttl, cached, li, lo); }

    @Override
    public void deleteQueueConf(String s, String q) throws com.hp.ov.activator.mwfm.component.WFException { Jobs.deleteQueueConf(s, q); }

    @Override
    public void operatorQueueInputLock(String s, String q) throws com.hp.ov.activator.mwfm.component.WFException { Jobs.operate(s, q, "inputLock"); }

    @Override
    public void operatorQueueInputUnlock(String s, String q) throws com.hp.ov.activator.mwfm.component.WFException { Jobs.operate(s, q, "inputUnlock"); }

    @Override
    public void operatorQueueOutputLock(String s, String q) throws com.hp.ov.activator.mwfm.component.WFException { Jobs.operate(s, q, "outputLock"); }

    @Override
    public void operatorQueueOutputUnlock(String s, String q) throws com.hp.ov.activator.mwfm.component.WFException { Jobs.operate(s, q, "outputUnlock"); }

    @Override
    public void operatorQueueKill(String s, String q) throws com.hp.ov.activator.mwfm.component.WFException { Jobs.operate(s, q, "kill"); }


    // ---- Message queues and the audit trail ----

    @Override public String getHostName() { return Engine.hostName(); }
    @Override public String[] listMessageQueues() throws com.hp.ov.activator.mwfm.component.WFException { return Messages.queues(); }
    @Override public int getMessageCountForQueue(String queue) throws com.hp.ov.activator.mwfm.component.WFException { return Messages.count(queue); }
    @Override public com.hp.ov.activator.mwfm.MessageQueueDescriptor getMessageQueue(String queue, int offset, int len, String sortField, boolean ascending) throws com.hp.ov.activator.mwfm.component.WFException { return Messages.page(queue, offset, len, sortField, ascending); }
    @Override public com.hp.ov.activator.mwfm.MessageDescriptor[] getMessages(java.util.HashMap<String, String> criteria, int max) throws com.hp.ov.activator.mwfm.component.WFException { return Messages.find(criteria, max); }
    @Override public void deleteMessage(String queue, long messageId) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { Messages.delete(isAdmin(), queue, messageId); }
    @Override public void deleteAllMessages(String queue, java.util.Date upTo) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { Messages.deleteAll(isAdmin(), queue, upTo); }
    @Override public com.hp.ov.activator.audit.Audit[] getAllAuditRecordsFiltered(int pageSize, int first, String sortColumn, boolean descending, com.hp.ov.activator.audit.AuditFilterContent filter) throws SQLException { return Audits.page(pageSize, first, sortColumn, descending, filter); }
    @Override public int countAllAuditRecordsFiltered(com.hp.ov.activator.audit.AuditFilterContent filter) throws SQLException { return Audits.count(filter); }
    @Override public com.hp.ov.activator.audit.Audit getAuditRecord(long auditId) throws SQLException { return Audits.get(auditId); }
    @Override public java.util.Map<String, String> getAuditRecordParameters(long auditId) throws SQLException { return Audits.parameters(auditId); }
    @Override public com.hp.ov.activator.audit.AuditFilter[] getAuditFiltersByRole(String[] roles) throws SQLException { return Audits.filters(roles); }
    @Override public com.hp.ov.activator.audit.AuditFilter getAuditFilter(String name, String solution) throws SQLException { return Audits.filter(name, solution); }
    @Override public boolean existsAuditFilter(String name, String solution) throws SQLException { return Audits.filter(name, solution) != null; }
    @Override public void deleteAuditFilter(String name, String solution) throws SQLException { Audits.deleteFilter(name, solution); }
    @Override public void createAuditFilter(String name, String solution, String hostName, String creator, String role, String fileName, String checksum, java.util.Date timestamp, String afData) throws SQLException { Audits.saveFilter(true, name, solution, hostName, creator, role, fileName, checksum, timestamp, afData); }
    @Override public void updateAuditFilter(String name, String solution, String hostName, String creator, String role, String fileName, String checksum, java.util.Date timestamp, String afData) throws SQLException { Audits.saveFilter(false, name, solution, hostName, creator, role, fileName, checksum, timestamp, afData); }

    // ---- Service order view, activations and transaction tracking ----
    @Override public java.util.List<com.hp.ov.activator.resmgr.kernel.ActivationQueueBean> getOngoingActivations(java.util.HashMap<String, String> criteria) throws com.hp.ov.activator.mwfm.component.WFException { return Activations.ongoing(criteria, false); }
    @Override public java.util.List<com.hp.ov.activator.resmgr.kernel.ActivationQueueBean> getOngoingActivations(java.util.HashMap<String, String> criteria, boolean lockedOnly) throws com.hp.ov.activator.mwfm.component.WFException { return Activations.ongoing(criteria, lockedOnly); }
    @Override public com.hp.ov.activator.mwfm.RequestQueueDetails getRequestQueueDetails(String queue, java.util.HashMap<String, String> criteria) throws com.hp.ov.activator.mwfm.component.WFException { return new com.hp.ov.activator.mwfm.RequestQueueDetails(Jobs.getQueues(this, queue, null, criteria, 0).queues[0].jobs.length); }
    @Override public void deleteAllMessages(java.util.HashMap<String, String> criteria) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { Messages.deleteAll(isAdmin(), criteria); }

    // ---- Users, roles, teams and passwords ----
    @Override public boolean isInRole(String role) throws RemoteException { return umm.hasRole(user, role); }

    // ---- Business calendars and log search ----
    @Override public java.util.List<String> getCalendarNames() { return Calendars.names(); }
    @Override public com.hp.ov.activator.util.businesscalendar.CalendarData retrieveBusinessCalendar(String name, java.util.List<Integer> years) throws com.hp.ov.activator.mwfm.component.WFException { return Calendars.retrieve(name, years); }
    @Override public void updateBusinessCalendar(com.hp.ov.activator.util.businesscalendar.CalendarData data) throws com.hp.ov.activator.mwfm.component.WFException { Calendars.update(data); }
    @Override public void deleteCalendar(String name) throws com.hp.ov.activator.mwfm.component.WFException { Calendars.delete(name); }
    @Override public void cleanupCalendar(String name, java.util.List<Integer> years) throws com.hp.ov.activator.mwfm.component.WFException { Calendars.cleanup(name, years); }
    @Override public boolean isModuleConfigured(String host, String module) { return Engine.moduleConfigured(host, module); }
    @Override public com.hp.ov.activator.mwfm.LogSearchPage searchLog(String query, int max, boolean reverse, String unused) throws com.hp.ov.activator.mwfm.component.WFException { return EngineLog.search(query, max, reverse); }
    @Override public com.hp.ov.activator.mwfm.LogFileHostInfo getLogFileHostInfo(String uniqueIdentifier) throws com.hp.ov.activator.mwfm.component.WFException { return EngineLog.fileOf(uniqueIdentifier); }
    @Override public java.util.TreeMap<String, Object> getLogSearchConfig() { return EngineLog.config(); }
    @Override public java.util.TreeMap<String, java.util.TreeSet<String>> getUniqueFieldTerms() { return EngineLog.terms(); }

    // ---- Licence usage, counters and cluster status ----
    @Override public com.hp.ov.activator.mwfm.engine.object.CounterDescriptor getCounters() { return Cluster.counters(null, null); }
    @Override public com.hp.ov.activator.mwfm.engine.object.CounterDescriptor getCounters(java.util.HashSet<String> hiddenQueues, java.util.HashSet<String> notInteractableQueues) { return Cluster.counters(hiddenQueues, notInteractableQueues); }
    @Override public Vector<ClusterNodeBean> getPrimaryClusterNodes() { return Cluster.primaryNodes(); }
    @Override public com.hp.ov.activator.mwfm.InternalSuspendStateDescriptor getInternalSuspendStates() { return Cluster.suspendStates(); }
    @Override public Object getPaygData() throws com.hp.ov.activator.mwfm.component.WFException { return Usage.data(); }
    @Override public java.util.Map<String, Object> getCachedPaygData() throws com.hp.ov.activator.mwfm.component.WFException { return Usage.data(); }
    @Override public String getUsageReport(int months) throws com.hp.ov.activator.mwfm.component.WFException { return Usage.report(months); }
    @Override public void resetUsageThresholdViolations() throws com.hp.ov.activator.mwfm.component.WFException { Usage.resetThresholdViolations(); }
    @Override public void resetConsolidatedCounters() throws com.hp.ov.activator.mwfm.component.WFException { Usage.resetConsolidatedCounters(); }

    // ---- Self-monitoring and statistics ----

    { Monitor.sessionOpened(this); }

    @Override public com.hp.ov.activator.mwfm.SystemDataResponseDescriptor getSystemData(String node) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Monitor.current(node); }
    @Override public com.hp.ov.activator.mwfm.SystemDataResponseDescriptor getHistoricalSystemData(String node, long granularity) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Monitor.history(node, granularity); }
    @Override public long[] getGranularities(String node) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Monitor.granularities(node); }
    @Override public String getFullThreadDump(String node) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Monitor.threadDump(node); }

    // ---- Resource pools ----
    @Override public void createPool(com.hp.ov.activator.pooling.data.PoolConfigurationDescriptor pool) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { Pools.create(pool); }
    @Override public com.hp.ov.activator.mwfm.ResponseDescriptor updatePool(com.hp.ov.activator.pooling.data.PoolConfigurationDescriptor pool) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Pools.update(pool); }
    @Override public com.hp.ov.activator.mwfm.CommonWFManager.PoolGlobalInfo getPool(String plugInName, String poolName) { return Pools.get(plugInName, poolName); }
    @Override public java.util.Map<Object, com.hp.ov.activator.mwfm.CommonWFManager.PoolGlobalInfo> getPools(int startRow, int rows, String sortField, boolean ascending, java.util.Map<String, String> filters) { return Pools.page(startRow, rows, sortField, ascending, filters); }
    @Override public int getPoolsCount(java.util.Map<String, String> filters) { return Pools.count(filters); }
    @Override public void deletePool(String plugInName, String poolName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { Pools.delete(plugInName, poolName); }
    @Override public void enablePool(String plugInName, String poolName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { Pools.enable(plugInName, poolName, true); }
    @Override public void disablePool(String plugInName, String poolName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { Pools.enable(plugInName, poolName, false); }
    @Override public com.hp.ov.activator.mwfm.ResponseDescriptor registerPool(com.hp.ov.activator.pooling.data.PoolConfigurationDescriptor pool, String nodeName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Pools.register(pool, nodeName); }
    @Override public com.hp.ov.activator.mwfm.ResponseDescriptor unregisterPool(String plugInName, String poolName, String nodeName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Pools.unregister(plugInName, poolName, nodeName); }
    @Override public com.hp.ov.activator.mwfm.ResponseDescriptor resumePool(String plugInName, String poolName, String reason) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Pools.resume(plugInName, poolName); }
    @Override public com.hp.ov.activator.mwfm.ResponseDescriptor suspendPool(String plugInName, String poolName, String reason) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Pools.suspend(plugInName, poolName); }
    @Override public com.hp.ov.activator.mwfm.ResponseDescriptor killPool(String plugInName, String poolName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Pools.stop(plugInName, poolName); }
    @Override public com.hp.ov.activator.mwfm.ResponseDescriptor stopPool(String plugInName, String poolName) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Pools.stop(plugInName, poolName); }

    // ---- Inventory tree ----
    @Override public java.util.HashMap<Object, Object> startAndWaitForJob(String wf) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.startAndWait(wf, null); }
    @Override public java.util.HashMap<Object, Object> startAndWaitForJob(String wf, java.util.HashMap cp) throws com.hp.ov.activator.mwfm.component.WFException { return Jobs.startAndWait(wf, cp); }

    // ---- Classic tree, workflow launch actions and extended attributes ----
    @Override
    public com.hp.ov.activator.mwfm.MessageQueueDescriptor[] getMessageQueues() throws com.hp.ov.activator.mwfm.component.WFException { return Messages.all(); }

    // ---- Diagrams ----
}
