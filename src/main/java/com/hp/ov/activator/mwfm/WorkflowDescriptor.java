package com.hp.ov.activator.mwfm;

import java.io.Serializable;

/** A workflow the engine holds; workflow_state 0 ok, 1 warning, 2 error (with the error text). */
public class WorkflowDescriptor implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Public fields with no accessors; callers read and write them directly.
     */
    public String name, description, error;
    public int workflow_state;
}
