package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch;

import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.IntFunction;

import javax.sql.DataSource;

/**
 * Stand-in engine: the stored inventory filters and searches of the user management module. They
 * live in the INV_FILTER* and INV_SEARCH* tables of the inventory database, which the web console
 * also writes when a user saves a filter or a search.
 */
class InventoryStore {

    private static DataSource inventoryDB;

    static void start(DataSource inventory) {
        inventoryDB = inventory;
    }

    interface Query<T> {
        T run(Connection c) throws SQLException;
    }

    private static <T> T query(Query<T> q) throws RemoteException {
        try (Connection c = inventoryDB.getConnection()) {
            return q.run(c);
        } catch (SQLException e) {
            throw Engine.remote(e);
        }
    }

    static InventoryFilter filter(String name, String tree, String sol) throws RemoteException {
        return query(c -> InventoryFilter.findByNameAndView(c, name, tree, sol));
    }

    static InventoryFilter[] filters(String user, String tree, String sol, boolean mandatory) throws RemoteException {
        return query(c -> InventoryFilter.findByUserAndView(c, user, tree, sol, mandatory));
    }

    static InventorySearch search(String name, String tree, String sol) throws RemoteException {
        return query(c -> InventorySearch.findByNameAndView(c, name, tree, sol));
    }

    static InventorySearch[] searches(String user, String tree, String sol) throws RemoteException {
        return query(c -> InventorySearch.findByUserAndView(c, user, tree, sol));
    }

    // ---- for the user management pages: every stored filter and search, their users, deletion

    static final String FILTER = "INV_FILTER", SEARCH = "INV_SEARCH";

    /** Keyed by solution, then tree. */
    static <T> HashMap<String, HashMap<String, T[]>> grouped(T[] items, Function<T, String> solution, Function<T, String> tree,
            IntFunction<T[]> array) {
        HashMap<String, HashMap<String, List<T>>> lists = new HashMap<String, HashMap<String, List<T>>>();
        for (T item : items) {
            lists.computeIfAbsent(solution.apply(item), k -> new HashMap<String, List<T>>())
                    .computeIfAbsent(tree.apply(item), k -> new ArrayList<T>()).add(item);
        }
        HashMap<String, HashMap<String, T[]>> result = new HashMap<String, HashMap<String, T[]>>();
        lists.forEach((sol, trees) -> trees.forEach((t, l) -> result.computeIfAbsent(sol, k -> new HashMap<String, T[]>())
                .put(t, l.toArray(array.apply(0)))));
        return result;
    }

    static HashMap<String, HashMap<String, InventoryFilter[]>> allFilters() throws RemoteException {
        return grouped(query(InventoryFilter::findAll), InventoryFilter::getSolution, InventoryFilter::getTree, InventoryFilter[]::new);
    }

    static HashMap<String, HashMap<String, InventorySearch[]>> allSearches() throws RemoteException {
        return grouped(query(InventorySearch::findAll), InventorySearch::getSolution, InventorySearch::getTree, InventorySearch[]::new);
    }

    /** The users given a stored filter (table FILTER) or search (SEARCH); for a filter, only those it is mandatory for. */
    static UserInfo[] storedUsers(String table, String name, String tree, String solution, boolean mandatoryOnly) throws WFException, RemoteException {
        List<String> names = query(c -> {
            List<String> found = new ArrayList<String>();
            try (PreparedStatement ps = c.prepareStatement("SELECT USERNAME FROM " + table + "_USERS WHERE NAME = ? AND TREE = ? AND SOLUTION = ?"
                    + (mandatoryOnly ? " AND MANDATORY = 'Y'" : ""))) {
                ps.setString(1, name);
                ps.setString(2, tree);
                ps.setString(3, solution);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        found.add(rs.getString(1));
                    }
                }
            }
            return found;
        });
        return names.isEmpty() ? new UserInfo[0]
                : UserAdmin.users("WHERE u.USERNAME IN (" + String.join(", ", Collections.nCopies(names.size(), "?")) + ")", names.toArray());
    }

    /** Replaces the users of a stored filter (user name to mandatory flag) or search. */
    static void assignStoredUsers(String table, String name, String tree, String solution, Map<String, Boolean> users) throws RemoteException {
        query(c -> {
            try (PreparedStatement delete = c.prepareStatement("DELETE FROM " + table + "_USERS WHERE NAME = ? AND TREE = ? AND SOLUTION = ?")) {
                delete.setString(1, name);
                delete.setString(2, tree);
                delete.setString(3, solution);
                delete.executeUpdate();
            }
            for (Map.Entry<String, Boolean> user : users.entrySet()) {
                if (FILTER.equals(table)) {
                    InventoryFilter.assignToUser(c, name, tree, solution, user.getKey(), user.getValue());
                } else {
                    InventorySearch.assignToUser(c, name, tree, solution, user.getKey());
                }
            }
            return null;
        });
    }

    static void dropStored(String table, String name, String tree, String solution) throws RemoteException {
        query(c -> {
            if (FILTER.equals(table)) {
                InventoryFilter.delete(c, name, tree, solution);
            } else {
                InventorySearch.delete(c, name, tree, solution);
            }
            return null;
        });
    }
}
