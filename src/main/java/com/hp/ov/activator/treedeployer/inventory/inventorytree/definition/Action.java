package com.hp.ov.activator.treedeployer.inventory.inventorytree.definition;

import com.hp.ov.activator.mwfm.servlet.dtree.Parameter;

/** The page an operation opens, its parameters, and the workflow it may start. */
public class Action extends com.hp.ov.activator.mwfm.servlet.dtree.Action {
    public Workflow workflow;
    /**
     * All three values are stored as given; no null check is made on any of them.
     */
    public Action(String page, Parameter[] params, Workflow workflow) { super(page, params); this.workflow = workflow; }
}
