package com.hp.ov.activator.mwfm;

import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.Team;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The engine's user management module: users, roles, teams and passwords. The first two
 * parameters of the administrative calls are the acting user's credentials.
 */
public interface UserManagementManager extends Remote {

    /**
     * Over RMI, arguments and results travel as copies, so editing a returned bean changes nothing
     * in the engine; a RemoteException means the remote call itself failed.
     */
    boolean isDBAuth() throws RemoteException, WFException;

    boolean areTeamsEnabled() throws RemoteException, WFException;

    /**
     * These lookups take only the user name, no acting credentials.
     */
    boolean isUserSuperUser(String user) throws RemoteException, WFException;

    boolean isUserTeamAdmin(String user) throws RemoteException, WFException;

    Team getUserTeam(String user) throws RemoteException, WFException;

    /** The days left before the password expires, when the warning is due; otherwise null or "". */
    String getExpiryAlertDays(String user, String password) throws RemoteException, WFException;

    /** True while the user still has to change the password given at creation. */
    boolean checkFirstTimeLoginOuter(String user, String password) throws RemoteException, WFException;

    // ---- Workflows, jobs, queues, scheduling, interaction and debugging ----

    // ---- Message queues and the audit trail ----


    // ---- Service order view, activations and transaction tracking ----

    // ---- Users, roles, teams and passwords ----
    // The first two parameters (u, p) of the administrative calls are the acting user's credentials.
    // Trees, filters and searches are named (name, tree, solution); the maps are keyed solution, then tree.

    com.hp.ov.activator.mwfm.engine.module.umm.beans.Team getTeam(String team) throws RemoteException, WFException;

    /**
     * Team and role listings take no acting credentials, unlike getAllUsers.
     */
    com.hp.ov.activator.mwfm.engine.module.umm.beans.Team[] getAllTeams() throws RemoteException, WFException;

    com.hp.ov.activator.mwfm.engine.module.umm.beans.RoleInfo[] getTeamRoles(String team) throws RemoteException, WFException;

    /**
     * Needs the acting credentials u and p, as every call here that lists users does.
     */
    com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo[] getTeamUsers(String u, String p, String team) throws RemoteException, WFException;

    com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo[] getAllUsers(String u, String p) throws RemoteException, WFException;

    /** The user, or null when there is none. */
    com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo getUser(String u, String p, String user) throws RemoteException, WFException;

    /**
     * Role names only; getRole turns one into a RoleInfo.
     */
    String[] getUserRoles(String user) throws RemoteException, WFException;

    /** The role, or null when there is none. */
    com.hp.ov.activator.mwfm.engine.module.umm.beans.RoleInfo getRole(String role) throws RemoteException, WFException;

    com.hp.ov.activator.mwfm.engine.module.umm.beans.RoleInfo[] getAllRoles() throws RemoteException, WFException;

    /** passwordEncrypted: the password is given as EncryptDecrypt writes it, not in plain text. */
    void createUser(String u, String p, String user, String password, String description, String realName, String email,
            String company, boolean systemUser, boolean passwordEncrypted, boolean firstTimeLogin, boolean neverExpire,
            String team, boolean teamAdmin, boolean enable) throws RemoteException, WFException;

    /**
     * oldName selects the user and newName is its name afterwards. The booleans differ in order
     * from createUser: enable comes before roles and team here but last there. There is also no
     * email parameter, so match arguments by position with care.
     */
    void updateUser(String u, String p, String oldName, String newName, String password, String description, String realName,
            String company, boolean systemUser, boolean passwordEncrypted, boolean firstTimeLogin, boolean neverExpire,
            boolean enable, String[] roles, String team, boolean teamAdmin) throws RemoteException, WFException;

    /** A new user with the roles and team of the user copied. */
    void copyUser(String u, String p, String from, String user, String password, String description, String realName,
            String company, boolean systemUser, boolean firstTimeLogin, boolean neverExpire, boolean enable)
            throws RemoteException, WFException;

    void dropUser(String u, String p, String user) throws RemoteException, WFException;

    void enableUser(String u, String p, String user) throws RemoteException, WFException;

    void disableUser(String u, String p, String user) throws RemoteException, WFException;

    /**
     * Takes the user's own old password instead of acting credentials;
     * changePasswordFirstTimeLogin has the same parameters.
     */
    void changeUserPassword(String user, String oldPassword, String newPassword) throws RemoteException, WFException;

    void changePasswordFirstTimeLogin(String user, String oldPassword, String newPassword) throws RemoteException, WFException;

    /**
     * Each call takes a single word.
     */
    void createDictPassword(String u, String p, String word) throws RemoteException, WFException;

    void deleteDictPassword(String u, String p, String word) throws RemoteException, WFException;

    void createRole(String u, String p, String role, String description) throws RemoteException, WFException;

    /**
     * oldName selects the role; newName is its name afterwards.
     */
    void updateRole(String u, String p, String oldName, String newName, String description) throws RemoteException, WFException;

    void dropRole(String u, String p, String role) throws RemoteException, WFException;

    /**
     * type is an int code; updateTeam takes the same code.
     */
    void createTeam(String u, String p, String team, String description, int type) throws RemoteException, WFException;

    /**
     * oldName selects the team; newName is its name afterwards.
     */
    void updateTeam(String u, String p, String oldName, String newName, String description, int type) throws RemoteException, WFException;

    void dropTeam(String u, String p, String team) throws RemoteException, WFException;

