/*
 * Keeps a session's prepared workflows keyed by a counter-issued id, so later steps can find one
 * by id or drop it by id or by tab name.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WorkflowList {
	
	public int next_workflowId = 0;
	public  HashMap<Integer,StringWorkflow> workflowlist = new HashMap<Integer,StringWorkflow>();

	/**
	 * The counter is bumped before use, so ids start at 1 and are not reused within one list even
	 * after removals.
	 */
	public void add(StringWorkflow workflow){
		next_workflowId ++;
		workflow.startingworkflowid = next_workflowId;
		this.workflowlist.put(Integer.valueOf(next_workflowId), workflow);
	}

	public void remove(int workflowId){
		StringWorkflow workflow = (StringWorkflow)workflowlist.get(Integer.valueOf(workflowId));
		if (workflow != null){
			workflowlist.remove(Integer.valueOf(workflowId));
		}
	}
	
	public void remove_close_tab(String tab_name){
		StringWorkflow workflow=null;
		Iterator<?> it = workflowlist.entrySet().iterator();
		while (it.hasNext()){
			Map.Entry<?,?> thisEntry = (Map.Entry<?,?>) it.next();
		    Integer workflowId = (Integer)thisEntry.getKey();
		    workflow = (StringWorkflow)thisEntry.getValue();
			// Only the first match is removed. Breaking right after the removal also stops the
			// loop from advancing the iterator over a map that has just been modified.
			if (workflow.tab_name.equalsIgnoreCase(tab_name)){
				remove(workflowId);
				break;	
			}
		}
		
	}
	
}
