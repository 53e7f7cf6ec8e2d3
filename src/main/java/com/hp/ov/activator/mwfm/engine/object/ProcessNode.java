package com.hp.ov.activator.mwfm.engine.object;

/** A node that does its work and goes on to one next node (none at the end). */
public class ProcessNode extends Node {
    private static final long serialVersionUID = 1L;
    /**
     * Name of the next node; null at the end of the workflow.
     */
    public String nextNode;
}
