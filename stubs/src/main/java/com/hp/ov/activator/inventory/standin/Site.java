package com.hp.ov.activator.inventory.standin;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the bean a solution generates for the demo tree's Site branch: the resources of
 * type site, searched alone or as the parents of a chained search (see Resource).
 */
public class Site extends Resource {

    private static final long serialVersionUID = 1L;

    public Site() {
        super("site");
    }

    public static Resource[] search(Connection con, SiteSearchBean sb, boolean all) throws SQLException {
        return Resource.search(con, sb, all);
    }

    public static Object[] searchParameterWrapper(SiteSearchBean sb, boolean all) {
        return Resource.searchParameterWrapper(sb, all);
    }
}
