/*
 * Struts action that saves a named filter for the current tree view from request parameters and
 * then rebuilds the tree view structure kept in the session. The tree instance comes from the
 * session attribute "view" plus the "instance" parameter. Filter fields arrive as numbered pairs,
 * fieldName0 and fieldValue0, fieldName1 and fieldValue1, and so on. The stored-filter count is
 * checked against a session limit before anything is written. Any exception fills the error
 * attributes and forwards to "failure", while a missing session or user forwards to "nullSession".
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.inventory.views.TreeViewStructure;
import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.inventory.TreeViewStructureFactory;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveFilterAction extends Action implements ConstantsFTStruts {
	/* (non-Java-doc)
	 * @see org.apache.struts.action.Action#Action()
	 */
	public SaveFilterAction() {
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

			DataSource ds = (DataSource) request.getSession().getAttribute("dataSourceInventory");	
			String instance = request.getParameter("instance");
			TreeInstance t = (TreeInstance)request.getSession().getAttribute("view" + instance);
			String user = (String)request.getSession().getAttribute("user");
			// A missing selectedGroup parameter is passed on as an empty string rather than null.
			String selectedGroup = request.getParameter("selectedGroup") == null ? "" : request.getParameter("selectedGroup");
			
			String filterName = request.getParameter("filterName");
			String filterDescription = request.getParameter("filterDescription");

			try {
				// A missing tree instance throws here, inside the try, so it ends in the "failure"
				// forward with an error message.
				String viewName = t.getTd().getTreeName();
				String solutionName = t.getTd().solutionName;
				UserManagementManager umm = (UserManagementManager)request.getSession().getAttribute("umm");
				
				// retrieve the list of filter parameters 
				boolean aux_continue = true;
				Map filterParameters = new HashMap();
				// Pairs are read by rising index until the first missing fieldName. Example: with
				// fieldName0 and fieldName1 present and fieldName2 absent, two entries are
				// collected, and a fieldName3 after the gap is ignored.
				for ( int i = 0; aux_continue; ) {
				
					if ( request.getParameter("fieldName" + i) != null ) {
						String fieldName = request.getParameter("fieldName" + i);
						String fieldValue = request.getParameter("fieldValue" + i);
						// An empty value is stored as null. A repeated field name keeps the later
						// value. A fieldName with no matching fieldValue makes equals throw, which
						// ends in the failure forward.
						filterParameters.put(fieldName, fieldValue.equals("") ? null : fieldValue);
					} else
						aux_continue = false;
					
					i++;
				}
				
				// Without a "max_filters" session attribute the limit stays zero, so every save is
				// rejected.
				int max_filters = 0;
				if ( request.getSession().getAttribute("max_filters") != null )
					max_filters = ((Integer)request.getSession().getAttribute("max_filters")).intValue();
				
				// check the max number of stored filters
				int current_max_filters = StaticUserManagement.countUserInventoryFilters(ds, user);
				// Example: with a limit of 3 and 3 filters already stored, 3 >= 3 throws before
				// anything is written.
				if ( current_max_filters >= max_filters )
					throw new InventoryException(MsgHandler.getString("1222", "Max limit stored filters excedeed"));
				
				// get the team Where to save the filter
				Object teamName = request.getSession().getAttribute("teamname");
				
				// save the filter
				StaticUserManagement.storeFilter(ds, solutionName, viewName, filterName, filterDescription, filterParameters, selectedGroup, user, (String) ((teamName == null)? "default":teamName));

				Boolean is_sso_session = (Boolean)request.getSession().getAttribute("sso_session");
				
				// if there is an User Management Manager instance
				TreeViewStructure s = null;
				if (umm != null) {
					Map options = new HashMap();
					boolean is_superuser = request.getSession().getAttribute("super_user") != null ? ((Boolean)request.getSession().getAttribute("super_user")).booleanValue() : false;
					// A true SSO flag gives 1 and disables searches and filters in the rebuilt
					// structure; null or false leaves them enabled.
					int sso_bit = ((is_sso_session != null) && is_sso_session.booleanValue()) ? 1 : 0;
					options.put("is_superuser", new Boolean(is_superuser));
					options.put("enable_searches", new Boolean(sso_bit == 0));
					options.put("enable_filters", new Boolean(sso_bit == 0));

					s =TreeViewStructureFactory.getTreeViewStructure(user, umm, options);
				} else {
					s = TreeViewStructureFactory.getTreeViewStructure(user,ds);
				}
				// Replacing the session structure is what makes the new filter visible on later
				// pages.
				request.getSession().setAttribute("treeView_structure", s);
				
				forwardTo = "success";

			} catch(Exception e) {
				request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
				request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("1223", "There was an error and the filter could not be saved"));
				request.setAttribute("Inventory_JSP_Exception_Message", e.getMessage() == null ? "" : e.getMessage().replace('\n', ' '));
				forwardTo = "failure";
			}
		} else {
			forwardTo = "nullSession";
		}

		// Forward control to the specified URI
		return mapping.findForward(forwardTo);
	}
}
