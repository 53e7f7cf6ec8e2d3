package com.hp.ov.activator.mwfm.engine.object;

/** A node that goes on to one of two nodes, by a condition. */
public class RuleNode extends Node {
    private static final long serialVersionUID = 1L;
    /**
     * Each is null when the definition gives no such branch.
     */
    public String trueNextNode, falseNextNode;
}
