package com.hp.ov.activator.inventorybuilder.data;

/** An extended attribute of an inventory bean class: a name and its description. */
public class ExtendedAttribute implements java.io.Serializable {
    private final String name, description;

    /**
     * Both values are kept as given, null included, and cannot change afterwards.
     */
    public ExtendedAttribute(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() { return name; }
    public String getDescription() { return description; }
}
