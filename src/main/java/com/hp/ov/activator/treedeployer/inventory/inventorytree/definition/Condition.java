package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

/** A condition of a tree definition element: an expression, and the role it applies to. */
public class Condition implements java.io.Serializable {
    private final String condition, role;
    /**
     * There are no setters, so a condition cannot change once built.
     */
    public Condition(String condition, String role) { this.condition = condition; this.role = role; }
    public String getCondition() { return condition; }
    public String getRole() { return role; }
}
