package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;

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
}
