/*
 * Represents one node of a built tree: the constructor copies a definition branch's settings into
 * the inherited Branch fields, and the node adds its own state, namely the bean it shows, its
 * primary key, its parent link, its loaded children, scroll and filter state, and the show field,
 * image and operations picked for it. Setters for inherited fields let a caller adjust a node
 * after it is built. A node whose class name is null counts as static.
 */
package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

import java.util.List;
import java.util.Vector;

/**
 * A node of a tree instance. Its branch name is its id in the instance; its type is the name of
 * the definition branch it comes from. A node without a class is a static node (a folder).
 */
public class Node extends Branch {
    /**
     * A null primaryKey makes hasPrimaryKey return false; the constructor also copies
     * defBranchName into the inherited defName.
     */
    private String primaryKey, defBranchName, filtertext;
    private Object bean;
    private Node parentNode;
    private Node[] childrenInstances;
    /**
     * Once set to a non-null vector, these names replace the definition's child branches in
     * getChildren.
     */
    private Vector<String> childrenNames;
    /**
     * hasChildrenInstances is kept apart from childrenInstances: setting the array does not update
     * the flag, so each must be set on its own.
     */
    private boolean cacheAllChildren, expanded, hasChildrenInstances;
    /**
     * currentscroll starts at 1 while currentscrollpos and findbycount start at 0.
     */
    private int currentscroll = 1, currentscrollpos, findbycount;
    /**
     * The show field, image and operations chosen for this node are only stored here, filled in by
     * whoever resolves the node.
     */
    private ShowField resolvedShowField;
    private Image resolvedImage;
    private Operation[] resolvedOperations;

    /**
     * The id becomes the inherited branchName and so the node's id in the instance, while type and
     * defBranchName are kept separately; bean and parent are stored as given.
     */
    public Node(List parentBundles, String bundle, String id, String bundleName, String definedSearch, Boolean advancedSearch,
            Boolean expandOnLoad, String branchType, String description, String[] children, Operation[] operations,
            Operation[] defOperations, Image[] images, Image reservedImage, String className, ShowField[] showFields, int level,
            int scroll, boolean unused19, FindBy[] findByMethods, String primaryKey, String type, String defBranchName,
            boolean unused24, boolean unused25, Object unused26, Object unused27, Condition[] conditions, Object bean,
            Node parent, Font[] fonts, ParentFindBy parentFindBy) {
        this.parentBundles = parentBundles; this.bundle = bundle; this.branchName = id; this.bundleName = bundleName;
        this.definedSearch = definedSearch; this.advancedSearch = advancedSearch; this.expandOnLoad = expandOnLoad;
        this.branchType = branchType; this.description = description; this.children = children; this.operations = operations;
        this.defOperations = defOperations; this.images = images; this.reservedImage = reservedImage; this.className = className;
        this.showFields = showFields; this.level = level; this.scroll = scroll; this.findByMethods = findByMethods;
        this.primaryKey = primaryKey; this.type = type; this.defBranchName = defBranchName; this.defName = defBranchName;
        this.conditions = conditions; this.bean = bean; this.parentNode = parent; this.fonts = fonts;
        this.parentFindByMethod = parentFindBy;
    }

    public String getDefBranchName() { return defBranchName; }
    public Object getBean() { return bean; }
    public void setBean(Object bean) { this.bean = bean; }
    public boolean getCacheAllChildren() { return cacheAllChildren; }
    public void setCacheAllChildren(boolean cacheAllChildren) { this.cacheAllChildren = cacheAllChildren; }
    public Node[] getChildrenInstances() { return childrenInstances; }
    public void setChildrenInstances(Node[] childrenInstances) { this.childrenInstances = childrenInstances; }
    public Vector<String> getChildrenNames() { return childrenNames; }
    public void setChildrenNames(Vector<String> childrenNames) { this.childrenNames = childrenNames; }
    /** With children loaded, the names of their nodes; else the definition's child branches. */
    public String[] getChildren() { return childrenNames != null ? childrenNames.toArray(new String[0]) : children; }
    public int getCurrentscroll() { return currentscroll; }
    public void setCurrentscroll(int currentscroll) { this.currentscroll = currentscroll; }
    public int getCurrentscrollpos() { return currentscrollpos; }
    public void setCurrentscrollpos(int currentscrollpos) { this.currentscrollpos = currentscrollpos; }
    public String getFiltertext() { return filtertext; }
    public void setFiltertext(String filtertext) { this.filtertext = filtertext; }
    public int getFindbycount() { return findbycount; }
    public void setFindbycount(int findbycount) { this.findbycount = findbycount; }
    public Node getParentNode() { return parentNode; }
    public void setParentNode(Node parentNode) { this.parentNode = parentNode; }
    public String getPrimaryKey() { return primaryKey; }
    public boolean hasPrimaryKey() { return primaryKey != null; }
    /**
     * Wraps the single resolved show field in a new one-element array on each call, so callers can
     * treat it like the array of show fields; null when none was set.
     */
    public ShowField[] getResolvedShowField() { return resolvedShowField == null ? null : new ShowField[] { resolvedShowField }; }
    public void setResolvedShowField(ShowField resolvedShowField) { this.resolvedShowField = resolvedShowField; }
    public Image getResolvedImage() { return resolvedImage; }
    public void setResolvedImage(Image resolvedImage) { this.resolvedImage = resolvedImage; }
    public Operation[] getResolvedOperations() { return resolvedOperations; }
    public void setResolvedOperations(Operation[] resolvedOperations) { this.resolvedOperations = resolvedOperations; }
    public boolean hasChildrenInstances() { return hasChildrenInstances; }
    public void setHasChildrenInstances(boolean hasChildrenInstances) { this.hasChildrenInstances = hasChildrenInstances; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    /**
     * Static means no bean class; setClassName with a non-null name turns a static node into a
     * bean node, and null turns it back.
     */
    public boolean isStatic() { return className == null; }
    /**
     * These setters overwrite inherited Branch fields that the constructor set, letting a node be
     * reshaped after construction.
     */
    public void setLevel(int level) { this.level = level; }
    public void setPooleable(boolean pooleable) { this.pooleable = pooleable; }
    public void setClassName(String className) { this.className = className; }
    public void setImages(Image[] images) { this.images = images; }
    public void setOperations(Operation[] operations) { this.operations = operations; }
    public void setParentFindByMethod(ParentFindBy parentFindByMethod) { this.parentFindByMethod = parentFindByMethod; }
    public void setShowFields(ShowField[] showFields) { this.showFields = showFields; }
    public void setType(String type) { this.type = type; }
}
