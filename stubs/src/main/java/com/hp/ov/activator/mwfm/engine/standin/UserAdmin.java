/*
 * Reads and writes the user, role, team, rights and password-dictionary tables over connections
 * from Engine.connection(). rows copies every column of every result row into an Object array,
 * beans turns each row into an array of beans, and grouped nests them by the first two columns as
 * solution, then tree or diagram. tx runs its work on one connection with auto-commit off and
 * rolls back on any failure. Writers that touch several tables or rows run inside one tx, so a
 * failed step undoes the earlier ones. absent rejects duplicates beforehand; found turns zero
 * affected rows into an error.
 */
package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.component.WFNotAuthorizedException;
import com.hp.ov.activator.mwfm.engine.module.umm.AdvancedAuthModuleException;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.BranchTree;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.OperationTree;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.RoleInfo;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.Team;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.ViewTree;
import com.hp.ov.activator.util.EncryptDecrypt;
import com.hp.ov.activator.util.EncryptDecryptException;
import com.hp.ov.activator.xmaps.db.Diagram;
import com.hp.ov.activator.xmaps.db.DiagramOperation;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * Stand-in engine: the administration side of the user management module. Users, roles, teams,
 * the rights of roles (UMM_ROLE_RIGHTS: kind V view tree, O operation type, B branch type; diagram
 * operation types in XMAPS_ROLE_OPERATION), stored filters and searches and the forbidden-password dictionary live in
 * the UI database, where the web console also reads them with its own SQL.
 */
final class UserAdmin {

    private static final String USER = "SELECT u.USERNAME, u.PASSWORD, u.REALNAME, u.COMPANY, u.DESCRIPTION, u.SYSTEMUSER,"
            + " u.DISABLED, u.FIRST_TIME_LOGIN, u.NEVER_EXPIRE FROM UMM_USERS u ";
    private static final String OPS = "SELECT d.SOLUTION, d.NAME, o.OPERATION_TYPE_ID, o.DIAGRAM_ID, o.NAME, o.DESCRIPTION, o.ENABLED"
            + " FROM XMAPS_OPERATION_TYPE o JOIN XMAPS_DIAGRAM d ON d.DIAGRAM_ID = o.DIAGRAM_ID ";

    private UserAdmin() {
    }

    interface Work {
        void run(Connection c) throws SQLException, WFException;
    }

    // ---- database helpers

