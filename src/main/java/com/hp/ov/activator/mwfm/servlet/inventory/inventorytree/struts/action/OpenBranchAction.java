/*
 * Opens or expands a branch of a tree view stored in the user's session. The name and expand
 * request parameters are passed to Open.execute along with the tree instance stored under "view"
 * plus the instance parameter. The returned tree replaces the stored one. Without a logged-in user
 * the action forwards to nullSession; any exception forwards to failure with the Inventory_JSP_*
 * error attributes set and the stack trace printed.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.Open;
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

/**
 * A Struts action class that opens a node (shows children branches) for a specific view id and
 * an unique instance.
 * 
 */

public class OpenBranchAction extends Action implements ConstantsFTStruts
{

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws IOException, ServletException
    {
    	String forward;
    	if( request.getSession() == null || request.getSession().getAttribute("user") == null )
	    	forward = "nullSession";
	    else
	    {
	    	forward = "failure";

	        String name = request.getParameter("name");

	        String expand = request.getParameter("expand");

	        String viewInstanceID = request.getParameter("instance");

            TreeInstance treeInstance = (TreeInstance) request.getSession()
                    .getAttribute("view" + viewInstanceID);

            // Open.execute receives a map with the keys name and expand; either value is null when
            // the request omits that parameter.
            java.util.HashMap parameters = new HashMap();
            parameters.put("name",name);
            parameters.put("expand",expand);

            try
            {
                treeInstance = Open.execute(treeInstance, parameters);
                
                // Storing the returned instance back in the session lets later requests with the
                // same instance id see the opened branch.
                request.getSession().setAttribute("view" + viewInstanceID,
                        treeInstance);

                forward = "success";
            }
            catch (Exception e)
            {
                forward = "failure";

                request.setAttribute("Inventory_JSP_Error_Action",
                        request.getRequestURI());

                request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("481", "An error when Open Branch."));

                // A null exception message is shown as the empty string, and newlines become
                // spaces.
                request.setAttribute("Inventory_JSP_Exception_Message",
                        e.getMessage() == null ? "" : e.getMessage().replace('\n', ' '));
                
                e.printStackTrace();
            }

	    }

        return mapping.findForward(forward);

    }

}
