/*
 * Struts action that runs a search within a named branch of the tree instance held in the session,
 * in the direction given by "way", then stores the updated instance back. It forwards to "success"
 * or "notFound". ScrollSearch.execute takes its inputs in a map and leaves its results in the same
 * map under "found" and "newlastnode".
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.ScrollSearch;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchBranchAction extends Action implements ConstantsFTStruts {
	/* (non-Java-doc)
	 * @see org.apache.struts.action.Action#Action()
	 */
	public SearchBranchAction() {
		super();
	}

	/* (non-Java-doc)
	 * @see org.apache.struts.action.Action#execute(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) throws IOException, ServletException {

		String forwardTo = "failure";
		if (request.getSession() != null &&
			request.getSession().getAttribute("user") != null) {

			String name = request.getParameter("name");
			String search = request.getParameter("search");
			String way = request.getParameter("way");
			String instance = request.getParameter("instance");
			TreeInstance t = (TreeInstance)request.getSession().getAttribute("view" + instance);
	
	
			HashMap hm = new HashMap();
			hm.put("name", name);
			hm.put("search", search);
			// The "way" parameter is passed on under the key "dir".
			hm.put("dir", way);
	
			try {
				t = ScrollSearch.execute(t, hm);
				// The instance is stored back before the found flag is read, so the scroll state
				// is kept even on the "notFound" forward.
				request.getSession().setAttribute("view" + instance, t);
				// If the map holds no "found" entry, unboxing throws and the catch leaves the
				// forward at "failure", with the session already updated.
				boolean found = ((Boolean)hm.get("found")).booleanValue();
				
				// set the node to be focused on
				request.setAttribute("selectedNode", (String)hm.get("newlastnode"));
				forwardTo = found ? "success" : "notFound";
			} catch (Exception e) {
				request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
				request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("484","An error when search a tree"));
				// forwardTo is not changed here, so it stays "failure".
				request.setAttribute("Inventory_JSP_Exception_Message", e.getMessage() == null ? "" : e.getMessage().replace('\n', ' '));
			}
		} else {
			forwardTo = "nullSession";
		}

		// Forward control to the specified URI
		return mapping.findForward(forwardTo);
	}
}
