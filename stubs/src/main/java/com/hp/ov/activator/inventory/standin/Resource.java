package com.hp.ov.activator.inventory.standin;

import com.hp.ov.activator.inventorybuilder.data.Bean;
import com.hp.ov.activator.inventorybuilder.data.ExtendedAttribute;
import com.hp.ov.activator.inventorybuilder.data.parameters.types.FilterBean_Like;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for an inventory bean, of the kind that solutions generate from their bean
 * definitions; none ships with the console. A general resource kept in table INV_RESOURCE of the
 * inventory database: an id, a name, a type, a status, the id of its parent resource, and how
 * many of its capacity units are available (a unit is reserved and released), and the id of the
 * job last launched on it. It follows the
 * reflective contract the inventory tree, the extended attributes and the diagrams call.
 * Solutions generate a bean for each kind of thing; the demo tree's branches have theirs here
 * (Site, Switch, Element): a bean of a type, whose search finds the resources of that type.
 */
public class Resource extends Bean implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_ALIAS = "R";
    private static final String[] FIELDS = { "id", "name", "type", "status", "parent" };
    private static final String SELECT = "SELECT R.ID, R.NAME, R.TYPE, R.STATUS, R.PARENT, R.AVAILABLE, R.CAPACITY, R.JOBID FROM INV_RESOURCE R";

    private String id, name, type, status, parent, jobid;
    private int available, capacity;

    public Resource() {
    }

    /** A bean of the resources of a type, as its search bean takes it. */
    protected Resource(String type) {
        this.type = type;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getType() { return type; }
    public String getStatus() { return status; }
    public String getParent() { return parent; }
    public String getPrimaryKey() { return id; }
    /** The capacity units still available. */
    public Integer get__count() { return available; }
    public int getCapacity() { return capacity; }
    /** No unit is left to reserve. */
    public boolean isBusy() { return available <= 0; }
    /** Every unit is available: nothing to release. */
    public boolean isMaxcount() { return available >= capacity; }
    public Object getExtendedAttribute(String attribute) { return null; }
    /** The parent resource. */
    public Resource getParentBean(Connection con) throws SQLException { return findByPrimaryKey(con, parent); }

    public String toString() { return name; }

    // ---- the class's description ----
    public static boolean supportReleaseReserve() { return true; }
    public static boolean supportExtendAttibute() { return true; }
    public static String getPrimaryKeyName() { return "id"; }
    public static Vector<String> getPrimaryKeyFieldsNamesStatic() { return new Vector<String>(Arrays.asList("id")); }
    public static String[] getFieldNames() { return FIELDS.clone(); }
    public static String[] getFieldOrAliasNames() { return new String[] { "Id", "Name", "Type", "Status", "Parent" }; }
    /** The search type of a field and, for a list of values, the method that lists them. */
    public static String[] getFieldInformation(String field) {
        return Arrays.asList(FIELDS).contains(field) ? new String[] { "status".equals(field) ? "Listofvalues" : "String", "status".equals(field) ? "listOfValuesStatus" : null } : null;
    }
    /** The column of a field, without the table alias. */
    public static String getSQLColumn(String field) {
        return Arrays.asList(FIELDS).contains(field.toLowerCase()) ? field.toUpperCase() : null;
    }

    // ---- finders ----
    private static Resource[] query(Connection con, String where, Object... args) throws SQLException {
        List<Resource> l = new ArrayList<Resource>();
        try (PreparedStatement ps = con.prepareStatement(SELECT + where)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next() && l.size() < getMaxLimitBeansRetrieved()) {
                    Resource r = new Resource();
                    r.id = rs.getString(1); r.name = rs.getString(2); r.type = rs.getString(3); r.status = rs.getString(4);
                    r.parent = rs.getString(5); r.available = rs.getInt(6); r.capacity = rs.getInt(7); r.jobid = rs.getString(8);
                    l.add(r);
                }
            }
        }
        return l.toArray(new Resource[0]);
    }

    public static Resource findByPrimaryKey(Connection con, String id) throws SQLException {
        Resource[] r = query(con, " WHERE R.ID = ?", id);
        return r.length == 0 ? null : r[0];
    }

    /** Every resource, by name. */
    public static Resource[] findAll(Connection con) throws SQLException {
        return query(con, " ORDER BY R.NAME");
    }

    /** The resource of a name (the first by id when several share it). */
    public static Resource findByName(Connection con, String name) throws SQLException {
        Resource[] r = query(con, " WHERE R.NAME = ? ORDER BY R.ID", name);
        return r.length == 0 ? null : r[0];
    }

    /** The resources without a parent, by name. */
    public static Resource[] findByRoots(Connection con) throws SQLException {
        return query(con, " WHERE R.PARENT IS NULL ORDER BY R.NAME");
    }

    /** The resources of a type of a parent, by name. */
    public static Resource[] findByTypeAndParent(Connection con, String type, String parent) throws SQLException {
        return findByTypeAndParent(con, type, parent, new HashMap<String, Object>());
    }

    /**
     * One page (options starting.index, 1-based, and max.number.results; null past the last row)
     * of the resources of a type of a parent whose label expression (option filter) is like the
     * filter's value.
     */
    public static Resource[] findByTypeAndParent(Connection con, String type, String parent, Map options) throws SQLException {
        return page(con, " WHERE R.PARENT = ? AND R.TYPE = ?", options, parent, type);
    }

    public static Integer findByTypeAndParentCount(Connection con, String type, String parent) throws SQLException {
        return findByTypeAndParent(con, type, parent).length;
    }

    public static Integer findByTypeAndParentCount(Connection con, String type, String parent, Map options) throws SQLException {
        return findByTypeAndParent(con, type, parent, filterOnly(options)).length;
    }

    /** The resources of a parent of a type in a status (any status when none is given), by name. */
    public static Resource[] findByParentTypeAndStatus(Connection con, String parent, String type, String status) throws SQLException {
        return findByParentTypeAndStatus(con, parent, type, status, new HashMap<String, Object>());
    }

    public static Resource[] findByParentTypeAndStatus(Connection con, String parent, String type, String status, Map options) throws SQLException {
        return status == null || status.isEmpty() ? findByTypeAndParent(con, type, parent, options)
                : page(con, " WHERE R.PARENT = ? AND R.TYPE = ? AND R.STATUS = ?", options, parent, type, status);
    }

    public static Integer findByParentTypeAndStatusCount(Connection con, String parent, String type, String status) throws SQLException {
        return findByParentTypeAndStatus(con, parent, type, status).length;
    }

    public static Integer findByParentTypeAndStatusCount(Connection con, String parent, String type, String status, Map options) throws SQLException {
        return findByParentTypeAndStatus(con, parent, type, status, filterOnly(options)).length;
    }

    private static Map filterOnly(Map options) {
        Map<String, Object> m = new HashMap<String, Object>();
        if (options.get("filter") != null) m.put("filter", options.get("filter"));
        return m;
    }

    private static Resource[] page(Connection con, String where, Map options, Object... args) throws SQLException {
        List<Object> values = new ArrayList<Object>(Arrays.asList(args));
        FilterBean_Like filter = (FilterBean_Like) options.get("filter");
        if (filter != null && filter.getShowfieldexp() != null) {
            // The value is a quoted SQL literal; it is bound as a parameter instead.
            String v = filter.getValue();
            values.add(v.substring(1, v.length() - 1).replace("''", "'"));
            where += " AND UPPER(" + filter.getShowfieldexp() + ") LIKE UPPER(?)";
        }
        Resource[] all = query(con, where + " ORDER BY R.NAME", values.toArray());
        int start = options.get("starting.index") == null ? 0 : Math.max(0, (Integer) options.get("starting.index") - 1);
        int max = options.get("max.number.results") == null ? all.length : (Integer) options.get("max.number.results");
        if (options.get("starting.index") != null && start >= all.length) {
            return null; // no page from there on
        }
        return Arrays.copyOfRange(all, Math.min(start, all.length), (int) Math.min(all.length, (long) start + max));
    }

    /** The statuses in use, under "listOfValues". */
    public static HashMap<String, Object> listOfValuesStatus(Connection con, String unused) throws SQLException {
        ArrayList<Object> values = new ArrayList<Object>();
        try (PreparedStatement ps = con.prepareStatement("SELECT DISTINCT STATUS FROM INV_RESOURCE ORDER BY STATUS");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) values.add(rs.getString(1));
        }
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("listOfValues", values);
        return m;
    }

    /** The resources that meet every condition of the search bean. */
    public static Resource[] search(Connection con, ResourceSearchBean sb, boolean unused) throws SQLException {
        return query(con, sb.where() + " ORDER BY R.NAME", sb.values());
    }

    // ---- chained search: the parent's conditions become a subquery of its children's ----
    /** The conditions of a search on the resources whose children are searched next. */
    public static Object[] searchParameterWrapper(ResourceSearchBean sb, boolean unused) {
        return new Object[] { sb.where(), sb.values() };
    }

    /** The resources of a type that meet the search bean's conditions and whose parent meets the parent search's (parents' first). */
    public static Resource[] linkedSearchTypeAndParent(Connection con, String type, List parents, ResourceSearchBean sb, Map options) throws SQLException {
        Object[] parent = (Object[]) parents.get(0);
        List<Object> values = new ArrayList<Object>(Arrays.asList(sb.values()));
        values.add(type);
        values.addAll(Arrays.asList((Object[]) parent[1]));
        return query(con, sb.where() + (sb.where().isEmpty() ? " WHERE " : " AND ") + "R.TYPE = ? AND R.PARENT IN (SELECT R.ID FROM INV_RESOURCE R"
                + parent[0] + ") ORDER BY R.NAME", values.toArray());
    }

    // ---- the job that works on the resource, and extended attributes (names in INV_RESOURCE_EXTATTR) ----
    public String getJobid() { return jobid; }
    public void setJobid(String jobid) { this.jobid = jobid; }

    public void update(Connection con) throws SQLException {
        update(con, "UPDATE INV_RESOURCE SET NAME = ?, TYPE = ?, STATUS = ?, PARENT = ?, JOBID = ? WHERE ID = ?", name, type, status, parent, jobid, id);
    }

    public void _createExtendedAttr(Connection con, String attribute, String description) throws SQLException {
        update(con, "INSERT INTO INV_RESOURCE_EXTATTR (NAME, DESCRIPTION) VALUES (?, ?)", attribute, description);
    }

    public void _dropExtendedAttr(Connection con, String attribute) throws SQLException {
        if (update(con, "DELETE FROM INV_RESOURCE_EXTATTR WHERE NAME = ?", attribute) == 0) {
            throw new SQLException("No extended attribute " + attribute);
        }
    }

    public HashMap<String, ExtendedAttribute> _getExtAttributeNames(Connection con, boolean unused) throws SQLException {
        HashMap<String, ExtendedAttribute> m = new HashMap<String, ExtendedAttribute>();
        try (PreparedStatement ps = con.prepareStatement("SELECT NAME, DESCRIPTION FROM INV_RESOURCE_EXTATTR");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) m.put(rs.getString(1), new ExtendedAttribute(rs.getString(1), rs.getString(2)));
        }
        return m;
    }

    private static int update(Connection con, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }

    // ---- reserve and release ----
    /** Takes one unit of the resource; null when none is left. */
    public static Resource reserveResourcePrimaryKey(Connection con, String id) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("UPDATE INV_RESOURCE SET AVAILABLE = AVAILABLE - 1 WHERE ID = ? AND AVAILABLE > 0")) {
            ps.setString(1, id);
            return ps.executeUpdate() == 0 ? null : findByPrimaryKey(con, id);
        }
    }

    /** Gives one unit back; false when none is taken. */
    public Boolean releaseResource(Connection con) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("UPDATE INV_RESOURCE SET AVAILABLE = AVAILABLE + 1 WHERE ID = ? AND AVAILABLE < CAPACITY")) {
            ps.setString(1, id);
            return ps.executeUpdate() == 1;
        }
    }
}
