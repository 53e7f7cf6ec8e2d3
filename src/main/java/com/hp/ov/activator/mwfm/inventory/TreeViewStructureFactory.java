/*
 * Builds a TreeViewStructure with one view per loaded tree definition. Each view carries branch
 * and operation type names, plus the user's search and filter names. The database variant lists
 * every branch and operation and reads searches and filters over one connection. The user
 * management variant limits views, branches and operations to those granted to the user's roles,
 * unless the user is a superuser.
 */
package com.hp.ov.activator.mwfm.inventory;

import com.hp.ov.activator.inventory.views.TreeViewStructure;
import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.BranchTree;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.OperationTree;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.ViewTree;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Branch;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Operation;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.TreeDefinition;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * Builds a user's TreeViewStructure from the loaded tree definitions: the views with their
 * branches and operation types (all of them without user management or for a superuser, else
 * those granted to the user's roles), and the user's stored searches and filters, read from the
 * engine's user management module or, without it, from the inventory database.
 */
public class TreeViewStructureFactory {

    public static TreeViewStructure getTreeViewStructure(String user, DataSource ds) throws Exception {
        TreeViewStructure s = new TreeViewStructure(true);
        // A null DataSource leaves con null: try-with-resources skips closing it, and every view
        // gets null searches and filters. Otherwise the one connection serves every view and is
        // closed after the loop.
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
        // A missing option counts as enabled for searches and filters and as false for superuser;
        // the options map itself must not be null.
        boolean searches = !Boolean.FALSE.equals(options.get("enable_searches"));
        boolean filters = !Boolean.FALSE.equals(options.get("enable_filters"));
        boolean superuser = Boolean.TRUE.equals(options.get("is_superuser"));
        // A superuser gets null roles, so the role loops below do nothing and every view keeps the
        // full lists. A non-superuser with null roles has no granted views, so the result holds no
        // views.
        String[] roles = superuser ? null : umm.getUserRoles(user);
        List<ViewTree> views = new ArrayList<ViewTree>();
        for (int i = 0; roles != null && i < roles.length; i++) {
            ViewTree[] v = umm.getRoleViewTrees(roles[i]);
            if (v != null) views.addAll(Arrays.asList(v));
        }
        for (TreeDefinition td : InventoryTreeServlet.treeDefinitonHashMap.values()) {
            // A view counts as granted when any role's ViewTree matches both its solution name and
            // its tree name.
            if (!superuser && !granted(views, td)) continue;
            // For a non-superuser both lists start empty and hold only the union of the types
            // granted to any role, with duplicates dropped.
            Vector<String> branches = superuser ? branches(td) : new Vector<String>(), operations = superuser ? operations(td) : new Vector<String>();
            for (int i = 0; roles != null && i < roles.length; i++) {
                add(branches, umm.getRoleBranchTrees(roles[i], td.treeName, td.solutionName));
                add(operations, umm.getRoleOperationTrees(roles[i], td.treeName, td.solutionName));
            }
            s.addView(td.name, branches, operations,
                    searches ? names(umm.getUserAndViewTreeInventorySearches(user, td.treeName, td.solutionName)) : null,
                    filters ? names(umm.getUserAndViewTreeInventoryFilters(user, td.treeName, td.solutionName, false)) : null);
        }
        return s;
    }

    /**
     * One entry per branch in map order; unlike operations(), repeated branch types are not
     * merged.
     */
    private static Vector<String> branches(TreeDefinition td) {
        Vector<String> v = new Vector<String>();
        for (Branch b : td.branches.values()) v.add(b.getBranchType());
        return v;
    }

    private static Vector<String> operations(TreeDefinition td) {
        Vector<String> v = new Vector<String>();
        for (Branch b : td.branches.values()) {
            // Both the branch's operations and its default operations are collected; a null array
            // is skipped, and each operation type appears once over all branches.
            for (Operation[] ops : new Operation[][] { b.getOperations(), b.getDefOperations() }) {
                for (int i = 0; ops != null && i < ops.length; i++) {
                    if (!v.contains(ops[i].operationtype)) v.add(ops[i].operationtype);
                }
            }
        }
        return v;
    }

    private static boolean granted(List<ViewTree> views, TreeDefinition td) {
        for (ViewTree v : views) {
            if (td.solutionName.equals(v.getSolution()) && td.treeName.equals(v.getName())) return true;
        }
        return false;
    }

    /** Adds the names of the granted branch or operation types that the vector lacks. */
    private static void add(Vector<String> v, Object[] granted) {
        for (int i = 0; granted != null && i < granted.length; i++) {
            // Any element that is not a BranchTree is cast to OperationTree, so the array must
            // hold only these two bean types.
            String name = granted[i] instanceof BranchTree ? ((BranchTree) granted[i]).getName() : ((OperationTree) granted[i]).getName();
            if (!v.contains(name)) v.add(name);
        }
    }

    /**
     * A null array gives an empty array, not null, so an enabled but empty lookup differs from a
     * disabled one.
     */
    private static String[] names(Object[] beans) {
        List<String> l = new ArrayList<String>();
        for (int i = 0; beans != null && i < beans.length; i++) {
            // Any element that is not an InventoryFilter is cast to InventorySearch.
            l.add(beans[i] instanceof InventoryFilter ? ((InventoryFilter) beans[i]).getName() : ((InventorySearch) beans[i]).getName());
        }
        return l.toArray(new String[0]);
    }
}
