package com.hp.ov.activator.xmaps.model;

import java.io.Serializable;

/** A kind of operation; roles are granted the right to use it (DiagramOperation). */
public class XOperationType implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    /**
     * An operation type is identified only by its name and has no other values.
     */
    public XOperationType(String name) { this.name = name; }
    public String getName() { return name; }
}
