/*
 * Runs one resolved workflow on its own thread, blocking on WFManager until the job ends and then
 * writing the result or the exception, and the final status, back into the shared StringWorkflow.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.mwfm.WFManager;

import java.util.HashMap;

public class WorkflowThread extends Thread {
	public WorkflowThread(WFManager wfm, StringWorkflow swf, HashMap<?, ?> workflowMap){
		this.wfm = wfm;
		this.swf = swf;
		this.workflowMap = workflowMap;
	}
	WFManager wfm;
	StringWorkflow swf;
	HashMap<?, ?> workflowMap;
	 
	public void run(){
		try {
			// The map-taking overload is used only when the workflow has parameters.
			swf.jobResult = swf.wkf.paramext != null? wfm.startAndWaitForJob(swf.wkf.name, workflowMap) : wfm.startAndWaitForJob(swf.wkf.name);
			swf.jobstatus = "finished";
    	} 
    	catch (Exception e){
    		swf.jobexc = e;
    		swf.jobstatus = "exception";
    	}
	}
    
}
