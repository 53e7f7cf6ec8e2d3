package com.hp.ov.activator.xmaps.db;

import java.io.Serializable;

/** An operation type of a diagram (table DIAGRAM_OPERATION), which roles may run. */
public class DiagramOperation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String operationTypeId, name, description;
    private final boolean enabled;

    public DiagramOperation(String operationTypeId, String name, String description, boolean enabled) {
        this.operationTypeId = operationTypeId;
        this.name = name;
        this.description = description;
        this.enabled = enabled;
    }

    public String getOperationTypeId() { return operationTypeId; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public boolean isEnabled() { return enabled; }
}