    /**
     * roles are role names, in the form getUserRoles returns them.
     */
    void assignUserRoles(String u, String p, String user, String[] roles) throws RemoteException, WFException;

    void assignTeamRoles(String u, String p, String team, String[] roles) throws RemoteException, WFException;

    com.hp.ov.activator.mwfm.engine.module.umm.beans.ViewTree[] getAllViewTrees() throws RemoteException, WFException;

    com.hp.ov.activator.mwfm.engine.module.umm.beans.ViewTree[] getRoleViewTrees(String role) throws RemoteException, WFException;

    /**
     * Needs acting credentials, while getAllViewTrees and getRoleViewTrees do not.
     */
    void assignRoleViewTrees(String u, String p, String role, java.util.HashMap<String, String[]> trees) throws RemoteException, WFException;

    java.util.HashMap<String, java.util.HashMap<String, com.hp.ov.activator.mwfm.engine.module.umm.beans.OperationTree[]>> getAllOperationTreeViews() throws RemoteException, WFException;

    /**
     * The view is named (tree, solution) after the role; in every tree call solution comes last.
     */
    com.hp.ov.activator.mwfm.engine.module.umm.beans.OperationTree[] getRoleOperationTrees(String role, String tree, String solution) throws RemoteException, WFException;

    /**
     * Outer key solution, inner key tree, per the note above.
     */
    void assignRoleOperationTrees(String u, String p, String role, java.util.HashMap<String, java.util.HashMap<String, String[]>> operations)
            throws RemoteException, WFException;

    java.util.HashMap<String, java.util.HashMap<String, com.hp.ov.activator.mwfm.engine.module.umm.beans.BranchTree[]>> getAllBranchTreeViews() throws RemoteException, WFException;

    com.hp.ov.activator.mwfm.engine.module.umm.beans.BranchTree[] getRoleBranchTrees(String role, String tree, String solution) throws RemoteException, WFException;

    /**
     * Same shape as assignRoleOperationTrees.
     */
    void assignRoleBranchTrees(String u, String p, String role, java.util.HashMap<String, java.util.HashMap<String, String[]>> branches)
            throws RemoteException, WFException;

    com.hp.ov.activator.xmaps.db.Diagram[] getAllDiagrams() throws RemoteException, WFException;

    /** Keyed solution, then diagram name. */
    java.util.HashMap<String, java.util.HashMap<String, com.hp.ov.activator.xmaps.db.DiagramOperation[]>> getAllDiagramOperations()
            throws RemoteException, WFException;

    com.hp.ov.activator.xmaps.db.DiagramOperation[] getRoleDiagramOperations(String role) throws RemoteException, WFException;

    /**
     * Keyed as getAllDiagramOperations is: the inner key is a diagram name, not a tree.
     */
    void assignRoleDiagramOperations(String u, String p, String role, java.util.HashMap<String, java.util.HashMap<String, String[]>> operations)
            throws RemoteException, WFException;

    java.util.HashMap<String, java.util.HashMap<String, com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter[]>> getAllInventoryFilters() throws RemoteException, WFException;

    /**
     * This overload has no mandatoryOnly flag; that flag matches the per-user one
     * assignInventoryFilterUsers stores.
     */
    com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo[] getInventoryFilterUsers(String u, String p, String name, String tree, String solution) throws RemoteException, WFException;

    com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo[] getInventoryFilterUsers(String u, String p, String name, String tree, String solution, boolean mandatoryOnly)
            throws RemoteException, WFException;

    /** Replaces the filter's users: user name to mandatory flag. */
    void assignInventoryFilterUsers(String u, String p, String name, String tree, String solution, java.util.HashMap<String, Boolean> users)
            throws RemoteException, WFException;

    /**
     * Filters and searches are both named by (name, tree, solution).
     */
    void dropInventoryFilter(String u, String p, String name, String tree, String solution) throws RemoteException, WFException;

    java.util.HashMap<String, java.util.HashMap<String, com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch[]>> getAllInventorySearches() throws RemoteException, WFException;

    com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo[] getInventorySearchUsers(String u, String p, String name, String tree, String solution) throws RemoteException, WFException;

    /**
     * Plain user names, since searches carry no mandatory flag, unlike inventory filters.
     */
    void assignInventorySearchUsers(String u, String p, String name, String tree, String solution, String[] users)
            throws RemoteException, WFException;

    void dropInventorySearch(String u, String p, String name, String tree, String solution) throws RemoteException, WFException;

    // ---- Business calendars and log search ----

    // ---- Licence usage, counters and cluster status ----

    // ---- Self-monitoring and statistics ----

    // ---- Resource pools ----

    // ---- Inventory tree ----
    com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter getInventoryFilter(String name, String tree, String solution) throws RemoteException, WFException;

    /** The user's filters of the view: the mandatory ones, or else the others. */
    com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter[] getUserAndViewTreeInventoryFilters(String user, String tree, String solution, boolean mandatory) throws RemoteException, WFException;

    /**
     * Single filters and searches are fetched without acting credentials, unlike their user lists.
     */
    com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch getInventorySearch(String name, String tree, String solution) throws RemoteException, WFException;

    /** The stored searches of the view assigned to the user. */
    com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch[] getUserAndViewTreeInventorySearches(String user, String tree, String solution) throws RemoteException, WFException;

    // ---- Classic tree, workflow launch actions and extended attributes ----

    // ---- Diagrams ----
}
