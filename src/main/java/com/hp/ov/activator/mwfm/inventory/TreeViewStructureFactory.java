package com.hp.ov.activator.mwfm.inventory;

import com.hp.ov.activator.inventory.views.TreeViewStructure;
import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Branch;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Operation;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.TreeDefinition;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * Builds a user's TreeViewStructure from the loaded tree definitions: every view with all its
 * branches and operation types, and the user's stored searches and filters, read from the
 * engine's user management module or, without it, from the inventory database.
 */
public class TreeViewStructureFactory {

    public static TreeViewStructure getTreeViewStructure(String user, DataSource ds) throws Exception {
        TreeViewStructure s = new TreeViewStructure(true);
        try (Connection con = ds == null ? null : ds.getConnection()) {
            for (TreeDefinition td : InventoryTreeServlet.treeDefinitonHashMap.values()) {
                s.addView(td.name, branches(td), operations(td),
                        con == null ? null : names(InventorySearch.findByUserAndView(con, user, td.treeName, td.solutionName)),
                        con == null ? null : names(InventoryFilter.findByUserAndView(con, user, td.treeName, td.solutionName, false)));
            }
        }
        return s;
    }

    /** options: is_superuser, enable_searches, enable_filters (Booleans). */
    public static TreeViewStructure getTreeViewStructure(String user, UserManagementManager umm, Map options) throws Exception {
        TreeViewStructure s = new TreeViewStructure(true);
        boolean searches = !Boolean.FALSE.equals(options.get("enable_searches"));
        boolean filters = !Boolean.FALSE.equals(options.get("enable_filters"));
        for (TreeDefinition td : InventoryTreeServlet.treeDefinitonHashMap.values()) {
            s.addView(td.name, branches(td), operations(td),
                    searches ? names(umm.getUserAndViewTreeInventorySearches(user, td.treeName, td.solutionName)) : null,
                    filters ? names(umm.getUserAndViewTreeInventoryFilters(user, td.treeName, td.solutionName, false)) : null);
        }
        return s;
    }

    private static Vector<String> branches(TreeDefinition td) {
        Vector<String> v = new Vector<String>();
        for (Branch b : td.branches.values()) v.add(b.getBranchType());
        return v;
    }

    private static Vector<String> operations(TreeDefinition td) {
        Vector<String> v = new Vector<String>();
        for (Branch b : td.branches.values()) {
            for (Operation[] ops : new Operation[][] { b.getOperations(), b.getDefOperations() }) {
                for (int i = 0; ops != null && i < ops.length; i++) {
                    if (!v.contains(ops[i].operationtype)) v.add(ops[i].operationtype);
                }
            }
        }
        return v;
    }

    private static String[] names(Object[] beans) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; beans != null && i < beans.length; i++) {
            l.add(beans[i] instanceof InventoryFilter ? ((InventoryFilter) beans[i]).getName() : ((InventorySearch) beans[i]).getName());
        }
        return l.toArray(new String[0]);
    }
}
