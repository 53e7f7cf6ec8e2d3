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

    // ---- Workflows, jobs, queues, scheduling, interaction and debugging (issues 4, 5) ----

    // ---- Message queues and the audit trail (issue 6) ----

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

    // ---- Service order view, activations and transaction tracking (issue 7) ----

    // ---- Users, roles, teams and passwords (issue 8) ----
    @Override public boolean isInRole(String role) throws RemoteException { return umm.hasRole(user, role); }

    // ---- Business calendars and log search (issue 9) ----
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

    // ---- Licence usage, counters and cluster status (issue 10) ----
    @Override public com.hp.ov.activator.mwfm.engine.object.CounterDescriptor getCounters() { return Cluster.counters(null, null); }
    @Override public com.hp.ov.activator.mwfm.engine.object.CounterDescriptor getCounters(java.util.HashSet<String> hiddenQueues, java.util.HashSet<String> notInteractableQueues) { return Cluster.counters(hiddenQueues, notInteractableQueues); }
    @Override public Vector<ClusterNodeBean> getPrimaryClusterNodes() { return Cluster.primaryNodes(); }
    @Override public com.hp.ov.activator.mwfm.InternalSuspendStateDescriptor getInternalSuspendStates() { return Cluster.suspendStates(); }
    @Override public Object getPaygData() throws com.hp.ov.activator.mwfm.component.WFException { return Usage.data(); }
    @Override public java.util.Map<String, Object> getCachedPaygData() throws com.hp.ov.activator.mwfm.component.WFException { return Usage.data(); }
    @Override public String getUsageReport(int months) throws com.hp.ov.activator.mwfm.component.WFException { return Usage.report(months); }
    @Override public void resetUsageThresholdViolations() throws com.hp.ov.activator.mwfm.component.WFException { Usage.resetThresholdViolations(); }
    @Override public void resetConsolidatedCounters() throws com.hp.ov.activator.mwfm.component.WFException { Usage.resetConsolidatedCounters(); }

    // ---- Self-monitoring and statistics (issue 11) ----

    { Monitor.sessionOpened(this); }

    @Override public com.hp.ov.activator.mwfm.SystemDataResponseDescriptor getSystemData(String node) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Monitor.current(node); }
    @Override public com.hp.ov.activator.mwfm.SystemDataResponseDescriptor getHistoricalSystemData(String node, long granularity) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Monitor.history(node, granularity); }
    @Override public long[] getGranularities(String node) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Monitor.granularities(node); }
    @Override public String getFullThreadDump(String node) throws RemoteException, com.hp.ov.activator.mwfm.component.WFException { return Monitor.threadDump(node); }

    // ---- Resource pools (issue 12) ----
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

    // ---- Inventory tree (issue 13) ----

    // ---- Classic tree, workflow launch actions and extended attributes (issue 14) ----

    // ---- Diagrams (issue 15) ----
}
