package com.hp.ov.activator.inventory.views;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The views (solution||tree) a user may open, with the branches and operation types allowed in
 * each, and the user's stored searches and stored filters of each view.
 */
public class TreeViewStructure implements java.io.Serializable {
    /**
     * Linked maps, so getTreeViews() lists views in the order they were added. All four maps share
     * the same view keys.
     */
    private final Map<String, Vector<String>> branches = new LinkedHashMap<String, Vector<String>>();
    private final Map<String, Vector<String>> operations = new LinkedHashMap<String, Vector<String>>();
    private final Map<String, String[]> searches = new LinkedHashMap<String, String[]>();
    private final Map<String, String[]> filters = new LinkedHashMap<String, String[]>();
    private final boolean instances;

    public TreeViewStructure(boolean instances) {
        this.instances = instances;
    }

    /** Adds a view with its allowed branches and operation types and the user's stored searches and filters. */
    public void addView(String view, Vector<String> viewBranches, Vector<String> viewOperations, String[] storedSearches, String[] storedFilters) {
        // Adding a view again replaces its entries but keeps its first position.
        branches.put(view, viewBranches);
        operations.put(view, viewOperations);
        searches.put(view, storedSearches);
        filters.put(view, storedFilters);
    }

    /**
     * A new Vector each call; changing it does not change the views.
     */
    public Vector<String> getTreeViews() { return new Vector<String>(branches.keySet()); }
    /**
     * Null for a view that was never added.
     */
    public Vector getTreeViewBranchs(String view) { return branches.get(view); }
    public Vector getTreeViewOperations(String view) { return operations.get(view); }
    public boolean hasInstances() { return instances; }
    /**
     * True when any view has at least one name; null arrays count as none.
     */
    public boolean hasStoredSearches() { return any(searches); }
    public boolean hasStoredFilters() { return any(filters); }
    public String[] getStoredSearchesNames(String view) { return searches.get(view); }
    public String[] getStoredFiltersNames(String view) { return filters.get(view); }

    private static boolean any(Map<String, String[]> m) {
        for (String[] names : m.values()) {
            if (names != null && names.length > 0) return true;
        }
        return false;
    }
}
