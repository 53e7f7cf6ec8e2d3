package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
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
    public Vector<ClusterNodeBean> getAllClusterNodes() throws RemoteException {
        try (Connection c = Engine.connection()) {
            return new Vector<ClusterNodeBean>(ClusterNodeBean.getAllClusterNodes(c).values());
        } catch (SQLException e) {
            throw Engine.remote(e);
        }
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

    // ---- Business calendars and log search (issue 9) ----

    // ---- Licence usage, counters and cluster status (issue 10) ----

    // ---- Self-monitoring and statistics (issue 11) ----

    // ---- Resource pools (issue 12) ----

    // ---- Inventory tree (issue 13) ----

    // ---- Classic tree, workflow launch actions and extended attributes (issue 14) ----

    // ---- Diagrams (issue 15) ----
}
