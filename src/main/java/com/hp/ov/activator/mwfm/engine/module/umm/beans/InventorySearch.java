/*
 * Maps INV_SEARCH rows to beans and writes searches and their user and team assignments back, in
 * the same shape as InventoryFilter but with a branch name instead of criteria. Finders share the
 * COLUMNS select and the read mapper through StoredItems.query, and writes go through
 * StoredItems.update. Finders and delete identify a search by name, tree and solution together.
 * The search data is a StoredSearchData turned into bytes by Java serialization.
 */
package com.hp.ov.activator.mwfm.engine.module.umm.beans;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * A stored advanced search of a view (tree, solution), started from a branch: the search data
 * (a StoredSearchData), serialized. Rows of INV_SEARCH in the inventory database; a search is
 * assigned to users (INV_SEARCH_USERS) and teams (INV_SEARCH_TEAMS).
 */
public class InventorySearch implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private static final String COLUMNS = "SELECT S.NAME, S.DESCRIPTION, S.BRANCHNAME, S.OWNER, S.SEARCHDATA, S.TREE, S.SOLUTION FROM INV_SEARCH S ";

    private String name, description, branchname, owner, tree, solution;
    private byte[] searchdata;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getBranchname() { return branchname; }
    public void setBranchname(String branchname) { this.branchname = branchname; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getTree() { return tree; }
    public String getSolution() { return solution; }
    /**
     * Declared as Object; a NULL column gives null, and bytes written by setSearchdata read back
     * as a StoredSearchData.
     */
    public Object getSearchdataObject() throws IOException, ClassNotFoundException { return StoredItems.deserialize(searchdata); }
    /**
     * Serialized at once, so later changes to the arrays inside data are not stored unless this is
     * called again.
     */
    public void setSearchdata(StoredSearchData data) { searchdata = StoredItems.serialize(data); }

    /**
     * Column indexes follow COLUMNS: 1 name, 2 description, 3 branchname, 4 owner, 5 searchdata, 6
     * tree, 7 solution; they must change with COLUMNS.
     */
    private static InventorySearch read(java.sql.ResultSet rs) throws SQLException {
        InventorySearch s = new InventorySearch();
        s.name = rs.getString(1); s.description = rs.getString(2); s.branchname = rs.getString(3); s.owner = rs.getString(4);
        s.searchdata = rs.getBytes(5); s.tree = rs.getString(6); s.solution = rs.getString(7);
        return s;
    }

    public static InventorySearch findByNameAndView(Connection con, String name, String tree, String solution) throws SQLException {
        // Returns the first matching row, or null when none matches.
        List<InventorySearch> l = StoredItems.query(con, COLUMNS + "WHERE S.NAME = ? AND S.TREE = ? AND S.SOLUTION = ?", InventorySearch::read, name, tree, solution);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The searches assigned to the user, in every view. */
    public static InventorySearch[] findByUser(Connection con, String user) throws SQLException {
        // Joining on all three identifying columns keeps a same-named search of another view out.
        return StoredItems.query(con, COLUMNS + "JOIN INV_SEARCH_USERS U ON U.NAME = S.NAME AND U.TREE = S.TREE AND U.SOLUTION = S.SOLUTION WHERE U.USERNAME = ? ORDER BY S.NAME",
                InventorySearch::read, user).toArray(new InventorySearch[0]);
    }

    /** The searches of the view assigned to the user. */
    public static InventorySearch[] findByUserAndView(Connection con, String user, String tree, String solution) throws SQLException {
        // User assignments of searches carry no mandatory flag, so every assigned search of the
        // view is returned.
        return StoredItems.query(con, COLUMNS + "JOIN INV_SEARCH_USERS U ON U.NAME = S.NAME AND U.TREE = S.TREE AND U.SOLUTION = S.SOLUTION "
                + "WHERE U.USERNAME = ? AND S.TREE = ? AND S.SOLUTION = ? ORDER BY S.NAME", InventorySearch::read, user, tree, solution).toArray(new InventorySearch[0]);
    }

    /** Every search, in every view. */
    public static InventorySearch[] findAll(Connection con) throws SQLException {
        // Sorted by solution, then tree, then name, so the searches of one view come together.
        return StoredItems.query(con, COLUMNS + "ORDER BY S.SOLUTION, S.TREE, S.NAME", InventorySearch::read).toArray(new InventorySearch[0]);
    }

    /** Deletes the search and its assignments. */
    public static void delete(Connection con, String name, String tree, String solution) throws SQLException {
        StoredItems.update(con, "DELETE FROM INV_SEARCH WHERE NAME = ? AND TREE = ? AND SOLUTION = ?", name, tree, solution);
    }

    public static void store(Connection con, InventorySearch s, String tree, String solution) throws SQLException {
        // The row's tree and solution come from the arguments, not from s, so a search can be
        // stored under a view other than the one it was read from.
        StoredItems.update(con, "INSERT INTO INV_SEARCH (NAME, TREE, SOLUTION, DESCRIPTION, BRANCHNAME, OWNER, SEARCHDATA) VALUES (?, ?, ?, ?, ?, ?, ?)",
                s.name, tree, solution, s.description, s.branchname, s.owner, s.searchdata);
    }

    public static void assignToUser(Connection con, String name, String tree, String solution, String user) throws SQLException {
        // MERGE with KEY leaves a single row when the same search is assigned to the same user
        // again.
        StoredItems.update(con, "MERGE INTO INV_SEARCH_USERS (NAME, TREE, SOLUTION, USERNAME) KEY (NAME, TREE, SOLUTION, USERNAME) VALUES (?, ?, ?, ?)",
                name, tree, solution, user);
    }

    public static void assignToTeam(Connection con, String name, String tree, String solution, String team) throws SQLException {
        // Same MERGE as for users, so assigning a team twice leaves one row.
        StoredItems.update(con, "MERGE INTO INV_SEARCH_TEAMS (NAME, TREE, SOLUTION, TEAM) KEY (NAME, TREE, SOLUTION, TEAM) VALUES (?, ?, ?, ?)",
                name, tree, solution, team);
    }
}
