/*
 * Struts action that, for a logged-in session, saves the advanced search held in an
 * InventoryTreeForm for the current user and then rebuilds the tree view structure kept in the
 * session. The tree instance is found in the session under "view" plus the form's view id. The
 * data source, user management manager, stored-search limit and team are read from session
 * attributes. A failure while saving puts error details into request attributes and forwards to
 * "failure". A missing session or user forwards to "nullSession".
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.inventory.views.TreeViewStructure;
import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.inventory.TreeViewStructureFactory;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.form.InventoryTreeForm;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveAdvancedSearchCommitAction extends Action implements ConstantsFTStruts {
	/* (non-Java-doc)
	 * @see org.apache.struts.action.Action#Action()
	 */
	public SaveAdvancedSearchCommitAction() {
		super();
	}

	/* (non-Java-doc)
	 * @see org.apache.struts.action.Action#execute(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)
	 */
	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response) throws Exception {

		// This stays the result when the form does not ask to store the search, because only the
		// store branch below changes it.
		String forwardTo = "failure";
		if (request.getSession() != null &&
			request.getSession().getAttribute("user") != null) {
			
			InventoryTreeForm f = (InventoryTreeForm) form;
			DataSource ds = (DataSource) request.getSession().getAttribute("dataSourceInventory");
			String instance = f.getVi();
			TreeInstance t = (TreeInstance)request.getSession().getAttribute("view" + instance);
			
			String user = (String)request.getSession().getAttribute("user");
			
			// store the search (if requested)
			if ( f.isStoreSearch() ) {
				try {
					// The form's node id picks the branch whose type is saved with the search; a
					// missing tree instance or branch throws here and is reported by the catch
					// below.
					String type = ((Node)t.getBranch(f.getNdid())).getType();
					String solutionName = t.getTd().solutionName;
					String viewName = t.getTd().treeName;
					UserManagementManager umm = (UserManagementManager)request.getSession().getAttribute("umm");
					
					// Without a "max_stored_searches" session attribute the limit stays zero, so
					// the check below rejects every save.
					int max_stored_searches = 0;
					if ( request.getSession().getAttribute("max_stored_searches") != null )
						max_stored_searches = ((Integer)request.getSession().getAttribute("max_stored_searches")).intValue();
					
					// check the max number of stored searches
					int current_number_of_stored_searches = StaticUserManagement.countUserInventorySearches(ds, user);
					// Example: with a limit of 5 and 5 searches already stored, 5 >= 5 throws, so
					// a user can never hold more than the limit.
					if ( current_number_of_stored_searches >= max_stored_searches )
						throw new InventoryException(MsgHandler.getString("1220", "Max limit stored searches excedeed"));
					
					// get the team Where to save the search
					Object teamName = request.getSession().getAttribute("teamname");	
					
					// save the search
					StaticUserManagement.storeSearch(ds, f, user, solutionName, viewName, type, (String) ((teamName == null)? "default":teamName));
					
					// Read here because it decides whether searches and filters are enabled in the
					// rebuilt structure.
					Boolean is_sso_session = (Boolean)request.getSession().getAttribute("sso_session");
					
					// if there is an User Management Manager instance
					TreeViewStructure s = null;
					if (umm != null) {
						Map options = new HashMap();
						boolean is_superuser = request.getSession().getAttribute("super_user") != null ? ((Boolean)request.getSession().getAttribute("super_user")).booleanValue() : false;
						// An SSO session flag of true gives 1, which turns both "enable_searches"
						// and "enable_filters" off; a null or false flag gives 0 and leaves them
						// on.
						int sso_bit = ((is_sso_session != null) && is_sso_session.booleanValue()) ? 1 : 0;
						options.put("is_superuser", new Boolean(is_superuser));
						options.put("enable_searches", new Boolean(sso_bit == 0));
						options.put("enable_filters", new Boolean(sso_bit == 0));

						s =TreeViewStructureFactory.getTreeViewStructure(user, umm, options);
					} else {
						// Without a user management manager the structure is built from the user
						// and the inventory data source only, with no options.
						s = TreeViewStructureFactory.getTreeViewStructure(user,ds);
					}
					// Replacing the session structure is what exposes the newly stored search to
					// the following pages.
					request.getSession().setAttribute("treeView_structure", s);
					
					forwardTo = "success";
				
				} catch (Exception e) {
					request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
					request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("1221","There was an error and the search could not be saved"));
					// Newlines in the exception message become spaces, and a null message is
					// stored as an empty string.
					request.setAttribute("Inventory_JSP_Exception_Message", e.getMessage() == null ? "" : e.getMessage().replace('\n', ' '));
					forwardTo = "failure";
				}
			}
		} else {
				forwardTo = "nullSession";
		}

		// Forward control to the specified URI
		return (mapping.findForward(forwardTo));
	}
}
