/*
 * Base for tree actions; its static execute takes a tree instance and a parameter map and returns
 * the same instance unchanged.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions;

import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;

import java.util.HashMap;

public abstract class BaseAction {

	public static TreeInstance execute(TreeInstance inst, HashMap<String, Object> params) throws Exception { return inst; }
}
