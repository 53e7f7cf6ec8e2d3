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

    // ---- Service order view, activations and transaction tracking (issue 7) ----

    // ---- Users, roles, teams and passwords (issue 8) ----

    // ---- Business calendars and log search (issue 9) ----

    // ---- Licence usage, counters and cluster status (issue 10) ----

    // ---- Self-monitoring and statistics (issue 11) ----

    // ---- Resource pools (issue 12) ----

    // ---- Inventory tree (issue 13) ----
    @Override public boolean isInRole(String role) throws RemoteException { return umm.hasRole(user, role); }
    @Override public long startJob(String wf) throws RemoteException { return InventoryJobs.start(user, wf, null); }
    @Override public long startJob(String wf, java.util.HashMap cp) throws RemoteException { return InventoryJobs.start(user, wf, cp); }
    @Override public java.util.HashMap<Object, Object> startAndWaitForJob(String wf) throws RemoteException { return InventoryJobs.run(user, wf, null); }
    @Override public java.util.HashMap<Object, Object> startAndWaitForJob(String wf, java.util.HashMap cp) throws RemoteException { return InventoryJobs.run(user, wf, cp); }

    // ---- Classic tree, workflow launch actions and extended attributes (issue 14) ----

    // ---- Diagrams (issue 15) ----
}