    static List<Object[]> rows(String sql, Object... args) throws WFException {
        try (Connection c = Engine.connection(); PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
            List<Object[]> rows = new ArrayList<Object[]>();
            while (rs.next()) {
                Object[] row = new Object[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new WFDBException(e.getMessage());
        }
    }

    static <T> T[] beans(Function<Object[], T> bean, IntFunction<T[]> array, String sql, Object... args) throws WFException {
        List<T> result = new ArrayList<T>();
        for (Object[] row : rows(sql, args)) {
            result.add(bean.apply(row));
        }
        return result.toArray(array.apply(0));
    }

    /** Rows whose first two columns are solution and tree, grouped that way; the rest makes the bean. */
    static <T> HashMap<String, HashMap<String, T[]>> grouped(Function<Object[], T> bean, IntFunction<T[]> array, String sql, Object... args)
            throws WFException {
        HashMap<String, HashMap<String, List<T>>> lists = new HashMap<String, HashMap<String, List<T>>>();
        for (Object[] row : rows(sql, args)) {
            lists.computeIfAbsent((String) row[0], k -> new HashMap<String, List<T>>())
                    .computeIfAbsent((String) row[1], k -> new ArrayList<T>()).add(bean.apply(row));
        }
        HashMap<String, HashMap<String, T[]>> result = new HashMap<String, HashMap<String, T[]>>();
        for (Map.Entry<String, HashMap<String, List<T>>> solution : lists.entrySet()) {
            HashMap<String, T[]> trees = new HashMap<String, T[]>();
            for (Map.Entry<String, List<T>> tree : solution.getValue().entrySet()) {
                trees.put(tree.getKey(), tree.getValue().toArray(array.apply(0)));
            }
            result.put(solution.getKey(), trees);
        }
        return result;
    }

    static void tx(Work work) throws WFException {
        try (Connection c = Engine.connection()) {
            c.setAutoCommit(false);
            try {
                work.run(c);
                c.commit();
            } catch (SQLException | WFException | RuntimeException e) {
                c.rollback();
                throw e;
            }
        } catch (SQLException e) {
            throw new WFDBException(e.getMessage());
        }
    }

    static int exec(Connection c, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(c, sql, args)) {
            return ps.executeUpdate();
        }
    }

    static int exec(String sql, Object... args) throws WFException {
        int[] count = new int[1];
        tx(c -> count[0] = exec(c, sql, args));
        return count[0];
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    static void found(int count, String what) throws WFException {
        if (count == 0) {
            throw new WFException("No " + what);
        }
    }

    static void absent(String what, String sql, Object... args) throws WFException {
        if (!rows(sql, args).isEmpty()) {
            throw new WFException(what + " already exists");
        }
    }

    static String yn(boolean flag) {
        return flag ? "Y" : "N";
    }

    // ---- rights and rules

    /** Refuses wrong credentials and a user who is neither an administrator nor a team administrator. */
    static void admin(UserManagementImpl umm, String u, String p) throws RemoteException, WFException {
        umm.authenticate(u, p);
        if (!umm.hasRole(u, UserManagementImpl.ADMIN_ROLE) && !umm.isUserTeamAdmin(u)) {
            throw new WFNotAuthorizedException(u + " may not administer users");
        }
    }

    static String encrypt(String password) throws WFException {
        try {
            return EncryptDecrypt.encrypt(password);
        } catch (EncryptDecryptException e) {
            throw new WFException(e.getMessage());
        }
    }

    static void setPassword(UserManagementImpl umm, String user, String oldPassword, String newPassword, boolean firstTime)
            throws RemoteException, WFException {
        umm.authenticate(user, oldPassword);
        if (!rows("SELECT 1 FROM DICT_PASSWORD WHERE UPPER(PASSWORD) = UPPER(?)", newPassword).isEmpty()) {
            throw new AdvancedAuthModuleException("The new password is a forbidden word");
        }
        exec("UPDATE UMM_USERS SET PASSWORD = ?, PASSWORD_CHANGED = CURRENT_TIMESTAMP"
                + (firstTime ? ", FIRST_TIME_LOGIN = 'N'" : "") + " WHERE USERNAME = ?", encrypt(newPassword), user);
    }

    // ---- users

    static UserInfo user(Object[] r) {
        return new UserInfo((String) r[0], (String) r[1], (String) r[2], (String) r[3], (String) r[4], "Y".equals(r[5]),
                !"Y".equals(r[6]), "Y".equals(r[7]), "Y".equals(r[8]));
    }

    static UserInfo[] users(String where, Object... args) throws WFException {
        return beans(UserAdmin::user, UserInfo[]::new, USER + where + " ORDER BY u.USERNAME", args);
    }

    static UserInfo getUser(String user) throws WFException {
        UserInfo[] found = users("WHERE u.USERNAME = ?", user);
        return found.length == 0 ? null : found[0];
    }

    static void createUser(String user, String password, String description, String realName, String company, boolean systemUser,
            boolean passwordEncrypted, boolean firstTimeLogin, boolean neverExpire, String team, boolean teamAdmin, boolean enable)
            throws WFException {
        absent("User " + user, "SELECT 1 FROM UMM_USERS WHERE USERNAME = ?", user);
        exec("INSERT INTO UMM_USERS (USERNAME, PASSWORD, REALNAME, COMPANY, DESCRIPTION, SYSTEMUSER, DISABLED, FIRST_TIME_LOGIN,"
                + " NEVER_EXPIRE, TEAM, TEAM_ADMIN) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", user,
                passwordEncrypted ? password : encrypt(password), realName, company, description, yn(systemUser), yn(!enable),
                yn(firstTimeLogin), yn(neverExpire), team, yn(teamAdmin && team != null));
    }

    static void updateUser(String oldName, String newName, String password, String description, String realName, String company,
            boolean systemUser, boolean passwordEncrypted, boolean firstTimeLogin, boolean neverExpire, boolean enable,
            String[] roles, String team, boolean teamAdmin) throws WFException {
        String stored = passwordEncrypted ? password : encrypt(password);
        tx(c -> {
            exec(c, "DELETE FROM UMM_USER_ROLES WHERE USERNAME = ?", oldName);
            found(exec(c, "UPDATE UMM_USERS SET USERNAME = ?, PASSWORD = ?, REALNAME = ?, COMPANY = ?, DESCRIPTION = ?, SYSTEMUSER = ?,"
                    + " DISABLED = ?, FIRST_TIME_LOGIN = ?, NEVER_EXPIRE = ?, TEAM = ?, TEAM_ADMIN = ? WHERE USERNAME = ?", newName, stored,
                    realName, company, description, yn(systemUser), yn(!enable), yn(firstTimeLogin), yn(neverExpire), team,
                    yn(teamAdmin && team != null), oldName), "user " + oldName);
            for (String role : roles == null ? new String[0] : roles) {
                exec(c, "INSERT INTO UMM_USER_ROLES (USERNAME, ROLENAME) VALUES (?, ?)", newName, role);
            }
        });
    }

    static void copyUser(String from, String user, String password, String description, String realName, String company,
            boolean systemUser, boolean firstTimeLogin, boolean neverExpire, boolean enable) throws WFException {
        absent("User " + user, "SELECT 1 FROM UMM_USERS WHERE USERNAME = ?", user);
        String stored = encrypt(password);
        tx(c -> {
            found(exec(c, "INSERT INTO UMM_USERS (USERNAME, PASSWORD, REALNAME, COMPANY, DESCRIPTION, SYSTEMUSER, DISABLED,"
                    + " FIRST_TIME_LOGIN, NEVER_EXPIRE, TEAM, TEAM_ADMIN) SELECT ?, ?, ?, ?, ?, ?, ?, ?, ?, TEAM, TEAM_ADMIN"
                    + " FROM UMM_USERS WHERE USERNAME = ?", user, stored, realName, company, description, yn(systemUser), yn(!enable),
                    yn(firstTimeLogin), yn(neverExpire), from), "user " + from);
            exec(c, "INSERT INTO UMM_USER_ROLES (USERNAME, ROLENAME) SELECT ?, ROLENAME FROM UMM_USER_ROLES WHERE USERNAME = ?", user, from);
        });
    }

    static void dropUser(String user) throws WFException {
        found(exec("DELETE FROM UMM_USERS WHERE USERNAME = ?", user), "user " + user);
    }

    static void setDisabled(String user, boolean disabled) throws WFException {
        found(exec("UPDATE UMM_USERS SET DISABLED = ? WHERE USERNAME = ?", yn(disabled), user), "user " + user);
    }

    static void createDictPassword(String word) throws WFException {
        absent("Word " + word, "SELECT 1 FROM DICT_PASSWORD WHERE PASSWORD = ?", word);
        exec("INSERT INTO DICT_PASSWORD (PASSWORD) VALUES (?)", word);
    }

    static void deleteDictPassword(String word) throws WFException {
        found(exec("DELETE FROM DICT_PASSWORD WHERE PASSWORD = ?", word), "word " + word);
    }

    /** Replaces the members (users or roles) of an owner: DELETE by owner, then one INSERT (owner, member) a member. */
    static void replace(String delete, String insert, String owner, String[] members) throws WFException {
        tx(c -> {
            exec(c, delete, owner);
            for (String member : members) {
                exec(c, insert, owner, member);
            }
        });
    }

    // ---- roles and teams

    static RoleInfo[] roles(String where, Object... args) throws WFException {
        return beans(r -> new RoleInfo((String) r[0], (String) r[1]), RoleInfo[]::new,
                "SELECT r.ROLENAME, r.DESCRIPTION FROM UMM_ROLES r " + where + " ORDER BY r.ROLENAME", args);
    }

    static RoleInfo getRole(String role) throws WFException {
        RoleInfo[] found = roles("WHERE r.ROLENAME = ?", role);
        return found.length == 0 ? null : found[0];
    }

    static RoleInfo[] teamRoles(String team) throws WFException {
        return roles("JOIN UMM_TEAM_ROLES t ON t.ROLENAME = r.ROLENAME WHERE t.TEAMNAME = ?", team);
    }

    static String[] userRoles(String user) throws WFException {
        return beans(r -> (String) r[0], String[]::new, "SELECT ROLENAME FROM UMM_USER_ROLES WHERE USERNAME = ? ORDER BY ROLENAME", user);
    }

    static void createRole(String role, String description) throws WFException {
        absent("Role " + role, "SELECT 1 FROM UMM_ROLES WHERE ROLENAME = ?", role);
        exec("INSERT INTO UMM_ROLES (ROLENAME, DESCRIPTION) VALUES (?, ?)", role, description);
    }

    static void updateRole(String oldName, String newName, String description) throws WFException {
        found(exec("UPDATE UMM_ROLES SET ROLENAME = ?, DESCRIPTION = ? WHERE ROLENAME = ?", newName, description, oldName), "role " + oldName);
    }

    static void dropRole(String role) throws WFException {
        found(exec("DELETE FROM UMM_ROLES WHERE ROLENAME = ?", role), "role " + role);
    }

    static void assignUserRoles(String user, String[] roles) throws WFException {
        replace("DELETE FROM UMM_USER_ROLES WHERE USERNAME = ?", "INSERT INTO UMM_USER_ROLES (USERNAME, ROLENAME) VALUES (?, ?)", user, roles);
    }

    static void assignTeamRoles(String team, String[] roles) throws WFException {
        replace("DELETE FROM UMM_TEAM_ROLES WHERE TEAMNAME = ?", "INSERT INTO UMM_TEAM_ROLES (TEAMNAME, ROLENAME) VALUES (?, ?)", team, roles);
    }

    static Team[] teams(String where, Object... args) throws WFException {
        return beans(r -> new Team((String) r[0], (String) r[1]), Team[]::new,
                "SELECT TEAMNAME, DESCRIPTION FROM UMM_TEAMS " + where + " ORDER BY TEAMNAME", args);
    }

    static Team getTeam(String team) throws WFException {
        Team[] found = teams("WHERE TEAMNAME = ?", team);
        return found.length == 0 ? null : found[0];
    }

    static void createTeam(String team, String description) throws WFException {
        absent("Team " + team, "SELECT 1 FROM UMM_TEAMS WHERE TEAMNAME = ?", team);
        exec("INSERT INTO UMM_TEAMS (TEAMNAME, DESCRIPTION) VALUES (?, ?)", team, description);
    }

    static void updateTeam(String oldName, String newName, String description) throws WFException {
        found(exec("UPDATE UMM_TEAMS SET TEAMNAME = ?, DESCRIPTION = ? WHERE TEAMNAME = ?", newName, description, oldName), "team " + oldName);
    }

    static void dropTeam(String team) throws WFException {
        tx(c -> {
            exec(c, "UPDATE UMM_USERS SET TEAM = NULL, TEAM_ADMIN = 'N' WHERE TEAM = ?", team);
            found(exec(c, "DELETE FROM UMM_TEAMS WHERE TEAMNAME = ?", team), "team " + team);
        });
    }

    // ---- rights of roles over trees and diagrams

    static ViewTree[] viewTrees(String join, Object... args) throws WFException {
        return beans(r -> new ViewTree((String) r[0], (String) r[1], ((Number) r[2]).longValue(), (String) r[3],
                ((Number) r[4]).longValue(), (String) r[5], "Y".equals(r[6])), ViewTree[]::new,
                "SELECT t.SOLUTION, t.SOLUTION_LABEL, t.SOLUTION_SEQ, t.NAME, t.TREE_SEQ, t.DESCRIPTION, t.ENABLED FROM UMM_VIEW_TREES t "
                        + join + " ORDER BY t.SOLUTION_SEQ, t.TREE_SEQ", args);
    }

    static ViewTree[] roleViewTrees(String role) throws WFException {
        return viewTrees("JOIN UMM_ROLE_RIGHTS r ON r.KIND = 'V' AND r.SOLUTION = t.SOLUTION AND r.TREE = t.NAME WHERE r.ROLENAME = ?", role);
    }

    static HashMap<String, HashMap<String, OperationTree[]>> allOperations() throws WFException {
        return grouped(r -> new OperationTree((String) r[2], (String) r[3], "Y".equals(r[4])), OperationTree[]::new,
                "SELECT SOLUTION, TREE, NAME, DESCRIPTION, ENABLED FROM UMM_TREE_ITEMS WHERE KIND = 'O' ORDER BY NAME");
    }

    static HashMap<String, HashMap<String, BranchTree[]>> allBranches() throws WFException {
        return grouped(r -> new BranchTree((String) r[2], (String) r[3], "Y".equals(r[4])), BranchTree[]::new,
                "SELECT SOLUTION, TREE, NAME, DESCRIPTION, ENABLED FROM UMM_TREE_ITEMS WHERE KIND = 'B' ORDER BY NAME");
    }

    /** The operation (O) or branch (B) types of one tree given to the role, as name, description, enabled rows. */
    static List<Object[]> roleItems(String kind, String role, String tree, String solution) throws WFException {
        return rows("SELECT i.NAME, i.DESCRIPTION, i.ENABLED FROM UMM_TREE_ITEMS i JOIN UMM_ROLE_RIGHTS r ON r.KIND = i.KIND"
                + " AND r.SOLUTION = i.SOLUTION AND r.TREE = i.TREE AND r.NAME = i.NAME"
                + " WHERE i.KIND = ? AND r.ROLENAME = ? AND i.TREE = ? AND i.SOLUTION = ? ORDER BY i.NAME", kind, role, tree, solution);
    }

    static OperationTree[] roleOperations(String role, String tree, String solution) throws WFException {
        List<OperationTree> result = new ArrayList<OperationTree>();
        for (Object[] r : roleItems("O", role, tree, solution)) {
            result.add(new OperationTree((String) r[0], (String) r[1], "Y".equals(r[2])));
        }
        return result.toArray(new OperationTree[0]);
    }

    static BranchTree[] roleBranches(String role, String tree, String solution) throws WFException {
        List<BranchTree> result = new ArrayList<BranchTree>();
        for (Object[] r : roleItems("B", role, tree, solution)) {
            result.add(new BranchTree((String) r[0], (String) r[1], "Y".equals(r[2])));
        }
        return result.toArray(new BranchTree[0]);
    }

    /** Replaces the role's rights of one kind by those of the map, keyed solution then tree (or diagram), valued names. */
    static void assignRights(String role, String kind, Map<String, ? extends Map<String, String[]>> rights) throws WFException {
        tx(c -> {
            found(rows("SELECT 1 FROM UMM_ROLES WHERE ROLENAME = ?", role).size(), "role " + role);
            exec(c, "DELETE FROM UMM_ROLE_RIGHTS WHERE ROLENAME = ? AND KIND = ?", role, kind);
            for (Map.Entry<String, ? extends Map<String, String[]>> solution : rights.entrySet()) {
                for (Map.Entry<String, String[]> tree : solution.getValue().entrySet()) {
                    for (String name : tree.getValue()) {
                        exec(c, "INSERT INTO UMM_ROLE_RIGHTS (ROLENAME, KIND, SOLUTION, TREE, NAME) VALUES (?, ?, ?, ?, ?)", role, kind,
                                solution.getKey(), tree.getKey(), name);
                    }
                }
            }
        });
    }

    static void assignViewTrees(String role, HashMap<String, String[]> trees) throws WFException {
        HashMap<String, HashMap<String, String[]>> rights = new HashMap<String, HashMap<String, String[]>>();
        for (Map.Entry<String, String[]> solution : trees.entrySet()) {
            for (String tree : solution.getValue()) {
                rights.computeIfAbsent(solution.getKey(), k -> new HashMap<String, String[]>()).put(tree, new String[] {tree});
            }
        }
        assignRights(role, "V", rights);
    }

    static Diagram[] diagrams() throws WFException {
        return beans(r -> new Diagram((String) r[0], (String) r[1], (String) r[2], null), Diagram[]::new,
                "SELECT DIAGRAM_ID, NAME, SOLUTION FROM XMAPS_DIAGRAM ORDER BY SOLUTION, NAME");
    }

    static DiagramOperation diagramOperation(Object[] r) {
        return new DiagramOperation((String) r[2], (String) r[3], (String) r[4], (String) r[5], "Y".equals(r[6]));
    }

    static HashMap<String, HashMap<String, DiagramOperation[]>> allDiagramOperations() throws WFException {
        return grouped(UserAdmin::diagramOperation, DiagramOperation[]::new, OPS + "ORDER BY o.NAME");
    }

    static DiagramOperation[] roleDiagramOperations(String role) throws WFException {
        return beans(UserAdmin::diagramOperation, DiagramOperation[]::new, OPS + "JOIN XMAPS_ROLE_OPERATION r"
                + " ON r.OPERATION_TYPE_ID = o.OPERATION_TYPE_ID WHERE r.ROLENAME = ? ORDER BY o.NAME", role);
    }

    /** Replaces the role's diagram operation types by those of the map, keyed solution then diagram, valued names. */
    static void assignDiagramOperations(String role, Map<String, ? extends Map<String, String[]>> rights) throws WFException {
        tx(c -> {
            found(rows("SELECT 1 FROM UMM_ROLES WHERE ROLENAME = ?", role).size(), "role " + role);
            exec(c, "DELETE FROM XMAPS_ROLE_OPERATION WHERE ROLENAME = ?", role);
            for (Map.Entry<String, ? extends Map<String, String[]>> solution : rights.entrySet()) {
                for (Map.Entry<String, String[]> diagram : solution.getValue().entrySet()) {
                    for (String name : diagram.getValue()) {
                        exec(c, "INSERT INTO XMAPS_ROLE_OPERATION (ROLENAME, OPERATION_TYPE_ID) SELECT ?, o.OPERATION_TYPE_ID"
                                + " FROM XMAPS_OPERATION_TYPE o JOIN XMAPS_DIAGRAM d ON d.DIAGRAM_ID = o.DIAGRAM_ID"
                                + " WHERE d.SOLUTION = ? AND d.NAME = ? AND o.NAME = ?", role, solution.getKey(), diagram.getKey(), name);
                    }
                }
            }
        });
    }

}
