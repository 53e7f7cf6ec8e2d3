package com.hp.ov.activator.mwfm;

import java.io.Serializable;
import java.util.HashMap;

/** A copy of a job's case packet: its variables by name (PRIORITY a Long, ANNOTATION a String). */
public class CasePacket implements Serializable {

    private static final long serialVersionUID = 1L;

    public HashMap<String, Object> variables;

    public CasePacket(HashMap<String, Object> variables) {
        // The map is kept, not copied; changes on either side show in both.
        this.variables = variables;
    }

    public Object getCPVariableValue(String name) {
        // Null both for a missing variable and for one holding null.
        return variables.get(name);
    }
}
