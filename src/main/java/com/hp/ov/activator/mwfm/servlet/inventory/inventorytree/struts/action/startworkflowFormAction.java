/*
 * Prepares a workflow for an operation chosen on a tree node. It finds the session's tree instance
 * and node from the request, picks the operation by index, resolves the workflow's parameters and
 * registers the result in the session's WorkflowList. The new id is stored under
 * _current_operation_workflow_id for the next step. Errors are reported through request
 * attributes, and the forward is success, failure or nullSession.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Operation;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Workflow;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class startworkflowFormAction extends Action implements ConstantsFTStruts {
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String forward = "failure";
		// Without a user attribute in the session, the action forwards to nullSession and does
		// nothing else.
		if(request.getSession() != null && request.getSession().getAttribute("user") != null)
		{ 
			String nodeId = request.getParameter("ndid"); 
			String viewinstance = request.getParameter("vi");
			String OperId = request.getParameter("inventory_operationid_in_tree");
			// The tree instance is stored in the session under "view" plus the vi parameter. A
			// failed lookup here happens before the try block, so it is not turned into error
			// attributes.
			TreeInstance ti = (TreeInstance)request.getSession().getAttribute("view"+viewinstance);
			String tab_name = request.getParameter("tab_name");
			Node node = (Node) ti.getBranch(nodeId); 
			Operation[] operations = node.getResolvedOperations(); 
			Workflow wkf_def = null; 
			for(int i=0; i<operations.length; i++) 
			{ 
				// OperId is the index into the node's resolved operations. A non-numeric value throws
				// NumberFormatException here, and an index out of range leaves wkf_def null.
				if (i == Integer.valueOf(OperId).intValue())
				{
					wkf_def = operations[i].action.workflow;					
					break;
				}
			}
			
			try
			{
				// A missing workflow leaves the forward as failure and reports through the same
				// attributes as the catch block.
				if (wkf_def == null){
					request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
					request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("989", "Operation failed with the following error:"));
					request.setAttribute("Inventory_JSP_Exception_Message", MsgHandler.getString("990", "Can not find corresponding Workflow in Tree Definition file!"));
				}
				else{	
					// The list is created once per session and reused by later requests.
					WorkflowList wfList = (WorkflowList)request.getSession().getAttribute("_workflow_config_in_inventory_tree");
					if (wfList == null){
						wfList = new WorkflowList();
						request.getSession().setAttribute("_workflow_config_in_inventory_tree", wfList);
					}

					StringWorkflow sWfl = new StringWorkflow(viewinstance, nodeId, OperId, ti, wkf_def);
					sWfl.tab_name = tab_name;
					// Parameters are resolved before the workflow is added, so a resolution
					// failure registers nothing and falls through to the catch block.
					sWfl.parseDefWorkflow();
					wfList.add(sWfl);				
				
					//store the workflowid to current session.
					request.getSession().setAttribute("_current_operation_workflow_id", Integer.valueOf(sWfl.startingworkflowid));
					forward = "success";
				}
			}
			catch(Exception e) 
			{
				request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
				request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("989", "Operation failed with the following error:"));
				// A null message becomes empty and newlines become spaces, which keeps the message
				// on one line.
				request.setAttribute("Inventory_JSP_Exception_Message", e.getMessage()==null? "" : e.getMessage().replace('\n',' '));
			}
		}	
		else
			forward = "nullSession" ;

		return (mapping.findForward(forward));
	 }		
		 
	 
}
