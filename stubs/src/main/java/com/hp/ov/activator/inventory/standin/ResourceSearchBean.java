package com.hp.ov.activator.inventory.standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the search bean generated with an inventory bean (see Resource): the conditions of
 * an advanced search, one per field, each an SQL operator, its right-hand side with ? for the
 * values, and the values.
 */
public class ResourceSearchBean {

    private final StringBuilder where = new StringBuilder();
    private final List<Object> values = new ArrayList<Object>();

    /** The search of the bean's resources: those of its type when it has one. */
    public ResourceSearchBean(Resource bean) {
        if (bean.getType() != null) conf("R.TYPE", "=", "?", new String[] { bean.getType() });
    }

    void conf(String column, String operator, String definition, String[] vals) {
        where.append(where.length() == 0 ? " WHERE " : " AND ").append(column).append(' ').append(operator).append(' ').append(definition);
        for (String v : vals) values.add(v);
    }

    public void setConfId(String op, String def, String[] vals) { conf("R.ID", op, def, vals); }
    public void setConfName(String op, String def, String[] vals) { conf("R.NAME", op, def, vals); }
    public void setConfType(String op, String def, String[] vals) { conf("R.TYPE", op, def, vals); }
    public void setConfStatus(String op, String def, String[] vals) { conf("R.STATUS", op, def, vals); }
    public void setConfParent(String op, String def, String[] vals) { conf("R.PARENT", op, def, vals); }

    String where() { return where.toString(); }
    Object[] values() { return values.toArray(); }
}
