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

    boolean isDBAuth() throws RemoteException, WFException;

    boolean areTeamsEnabled() throws RemoteException, WFException;

    boolean isUserSuperUser(String user) throws RemoteException, WFException;

    boolean isUserTeamAdmin(String user) throws RemoteException, WFException;

    Team getUserTeam(String user) throws RemoteException, WFException;

    /** The days left before the password expires, when the warning is due; otherwise null or "". */
    String getExpiryAlertDays(String user, String password) throws RemoteException, WFException;

    /** True while the user still has to change the password given at creation. */
    boolean checkFirstTimeLoginOuter(String user, String password) throws RemoteException, WFException;

    // ---- Workflows, jobs, queues, scheduling, interaction and debugging (issues 4, 5) ----

    // ---- Message queues and the audit trail (issue 6) ----

    // ---- Service order view, activations and transaction tracking (issue 7) ----

    // ---- Users, roles, teams and passwords (issue 8) ----

    // ---- Business calendars and log search (issue 9) ----

    // ---- Licence usage, counters and cluster status (issue 10) ----

    // ---- Self-monitoring and statistics (issue 11) ----

    // ---- Resource pools (issue 12) ----

    // ---- Inventory tree (issue 13) ----
    com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter getInventoryFilter(String name, String tree, String solution) throws RemoteException, WFException;

    /** The user's filters of the view: the mandatory ones, or else the others. */
    com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter[] getUserAndViewTreeInventoryFilters(String user, String tree, String solution, boolean mandatory) throws RemoteException, WFException;

    com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch getInventorySearch(String name, String tree, String solution) throws RemoteException, WFException;

    /** The stored searches of the view assigned to the user. */
    com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch[] getUserAndViewTreeInventorySearches(String user, String tree, String solution) throws RemoteException, WFException;

    // ---- Classic tree, workflow launch actions and extended attributes (issue 14) ----

    // ---- Diagrams (issue 15) ----
}
