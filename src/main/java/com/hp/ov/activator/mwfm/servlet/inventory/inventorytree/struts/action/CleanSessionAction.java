/*
 * Removes the session attributes named by the request parameters sessionAttribute0,
 * sessionAttribute1 and so on, and closes the workflow tab for any name that begins with tmp. It
 * then forwards to SUCCESS, with the success parameter appended when one is given.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Clean some attributes from session.
 */
public class CleanSessionAction extends Action
	implements ConstantsFTStruts
{
	public ActionForward execute(ActionMapping actionMapping,
    							 ActionForm actionForm,
    							 HttpServletRequest request,
    							 HttpServletResponse response)
		throws IOException, ServletException
	{
		// set initial forward
		String forward = FAILURE;

		if ((request.getSession() != null) && (request.getSession().getAttribute(USER) != null))
		{
			// get all attributes from session that should be removed and remove them
			int i = 0;
			// Indices are read in order and the loop stops at the first missing one, so if 0 and 2
			// are sent but 1 is not, sessionAttribute2 is never read.
			String sessionAttribute = request.getParameter("sessionAttribute" + i);
			while (sessionAttribute != null)
			{
				request.getSession().removeAttribute(sessionAttribute);

				// Session attributes starting with "tmp" are temporary tabs in workflow tree
				// so close them
				if (sessionAttribute.length() >= 3 && sessionAttribute.substring(0,3).equalsIgnoreCase("tmp"))
				{
					WorkflowList wfs = (WorkflowList) request.getSession().getAttribute(WORKFLOW_INVENTORY_TREE);
					if (wfs!=null)	wfs.remove_close_tab(sessionAttribute);
				}

				i++;
				sessionAttribute = request.getParameter("sessionAttribute" + i);
			}

			forward = SUCCESS;
			// The forward name is success followed by the parameter value; for example
			// success=Tree looks up successTree.
			if (request.getParameter(SUCCESS) != null)
				forward += request.getParameter(SUCCESS);
		}
		else
		{
			forward = NULL_SESSION;
		}

		return actionMapping.findForward(forward);
	}
}
