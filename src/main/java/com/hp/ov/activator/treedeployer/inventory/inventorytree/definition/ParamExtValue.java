/*
 * Holds one value of a workflow parameter and whether the definition marked it as the default.
 */
package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

/** One value of a workflow parameter. */
public class ParamExtValue implements java.io.Serializable {
    public boolean isDefault;
    public String value;
    public ParamExtValue(boolean isDefault, String value) { this.isDefault = isDefault; this.value = value; }
}
