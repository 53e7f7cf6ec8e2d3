/*
 * Immutable pair of a role's name and description, both final and set only by the constructor.
 */
package com.hp.ov.activator.mwfm.engine.module.umm.beans;

import java.io.Serializable;

/** A role as the user management module keeps it. */
public class RoleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name, description;

    /**
     * Both arguments are Strings, so swapping name and description compiles without complaint.
     */
    public RoleInfo(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() { return name; }
    public String getDescription() { return description; }
}
