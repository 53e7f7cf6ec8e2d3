package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

/** The workflow an operation starts, with the parameters the user gives it. */
public class Workflow implements java.io.Serializable {
    public String name, label, method, result;
    public ParameterExt[] paramext;
    public Dboperation[] dboperation;
}
