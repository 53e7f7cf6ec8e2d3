package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

import java.util.Map;

/** A field of a tree filter; a ListOfValues field takes its values from a bean method. */
public class Field implements java.io.Serializable {
    /**
     * The tree definition parser sets these directly; type defaults to "text", and beanName,
     * method and attribute stay null when left out.
     */
    String variable, type, beanName, method, attribute;
    /**
     * Never null when parsed: an empty array when the field has no param elements.
     */
    String[] parameterValues;
    /**
     * Not read from the XML; it stays null until set.
     */
    private Map listOfValues;
    public String getVariable() { return variable; }
    public String getType() { return type; }
    public String getBeanName() { return beanName; }
    public String getMethod() { return method; }
    public String getAttribute() { return attribute; }
    public String[] getParameterValues() { return parameterValues; }
    public Map getListOfValues() { return listOfValues; }
    public void setListOfValues(Map listOfValues) { this.listOfValues = listOfValues; }
}
