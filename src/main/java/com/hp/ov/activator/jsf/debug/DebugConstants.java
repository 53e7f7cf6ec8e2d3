/*
 * Holds string keys for the workflow definition, workflow zoom and selected node.
 */
package com.hp.ov.activator.jsf.debug;

public class DebugConstants {
	
	protected static final String WORKFLOW_DEF = "workflowdef";
	protected static final String WORKFLOW_ZOOM = "workflowzoom";
	protected static final String SELECTED_NODE = "selectednode";
	
}
