package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

/** A finder on a bean class whose result gives the values of a workflow parameter. */
public class Dboperation implements java.io.Serializable {
    /**
     * Public fields with no constructor: every field is null until a caller sets it.
     */
    public String name, className;
    public FindBy findBy;
}
