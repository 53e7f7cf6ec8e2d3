package com.hp.ov.activator.mwfm;

import java.io.Serializable;

/** One case packet variable as a form shows it. Type is Integer, Float, String, Boolean or Object. */
public class AttributeDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public fields set directly; value is text whatever the type is.
     */
    public String name, label, type, value, description;
    public String[] possibleValues;
    public boolean editable, required;
    /** 0 user variable, 1 system variable. */
    public int attributeCategoryType;

    public AttributeDescriptor() {
    }

    public String getName() { return name; }
    public String getType() { return type; }
}
