/*
 * Describes one workflow parameter: its bean and value types, date format, display name and
 * description, whether it can be edited or picked from a list, and its values.
 */
package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

/** A workflow parameter: its type, how it is shown, and its values. */
public class ParameterExt implements java.io.Serializable {
    public String beanType, paramType, dateType, name, displayName, description, dBOperationName;
    public boolean editable, dropdown;
    /**
     * Null when the definition lists no values for the parameter.
     */
    public ParamExtValue[] value;
    public ParameterExt(String beanType, String paramType, String dateType, boolean editable, boolean dropdown, String name,
            String displayName, String description, String dBOperationName, ParamExtValue[] value) {
        this.beanType = beanType; this.paramType = paramType; this.dateType = dateType; this.editable = editable;
        this.dropdown = dropdown; this.name = name; this.displayName = displayName; this.description = description;
        this.dBOperationName = dBOperationName; this.value = value;
    }
}
