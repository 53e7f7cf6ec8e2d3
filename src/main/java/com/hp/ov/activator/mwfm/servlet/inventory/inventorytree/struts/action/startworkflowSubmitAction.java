/*
 * Starts a workflow chosen in the inventory tree from a submitted form. execute finds the workflow
 * entry by the posted id in a list kept in the session. It writes the posted values back onto that
 * entry's definition and converts them into a name-to-object map. It then either runs the job in a
 * WorkflowThread or starts it through the session's WFManager, and records the job state on the
 * same entry. Conversion errors go to the "input" forward, other caught errors to "failure", both
 * with error attributes on the request.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.ParamExtValue;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.ParameterExt;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class startworkflowSubmitAction extends Action implements ConstantsFTStruts {

	/**
	 * Without a session holding "user" the result is "nullSession". forward starts as "failure",
	 * so an exception outside parameter conversion ends there, for example a missing or
	 * non-numeric id.
	 */
	public ActionForward execute (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
			
		String forward = "failure";
		if (request.getSession() != null && request.getSession().getAttribute("user") != null) {
			String id = request.getParameter("_current_operation_workflow_id");
			try {
				WorkflowList wl = (WorkflowList) request.getSession().getAttribute ("_workflow_config_in_inventory_tree");
				StringWorkflow sw = (StringWorkflow) wl.workflowlist.get(Integer.valueOf(id));
				ParameterExt[] para_ext = sw.wkf.paramext;
				HashMap parameters = new HashMap ();
				if (para_ext != null) {
					try {
						// Writing the values back first keeps the submitted input on the session
						// entry even when the parsing below throws.
						SetParaeExtValueFromRequest (sw, request);
						ParseParamExtValueFromRequest (parameters, sw, request);
					} catch (Exception e) {
						// Set before rethrowing so conversion errors reach "input"; the outer
						// catch still fills in the error attributes.
						forward = "input";						
						throw e;
					}
				}
				
				request.getSession().setAttribute("_current_operation_workflow_id", Integer.valueOf(id));
				WFManager wfmanager = (WFManager) request.getSession().getAttribute ("mwfm_session");
				// This path returns at once while the thread runs the job. sw holds the thread, so
				// later requests can reach it through the session, and jobid is not set here.
				if ("startAndWaitForJob".equalsIgnoreCase(sw.wkf.method)) {
					WorkflowThread wt = new WorkflowThread (wfmanager, sw, parameters);
					sw.workflowThread = wt;
					sw.jobstatus = "started";
					wt.start();					
					forward = "startandwaitjob_success";
				} else {
					// With no ParameterExt definitions the name-only overload is used, and the
					// empty map is not passed.
					long _job = para_ext != null ? wfmanager.startJob (sw.wkf.name, parameters) : wfmanager.startJob (sw.wkf.name);
					sw.jobid = _job;
					forward = "startjob_success";
					sw.jobstatus = "started";
				}
			} catch (Exception e) {
				request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
				request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("989", "Operation failed with the following error:"));
				String message = e.getMessage() == null ? "" : e.getMessage().replace('\n', ' ');
				// InventoryException messages are built here with <b> markup around values that
				// were already escaped, so escaping them again would show the tags as text.
				if (!(e instanceof InventoryException)) {
					message = escapeHtml(message);
				}
				request.setAttribute("Inventory_JSP_Exception_Message", message);
			}
		} else {
			forward = "nullSession";
		}
		
		return mapping.findForward(forward);				
	}
	
	/**
	 * For each definition, reads the field ParameterExt<i>value, converts it by paramType and
	 * stores it under the parameter's name, so a repeated name keeps the last value. Any failure
	 * is rethrown as an InventoryException naming the value, type and parameter. For type "int"
	 * and value "12a", Integer.valueOf fails and message 992 is thrown.
	 */
	private void ParseParamExtValueFromRequest (HashMap<Object, Object> parameters, StringWorkflow sw, HttpServletRequest request) throws Exception {
		for (int i = 0; i < sw.wkf.paramext.length; i++) {
			String paramext = ("ParameterExt" + i + "value");			
			String value = request.getParameter(paramext);
			Object objvalue = null;
			try {
				if (sw.wkf.paramext[i].paramType.equals ("int")) {
					objvalue = Integer.valueOf(value);					
				} else if (sw.wkf.paramext[i].paramType.equals ("long")) {
					objvalue = Long.valueOf(value);
				} else if (sw.wkf.paramext[i].paramType.equals ("float")) {
					objvalue = Float.valueOf(value);
				} else if (sw.wkf.paramext[i].paramType.equals ("double")) {
					objvalue = Double.valueOf(value);
				} else if (sw.wkf.paramext[i].paramType.equals ("boolean")) {
					// An unticked checkbox sends nothing, so its presence alone means true.
					objvalue = value != null;
				} else if (sw.wkf.paramext[i].paramType.equals ("String")) {
					// A missing value throws NullPointerException here, which is reported below as
					// a type mismatch.
					objvalue = new String (value);
				} else if (sw.wkf.paramext[i].paramType.equals ("Date")) {
					SimpleDateFormat st = new SimpleDateFormat (sw.wkf.paramext[i].dateType);
					// Strict round trip: the text must equal what the pattern prints. With pattern
					// HH:mm the input 9:05 parses but prints 09:05, so it is rejected. The
					// original string is stored, not a Date.
					String s = st.format(st.parse(value));
					if (!s.equals(value)) {
						throw new InventoryException (MessageFormat.format(MsgHandler.getString("991", "The value <b>{0}</b> does not fit the date type <b>{1}</b> of the ParamExt <b>{2}</b>"), escapeHtml(value), sw.wkf.paramext[i].dateType, sw.wkf.paramext[i].name));
					}
					objvalue = value;
				} else {
					objvalue = value;
				}				
			} catch (Exception e) {
				if (e instanceof InventoryException) {
					throw e;
				} else {					
					throw new InventoryException (MessageFormat.format(MsgHandler.getString("992", "The value <b>{0}</b> does not fit the type <b>{1}</b> of the ParamExt <b>{2}</b>"), escapeHtml(value), sw.wkf.paramext[i].paramType, sw.wkf.paramext[i].name));
				}							
			}
			parameters.put(sw.wkf.paramext[i].name, objvalue);						
		}		
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, so a<b becomes a&lt;b; null stays
	 * null.
	 */
	private static String escapeHtml (String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder (s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Stores the submitted values on each editable ParameterExt and skips the rest. A dropdown
	 * marks as default only the option equal to the value, so a missing value clears every
	 * default. Other types get one new value, with booleans set to "true" or "false" by checkbox
	 * presence.
	 */
	private void SetParaeExtValueFromRequest (StringWorkflow sw, HttpServletRequest request) {
		for (int i = 0; i < sw.wkf.paramext.length; i++) {
			ParameterExt para_ext = sw.wkf.paramext[i];
			if (para_ext.editable) {
				String paramext = ("ParameterExt" + i + "value");
				String value = request.getParameter(paramext);			
				if (para_ext.dropdown) {
					if (para_ext.value != null) {
						for (int j = 0; j < para_ext.value.length; j++) {
							if (para_ext.value[j].value.equals(value)) {
								para_ext.value[j].isDefault = true;
							} else {
								para_ext.value[j].isDefault = false;
							}
						}
					}
				} else {
					if (para_ext.paramType.equalsIgnoreCase ("boolean")) {
						if (value == null) {
							value = "false";
						} else {
							value = "true";
						}
					}
					para_ext.value = new ParamExtValue [] {new ParamExtValue (false, value)};
				}
			}
		}
	}
}
