package com.hp.ov.activator.mwfm.engine.module.umm.beans;

import java.io.Serializable;

/** A filter stored for an inventory view tree. */
public class InventoryFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name, description;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
