/*
 * Describes an operation on a node: its name, target object, images, action, display flags and the
 * conditions that gate it, all kept in public fields.
 */
package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

/** An operation offered on a node. */
public class Operation implements java.io.Serializable {
    public String name, obj, operationFlag, operationtype;
    public Image[] images;
    public Action action;
    /**
     * Null defaultop or warning means the definition omitted that attribute.
     */
    public Boolean defaultop, warning;
    public Condition[] conditions;
    public Operation(String name, String obj, Image[] images, Action action, Boolean defaultop, Condition[] conditions,
            Boolean warning, String operationFlag, String operationtype) {
        this.name = name; this.obj = obj; this.images = images; this.action = action; this.defaultop = defaultop;
        this.conditions = conditions; this.warning = warning; this.operationFlag = operationFlag; this.operationtype = operationtype;
    }
    public String getName() { return name; }
}
