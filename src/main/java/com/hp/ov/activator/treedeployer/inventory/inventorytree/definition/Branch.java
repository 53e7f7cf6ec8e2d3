/*
 * Holds the fields shared by tree definitions and tree nodes. Subclasses set them through
 * protected access, and the class exposes them through getters only. Arrays and lists are returned
 * as stored, and clone gives a shallow copy, so a clone shares every array and list with its
 * source.
 */
package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

import java.util.List;

/** A branch of a tree: the definition of a branch (DefNode) or a node of a tree instance (Node). */
public abstract class Branch implements Cloneable, java.io.Serializable {
    /**
     * Raw List; the element type is not fixed here.
     */
    protected List parentBundles;
    protected String bundle, branchName, bundleName, definedSearch, defName, bundleDefName, branchType, description, className, type;
    protected Boolean advancedSearch, expandOnLoad;
    protected String[] children;
    protected Operation[] operations, defOperations;
    protected Image[] images;
    protected Image reservedImage;
    protected ShowField[] showFields;
    /**
     * Primitive ints, so they are 0 when a subclass does not set them.
     */
    protected int level, scroll;
    protected FindBy[] findByMethods;
    protected boolean pooleable;
    protected Condition[] conditions;
    protected Font[] fonts;
    protected ParentFindBy parentFindByMethod;

    /**
     * super.clone copies field references only: replacing a field on the clone leaves the source
     * alone, but editing a shared array changes both.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; the catch is there only to
            // handle the checked exception.
            throw new IllegalStateException(e);
        }
    }

    public List getParentBundles() { return parentBundles; }
    public String getBundle() { return bundle; }
    public String getBranchName() { return branchName; }
    public String getBundleName() { return bundleName; }
    public String getDefinedSearch() { return definedSearch; }
    /**
     * An unset advancedSearch counts as true, while getExpandOnLoad returns null when unset.
     */
    public Boolean getAdvancedSearch() { return advancedSearch == null ? Boolean.TRUE : advancedSearch; }
    public Boolean getExpandOnLoad() { return expandOnLoad; }
    public String getDefName() { return defName; }
    public String getBundleDefName() { return bundleDefName; }
    public String getBranchType() { return branchType; }
    public String getDescription() { return description; }
    public String[] getChildren() { return children; }
    public Operation[] getOperations() { return operations; }
    public Operation[] getDefOperations() { return defOperations; }
    public Image[] getImages() { return images; }
    public Image getReservedImage() { return reservedImage; }
    public String getClassName() { return className; }
    public ShowField[] getShowFields() { return showFields; }
    public int getLevel() { return level; }
    public int getScroll() { return scroll; }
    public FindBy[] getFindByMethods() { return findByMethods; }
    public String getType() { return type; }
    /**
     * Primitive, so it defaults to false.
     */
    public boolean getPooleable() { return pooleable; }
    public Condition[] getConditions() { return conditions; }
    public Font[] getFonts() { return fonts; }
    public ParentFindBy getParentFindByMethod() { return parentFindByMethod; }
}
