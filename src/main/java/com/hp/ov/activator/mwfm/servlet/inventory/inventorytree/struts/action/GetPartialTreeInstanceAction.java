/*
 * Builds a partial tree instance rooted at one node of an existing view and stores it in another
 * session slot. The source instance is read from "view" plus the vi parameter, and
 * DefinitionSearch derives the new instance from it using the node id in ndid and the primary key
 * in pk. The result goes under "view" plus the instance parameter, and the source slot is kept.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.DefinitionSearch;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetPartialTreeInstanceAction extends Action implements
		ConstantsFTStruts {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {

		// Stays failure unless the new instance is built and stored; nullSession is used when no
		// user is logged in.
		String forward = "failure";

		if (request.getSession() == null
				|| request.getSession().getAttribute("user") == null) {
			forward = "nullSession";
		} else {

			String viewNum = request.getParameter("vi");
			String viewNumNew = request.getParameter("instance");
			String nodeId = request.getParameter("ndid");
			String pk = request.getParameter("pk");

			try {

				TreeInstance ti = (TreeInstance) request.getSession()
						.getAttribute("view" + viewNum);

				// The new instance reuses the source's data source, branch types and operation
				// types.
				TreeInstance ti2 = DefinitionSearch.getNewPartialTreeInstance(
						request.getSession(), ti.getDataSource(), ti
								.getBranchTypes(), ti.getOperationTypes(), ti,
						nodeId, pk, "");

				request.getSession().setAttribute("view" + viewNumNew, ti2);

				forward = "success";
			} catch (Exception e) {
				request.setAttribute("Inventory_JSP_Error_Action",
						request.getRequestURI());
				request.setAttribute("Inventory_JSP_Error_Message",
						MsgHandler.getString("460",
								"An error when get Partial Tree"));

				// The exception text is flattened to one line, with "" for a null message.
				request
						.setAttribute(
								"Inventory_JSP_Exception_Message",
								(e.getMessage() == null ? ""
										: e.getMessage().replace('\n', ' ')));
			}
		}

		ActionForward af = mapping.findForward(forward);
		return af;
	}
}
