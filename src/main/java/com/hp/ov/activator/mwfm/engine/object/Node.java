package com.hp.ov.activator.mwfm.engine.object;

import java.io.Serializable;

/** A node of a workflow. */
public class Node implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Key of the node within a workflow; a later node of the same name replaces an earlier one.
     */
    public String name;
}
