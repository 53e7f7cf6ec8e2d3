/*
 * Immutable holder of a branch type's name, description and enabled flag, all set once through the
 * constructor.
 */
package com.hp.ov.activator.mwfm.engine.module.umm.beans;

import java.io.Serializable;

/** A branch type of an inventory view tree, which roles may see. */
public class BranchTree implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name, description;
    private final boolean enable;

    public BranchTree(String name, String description, boolean enable) {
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
