package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

/** The filter of a tree: the fields the user fills in. */
public class Filter implements java.io.Serializable {
    /**
     * Both are left null by a bare constructor; the tree definition parser always fills fields,
     * with an empty array when no field is given.
     */
    Field[] fields;
    /**
     * FALSE, never null, when parsed, since an absent expand attribute reads as "".
     */
    Boolean expandTreeOnFilter;
    public Field[] getFields() { return fields; }
    public Boolean getExpandTreeOnFilter() { return expandTreeOnFilter; }
}
