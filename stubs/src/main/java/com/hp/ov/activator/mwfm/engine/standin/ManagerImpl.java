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
    public boolean isModuleConfigured(String host, String module) throws RemoteException { return getAllClusterNodes().stream().anyMatch(n -> n.getHostName().equals(host)); }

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
