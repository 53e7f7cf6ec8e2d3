/*
 * Maps INV_FILTER rows to beans and writes filters and their user and team assignments back. Every
 * finder shares the COLUMNS select and turns rows into beans through read, running through
 * StoredItems.query, while writes go through StoredItems.update. Finders and delete identify a
 * filter by name, tree and solution together. The filter data travels as a Java-serialized HashMap
 * in a byte column.
 */
package com.hp.ov.activator.mwfm.engine.module.umm.beans;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stored filter of a view (tree, solution): the filter field values, serialized, and the
 * criteria expression. Rows of INV_FILTER in the inventory database; a filter is assigned to
 * users (INV_FILTER_USERS, optionally as mandatory) and teams (INV_FILTER_TEAMS).
 */
public class InventoryFilter implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private static final String COLUMNS = "SELECT F.NAME, F.DESCRIPTION, F.CRITERIA, F.OWNER, F.FILTERDATA, F.TREE, F.SOLUTION FROM INV_FILTER F ";

    private String name, description, criteria, owner, tree, solution;
    private byte[] filterdata;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCriteria() { return criteria; }
    public void setCriteria(String criteria) { this.criteria = criteria; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getTree() { return tree; }
    public String getSolution() { return solution; }
    /** The filter field values (a HashMap of variable to value). */
    public Object getFilterdataObject() throws IOException, ClassNotFoundException { return StoredItems.deserialize(filterdata); }
    /**
     * The map is copied into a HashMap first, so the stored bytes hold a HashMap whatever Map was
     * passed; null stores a serialized null, which getFilterdataObject reads back as null.
     */
    public void setFilterdata(Map data) { filterdata = StoredItems.serialize(data == null ? null : new HashMap(data)); }

    /**
     * Column indexes follow COLUMNS: 1 name, 2 description, 3 criteria, 4 owner, 5 filterdata, 6
     * tree, 7 solution; changing COLUMNS means changing these too.
     */
    private static InventoryFilter read(java.sql.ResultSet rs) throws SQLException {
        InventoryFilter f = new InventoryFilter();
        f.name = rs.getString(1); f.description = rs.getString(2); f.criteria = rs.getString(3); f.owner = rs.getString(4);
        f.filterdata = rs.getBytes(5); f.tree = rs.getString(6); f.solution = rs.getString(7);
        return f;
    }

    public static InventoryFilter findByNameAndView(Connection con, String name, String tree, String solution) throws SQLException {
        // Returns the first matching row, or null when none matches.
        List<InventoryFilter> l = StoredItems.query(con, COLUMNS + "WHERE F.NAME = ? AND F.TREE = ? AND F.SOLUTION = ?", InventoryFilter::read, name, tree, solution);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The filters assigned to the user, in every view. */
    public static InventoryFilter[] findByUser(Connection con, String user) throws SQLException {
        // The join matches on all three identifying columns, so a same-named filter of another
        // view is not picked up.
        return StoredItems.query(con, COLUMNS + "JOIN INV_FILTER_USERS U ON U.NAME = F.NAME AND U.TREE = F.TREE AND U.SOLUTION = F.SOLUTION WHERE U.USERNAME = ? ORDER BY F.NAME",
                InventoryFilter::read, user).toArray(new InventoryFilter[0]);
    }

    /** The user's filters of the view: those assigned as mandatory, or else the others. */
    public static InventoryFilter[] findByUserAndView(Connection con, String user, String tree, String solution, boolean mandatory) throws SQLException {
        // mandatory maps to "Y" or "N", so true selects only the Y assignments and false only the
        // N ones.
        return StoredItems.query(con, COLUMNS + "JOIN INV_FILTER_USERS U ON U.NAME = F.NAME AND U.TREE = F.TREE AND U.SOLUTION = F.SOLUTION "
                + "WHERE U.USERNAME = ? AND F.TREE = ? AND F.SOLUTION = ? AND U.MANDATORY = ? ORDER BY F.NAME",
                InventoryFilter::read, user, tree, solution, mandatory ? "Y" : "N").toArray(new InventoryFilter[0]);
    }

    /** Every filter, in every view. */
    public static InventoryFilter[] findAll(Connection con) throws SQLException {
        // Sorted by solution, then tree, then name, so the filters of one view come together.
        return StoredItems.query(con, COLUMNS + "ORDER BY F.SOLUTION, F.TREE, F.NAME", InventoryFilter::read).toArray(new InventoryFilter[0]);
    }

    /** Deletes the filter and its assignments. */
    public static void delete(Connection con, String name, String tree, String solution) throws SQLException {
        StoredItems.update(con, "DELETE FROM INV_FILTER WHERE NAME = ? AND TREE = ? AND SOLUTION = ?", name, tree, solution);
    }

    /**
     * The row's tree and solution come from the arguments, not from f, so a filter read from one
     * view can be stored under another; the data written is whatever bytes setFilterdata last
     * produced, or null if it was never called.
     */
    public static void store(Connection con, InventoryFilter f, String tree, String solution) throws SQLException {
        StoredItems.update(con, "INSERT INTO INV_FILTER (NAME, TREE, SOLUTION, DESCRIPTION, CRITERIA, OWNER, FILTERDATA) VALUES (?, ?, ?, ?, ?, ?, ?)",
                f.name, tree, solution, f.description, f.criteria, f.owner, f.filterdata);
    }

    public static void assignToUser(Connection con, String name, String tree, String solution, String user, boolean mandatory) throws SQLException {
        // MERGE with KEY updates the row for the same filter and user instead of adding a second
        // one, so re-assigning changes only MANDATORY.
        StoredItems.update(con, "MERGE INTO INV_FILTER_USERS (NAME, TREE, SOLUTION, USERNAME, MANDATORY) KEY (NAME, TREE, SOLUTION, USERNAME) VALUES (?, ?, ?, ?, ?)",
                name, tree, solution, user, mandatory ? "Y" : "N");
    }

    public static void assignToTeam(Connection con, String name, String tree, String solution, String team) throws SQLException {
        // Same MERGE as for users, so assigning a team twice leaves one row.
        StoredItems.update(con, "MERGE INTO INV_FILTER_TEAMS (NAME, TREE, SOLUTION, TEAM) KEY (NAME, TREE, SOLUTION, TEAM) VALUES (?, ?, ?, ?)",
                name, tree, solution, team);
    }
}
