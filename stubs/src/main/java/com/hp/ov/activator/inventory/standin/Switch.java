package com.hp.ov.activator.inventory.standin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the bean a solution generates for the demo tree's Switch branch: the resources
 * of type switch, searched alone or below the sites (see Resource).
 */
public class Switch extends Resource {

    private static final long serialVersionUID = 1L;

    public Switch() {
        super("switch");
    }

    public static Resource[] search(Connection con, SwitchSearchBean sb, boolean all) throws SQLException {
        return Resource.search(con, sb, all);
    }

    public static Resource[] linkedSearchTypeAndParent(Connection con, String type, List parents, SwitchSearchBean sb, Map options) throws SQLException {
        return Resource.linkedSearchTypeAndParent(con, type, parents, sb, options);
    }

    // The tree pages a branch's children through finders that the bean itself declares.
    public static Resource[] findByTypeAndParent(Connection con, String type, String parent, Map options) throws SQLException {
        return Resource.findByTypeAndParent(con, type, parent, options);
    }

    public static Integer findByTypeAndParentCount(Connection con, String type, String parent) throws SQLException {
        return Resource.findByTypeAndParentCount(con, type, parent);
    }
}
