package com.hp.ov.activator.mwfm.servlet.dtree;

/** A key of a Find-By method: the parameter specification and the argument type. */
public class FindByKey {

    public String name;
    public Class type;

    /**
     * Both fields are public and may be reassigned after construction.
     */
    public FindByKey(String name, Class type) {
        this.name = name;
        this.type = type;
    }
}
