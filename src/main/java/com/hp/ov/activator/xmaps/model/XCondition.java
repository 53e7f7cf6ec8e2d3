package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;

/** A role the user must hold and an expression that must be true. */
public class XCondition implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Both fields are final, so one condition can be shared by many items and operations.
     */
    private final String role, condition;
    public XCondition(String role, String condition) { this.role = role; this.condition = condition; }
    public String getRole() { return role; }
    public String getCondition() { return condition; }
}
