/*
 * Immutable holder of an operation type's name, description and enabled flag, all set once through
 * the constructor.
 */
package com.hp.ov.activator.mwfm.engine.module.umm.beans;

import java.io.Serializable;

/** An operation type of an inventory view tree, which roles may run. */
public class OperationTree implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name, description;
    private final boolean enable;

    public OperationTree(String name, String description, boolean enable) {
        this.name = name;
        this.description = description;
        this.enable = enable;
    }

    public String getName() { return name; }
    public String getDescription() { return description; }
    /**
     * The boolean uses the get prefix rather than is, so callers refer to getEnable.
     */
    public boolean getEnable() { return enable; }
}
