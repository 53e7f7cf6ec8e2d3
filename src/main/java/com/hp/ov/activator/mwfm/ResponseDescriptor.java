package com.hp.ov.activator.mwfm;

import java.io.Serializable;
import java.util.HashMap;

/** The answer of an engine call that acts on several nodes: each node's name with its exception, or null where it succeeded. */
public class ResponseDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private final HashMap<String, Exception> exceptionMap = new HashMap<String, Exception>();

    /**
     * Returns the live map, not a copy; it starts empty and is never null.
     */
    public HashMap<String, Exception> getExceptionMap() {
        return exceptionMap;
    }
}
