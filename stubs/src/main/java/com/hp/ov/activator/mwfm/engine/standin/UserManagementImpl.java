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

    // ---- Workflows, jobs, queues, scheduling, interaction and debugging ----

    // ---- Message queues and the audit trail ----


    // ---- Service order view, activations and transaction tracking ----

    // ---- Users, roles, teams and passwords ----
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.Team getTeam(String t) throws RemoteException, WFException { return UserAdmin.getTeam(t); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.Team[] getAllTeams() throws RemoteException, WFException { return UserAdmin.teams(""); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.RoleInfo[] getTeamRoles(String t) throws RemoteException, WFException { return UserAdmin.teamRoles(t); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo[] getTeamUsers(String u, String p, String t) throws RemoteException, WFException { UserAdmin.admin(this, u, p); return UserAdmin.users("WHERE u.TEAM = ?", t); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo[] getAllUsers(String u, String p) throws RemoteException, WFException { UserAdmin.admin(this, u, p); return UserAdmin.users(""); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo getUser(String u, String p, String user) throws RemoteException, WFException { UserAdmin.admin(this, u, p); return UserAdmin.getUser(user); }
    @Override public String[] getUserRoles(String user) throws RemoteException, WFException { return UserAdmin.userRoles(user); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.RoleInfo getRole(String r) throws RemoteException, WFException { return UserAdmin.getRole(r); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.RoleInfo[] getAllRoles() throws RemoteException, WFException { return UserAdmin.roles(""); }
    @Override public void createUser(String u, String p, String user, String pwd, String descr, String realName, String email, String company, boolean system, boolean encrypted, boolean ftl, boolean neverExpire, String team, boolean teamAdmin, boolean enable) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.createUser(user, pwd, descr, realName, company, system, encrypted, ftl, neverExpire, team, teamAdmin, enable); }
    @Override public void updateUser(String u, String p, String oldName, String newName, String pwd, String descr, String realName, String company, boolean system, boolean encrypted, boolean ftl, boolean neverExpire, boolean enable, String[] roles, String team, boolean teamAdmin) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.updateUser(oldName, newName, pwd, descr, realName, company, system, encrypted, ftl, neverExpire, enable, roles, team, teamAdmin); }
    @Override public void copyUser(String u, String p, String from, String user, String pwd, String descr, String realName, String company, boolean system, boolean ftl, boolean neverExpire, boolean enable) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.copyUser(from, user, pwd, descr, realName, company, system, ftl, neverExpire, enable); }
    @Override public void dropUser(String u, String p, String user) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.dropUser(user); }
    @Override public void enableUser(String u, String p, String user) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.setDisabled(user, false); }
    @Override public void disableUser(String u, String p, String user) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.setDisabled(user, true); }
    @Override public void changeUserPassword(String user, String oldPwd, String newPwd) throws RemoteException, WFException { UserAdmin.setPassword(this, user, oldPwd, newPwd, false); }
    @Override public void changePasswordFirstTimeLogin(String user, String oldPwd, String newPwd) throws RemoteException, WFException { UserAdmin.setPassword(this, user, oldPwd, newPwd, true); }
    @Override public void createDictPassword(String u, String p, String word) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.createDictPassword(word); }
    @Override public void deleteDictPassword(String u, String p, String word) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.deleteDictPassword(word); }
    @Override public void createRole(String u, String p, String role, String descr) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.createRole(role, descr); }
    @Override public void updateRole(String u, String p, String old, String neu, String descr) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.updateRole(old, neu, descr); }
    @Override public void dropRole(String u, String p, String role) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.dropRole(role); }
    @Override public void createTeam(String u, String p, String t, String descr, int type) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.createTeam(t, descr); }
    @Override public void updateTeam(String u, String p, String old, String neu, String descr, int type) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.updateTeam(old, neu, descr); }
    @Override public void dropTeam(String u, String p, String t) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.dropTeam(t); }
    @Override public void assignUserRoles(String u, String p, String user, String[] roles) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.assignUserRoles(user, roles); }
    @Override public void assignTeamRoles(String u, String p, String t, String[] roles) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.assignTeamRoles(t, roles); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.ViewTree[] getAllViewTrees() throws RemoteException, WFException { return UserAdmin.viewTrees(""); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.ViewTree[] getRoleViewTrees(String role) throws RemoteException, WFException { return UserAdmin.roleViewTrees(role); }
    @Override public void assignRoleViewTrees(String u, String p, String role, java.util.HashMap<String, String[]> m) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.assignViewTrees(role, m); }
    @Override public java.util.HashMap<String, java.util.HashMap<String, com.hp.ov.activator.mwfm.engine.module.umm.beans.OperationTree[]>> getAllOperationTreeViews() throws RemoteException, WFException { return UserAdmin.allOperations(); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.OperationTree[] getRoleOperationTrees(String role, String tree, String solution) throws RemoteException, WFException { return UserAdmin.roleOperations(role, tree, solution); }
    @Override public void assignRoleOperationTrees(String u, String p, String role, java.util.HashMap<String, java.util.HashMap<String, String[]>> m) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.assignRights(role, "O", m); }
    @Override public java.util.HashMap<String, java.util.HashMap<String, com.hp.ov.activator.mwfm.engine.module.umm.beans.BranchTree[]>> getAllBranchTreeViews() throws RemoteException, WFException { return UserAdmin.allBranches(); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.BranchTree[] getRoleBranchTrees(String role, String tree, String solution) throws RemoteException, WFException { return UserAdmin.roleBranches(role, tree, solution); }
    @Override public void assignRoleBranchTrees(String u, String p, String role, java.util.HashMap<String, java.util.HashMap<String, String[]>> m) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.assignRights(role, "B", m); }
    @Override public com.hp.ov.activator.xmaps.db.Diagram[] getAllDiagrams() throws RemoteException, WFException { return UserAdmin.diagrams(); }
    @Override public java.util.HashMap<String, java.util.HashMap<String, com.hp.ov.activator.xmaps.db.DiagramOperation[]>> getAllDiagramOperations() throws RemoteException, WFException { return UserAdmin.allDiagramOperations(); }
    @Override public com.hp.ov.activator.xmaps.db.DiagramOperation[] getRoleDiagramOperations(String role) throws RemoteException, WFException { return UserAdmin.roleDiagramOperations(role); }
    @Override public void assignRoleDiagramOperations(String u, String p, String role, java.util.HashMap<String, java.util.HashMap<String, String[]>> m) throws RemoteException, WFException { UserAdmin.admin(this, u, p); UserAdmin.assignDiagramOperations(role, m); }
    @Override public java.util.HashMap<String, java.util.HashMap<String, com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter[]>> getAllInventoryFilters() throws RemoteException, WFException { return InventoryStore.allFilters(); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo[] getInventoryFilterUsers(String u, String p, String n, String t, String s) throws RemoteException, WFException { UserAdmin.admin(this, u, p); return InventoryStore.storedUsers(InventoryStore.FILTER, n, t, s, false); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo[] getInventoryFilterUsers(String u, String p, String n, String t, String s, boolean mandatoryOnly) throws RemoteException, WFException { UserAdmin.admin(this, u, p); return InventoryStore.storedUsers(InventoryStore.FILTER, n, t, s, mandatoryOnly); }
    @Override public void assignInventoryFilterUsers(String u, String p, String n, String t, String s, java.util.HashMap<String, Boolean> users) throws RemoteException, WFException { UserAdmin.admin(this, u, p); InventoryStore.assignStoredUsers(InventoryStore.FILTER, n, t, s, users); }
    @Override public void dropInventoryFilter(String u, String p, String n, String t, String s) throws RemoteException, WFException { UserAdmin.admin(this, u, p); InventoryStore.dropStored(InventoryStore.FILTER, n, t, s); }
    @Override public java.util.HashMap<String, java.util.HashMap<String, com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch[]>> getAllInventorySearches() throws RemoteException, WFException { return InventoryStore.allSearches(); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo[] getInventorySearchUsers(String u, String p, String n, String t, String s) throws RemoteException, WFException { UserAdmin.admin(this, u, p); return InventoryStore.storedUsers(InventoryStore.SEARCH, n, t, s, false); }
    @Override public void assignInventorySearchUsers(String u, String p, String n, String t, String s, String[] users) throws RemoteException, WFException { UserAdmin.admin(this, u, p); java.util.HashMap<String, Boolean> m = new java.util.HashMap<String, Boolean>(); for (String user : users) m.put(user, false); InventoryStore.assignStoredUsers(InventoryStore.SEARCH, n, t, s, m); }
    @Override public void dropInventorySearch(String u, String p, String n, String t, String s) throws RemoteException, WFException { UserAdmin.admin(this, u, p); InventoryStore.dropStored(InventoryStore.SEARCH, n, t, s); }

    // ---- Business calendars and log search ----

    // ---- Licence usage, counters and cluster status ----

    // ---- Self-monitoring and statistics ----

    // ---- Resource pools ----

    // ---- Inventory tree ----
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter getInventoryFilter(String name, String tree, String sol) throws RemoteException { return InventoryStore.filter(name, tree, sol); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter[] getUserAndViewTreeInventoryFilters(String user, String tree, String sol, boolean mandatory) throws RemoteException { return InventoryStore.filters(user, tree, sol, mandatory); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch getInventorySearch(String name, String tree, String sol) throws RemoteException { return InventoryStore.search(name, tree, sol); }
    @Override public com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch[] getUserAndViewTreeInventorySearches(String user, String tree, String sol) throws RemoteException { return InventoryStore.searches(user, tree, sol); }

    // ---- Classic tree, workflow launch actions and extended attributes ----

    // ---- Diagrams ----
}
