package com.hp.ov.activator.inventory.standin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the bean a solution generates for the demo tree's Element branch: the resources
 * of type router, searched alone or below the sites (see Resource).
 */
public class Element extends Resource {

    private static final long serialVersionUID = 1L;

    public Element() {
        super("router");
    }

    public static Resource[] search(Connection con, ElementSearchBean sb, boolean all) throws SQLException {
        return Resource.search(con, sb, all);
    }

    public static Resource[] linkedSearchTypeAndParent(Connection con, String type, List parents, ElementSearchBean sb, Map options) throws SQLException {
        return Resource.linkedSearchTypeAndParent(con, type, parents, sb, options);
    }

    // The tree pages a branch's children through finders that the bean itself declares.
    public static Resource[] findByTypeAndParent(Connection con, String type, String parent, Map options) throws SQLException {
        return Resource.findByTypeAndParent(con, type, parent, options);
    }

    public static Integer findByTypeAndParentCount(Connection con, String type, String parent) throws SQLException {
        return Resource.findByTypeAndParentCount(con, type, parent);
    }

    public static Resource[] findByParentTypeAndStatus(Connection con, String parent, String type, String status, Map options) throws SQLException {
        return Resource.findByParentTypeAndStatus(con, parent, type, status, options);
    }

    public static Integer findByParentTypeAndStatusCount(Connection con, String parent, String type, String status) throws SQLException {
        return Resource.findByParentTypeAndStatusCount(con, parent, type, status);
    }
}
