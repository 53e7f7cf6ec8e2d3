/*
 * Holds a team's name and optional description; neither field has a setter, so both are fixed
 * after construction.
 */
package com.hp.ov.activator.mwfm.engine.module.umm.beans;

import java.io.Serializable;

/** A team of users, as the user management module keeps it. */
public class Team implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;

    /**
     * Leaves the description null, so getDescription returns null for such a team.
     */
    public Team(String name) {
        this.name = name;
    }

    public Team(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }
}
