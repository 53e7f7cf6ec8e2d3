package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.component.WFNotAuthorizedException;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.Team;
import com.hp.ov.activator.util.EncryptDecrypt;
import com.hp.ov.activator.util.EncryptDecryptException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in engine: the user management module. Users, roles and teams live in the UMM_* tables
 * of the UI database; passwords are stored as EncryptDecrypt writes them.
 */
public class UserManagementImpl extends UnicastRemoteObject implements UserManagementManager {

    private static final long serialVersionUID = 1L;

    static final String ADMIN_ROLE = "admin";
    /** A password expires this many days after it was set, and the warning starts this many days before. */
    static final int PASSWORD_LIFETIME_DAYS = 90, EXPIRY_ALERT_DAYS = 10;

    UserManagementImpl() throws RemoteException {
    }

    /** Refuses an unknown or disabled user and a wrong password. */
    void authenticate(String user, String password) throws RemoteException, WFException {
        String stored = userColumn(user, "PASSWORD");
        try {
            if (stored == null || password == null || "Y".equals(userColumn(user, "DISABLED"))
                    || !EncryptDecrypt.decrypt(stored).equals(password)) {
                throw new WFNotAuthorizedException("Invalid user name or password for " + user);
            }
        } catch (EncryptDecryptException e) {
            throw new WFException("Stored password of " + user + " is unreadable", e);
        }
    }

    boolean exists(String user) throws RemoteException {
        return userColumn(user, "USERNAME") != null;
    }

    boolean hasRole(String user, String role) throws RemoteException {
        try (Connection c = Engine.connection();
             PreparedStatement ps = c.prepareStatement("SELECT 1 FROM UMM_USER_ROLES WHERE USERNAME = ? AND ROLENAME = ?")) {
            ps.setString(1, user);
            ps.setString(2, role);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw Engine.remote(e);
        }
    }

    /** One column of the user's UMM_USERS row, or null when there is no such user. */
    private String userColumn(String user, String column) throws RemoteException {
        try (Connection c = Engine.connection();
             PreparedStatement ps = c.prepareStatement("SELECT " + column + " FROM UMM_USERS WHERE USERNAME = ?")) {
            ps.setString(1, user);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            throw Engine.remote(e);
        }
    }

    @Override
    public boolean isDBAuth() {
        return true;
    }

    @Override
    public boolean areTeamsEnabled() {
        return true;
    }

    @Override
    public boolean isUserSuperUser(String user) throws RemoteException {
        return "Y".equals(userColumn(user, "SUPER_USER"));
    }

    @Override
    public boolean isUserTeamAdmin(String user) throws RemoteException {
        return "Y".equals(userColumn(user, "TEAM_ADMIN"));
    }

    @Override
    public Team getUserTeam(String user) throws RemoteException {
        String team = userColumn(user, "TEAM");
        return team == null ? null : new Team(team);
    }

    @Override
    public String getExpiryAlertDays(String user, String password) throws RemoteException, WFException {
        authenticate(user, password);
        if ("Y".equals(userColumn(user, "NEVER_EXPIRE"))) {
            return null;
        }
        long age = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - Timestamp.valueOf(userColumn(user, "PASSWORD_CHANGED")).getTime());
        long left = PASSWORD_LIFETIME_DAYS - age;
        return left <= EXPIRY_ALERT_DAYS ? String.valueOf(Math.max(left, 0)) : null;
    }

    @Override
    public boolean checkFirstTimeLoginOuter(String user, String password) throws RemoteException, WFException {
        authenticate(user, password);
        return "Y".equals(userColumn(user, "FIRST_TIME_LOGIN"));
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
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter getInventoryFilter(String name, String tree, String sol) throws RemoteException { return InventoryStore.filter(name, tree, sol); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter[] getUserAndViewTreeInventoryFilters(String user, String tree, String sol, boolean mandatory) throws RemoteException { return InventoryStore.filters(user, tree, sol, mandatory); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch getInventorySearch(String name, String tree, String sol) throws RemoteException { return InventoryStore.search(name, tree, sol); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch[] getUserAndViewTreeInventorySearches(String user, String tree, String sol) throws RemoteException { return InventoryStore.searches(user, tree, sol); }

    // ---- Classic tree, workflow launch actions and extended attributes (issue 14) ----

    // ---- Diagrams (issue 15) ----
}
