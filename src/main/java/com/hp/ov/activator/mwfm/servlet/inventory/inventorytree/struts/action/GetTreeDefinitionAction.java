/*
 * Opens a tree view for the logged-in user. It checks the view name against the user's tree view
 * structure, builds a fresh definition instance and stores it in the session under "view" plus the
 * instance number. When a user manager is present, the session is not single sign-on and a stored
 * search is named, the tree is expanded to the search's branch. In that case a JavaScript call
 * adding an Advanced Search entry to the parent frame's menu is passed to the page as
 * openSearchFunction.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.inventory.views.TreeViewStructure;
import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch;
import com.hp.ov.activator.mwfm.inventory.TreeViewStructureFactory;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.Open;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeDefInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetTreeDefinitionAction extends Action implements ConstantsFTStruts{

	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		
		String forward = "success";
		
		DataSource ds = null;
		
		if (request.getSession() == null || request.getSession().getAttribute("user") == null){
			forward = "nullSession";
		} else {
			ds = (DataSource) request.getSession().getAttribute("dataSourceInventory");
			// Holds the URL-decoded view name, which is matched against the user's tree views
			// below.
			String viewNum = URLDecoder.decode(request.getParameter("view"), "UTF-8");
			String instance = request.getParameter("instance");
			String searchName = request.getParameter("search");						
			
			String loginuser = (String) request.getSession().getAttribute("user"); 
			
			StringBuffer str = null;
			TreeInstance ti = null;
	    	String solutionName = null;
			String treeName = null;
	    	try {
			   UserManagementManager umm = (UserManagementManager) request.getSession().getAttribute("umm");

			   TreeViewStructure treeViewstructure;
			   Boolean sso_session = (Boolean) request.getSession().getAttribute("sso_session");
			   if (umm != null) {
				   Map<String, Object> treeParam = new HashMap<String, Object>();
				   // Super-user status defaults to false when the attribute is absent; searches
				   // and filters are turned off for single sign-on sessions.
				   boolean isSuperUser = (request.getSession().getAttribute("super_user") != null) ? ((Boolean) request.getSession().getAttribute("super_user")).booleanValue() : false;
				   boolean isSSOSession = (sso_session != null && sso_session.booleanValue());
				   treeParam.put("is_superuser", new Boolean(isSuperUser));
				   treeParam.put("enable_searches", new Boolean(!isSSOSession));
				   treeParam.put("enable_filters", new Boolean(!isSSOSession));
			       treeViewstructure = TreeViewStructureFactory.getTreeViewStructure(loginuser, umm, treeParam);
			   } else {
			       treeViewstructure = TreeViewStructureFactory.getTreeViewStructure(loginuser, ds);
			   }

				// An unknown view is logged and thrown so the catch sets failure.
				if(!treeViewstructure.getTreeViews().contains(viewNum)){
					String message = MessageFormat.format(MsgHandler.getString("1403", "View {0} cannot be found!!!"), new Object[]{viewNum});
					InventoryTreeServlet.logError(message);
					throw new InventoryException(message);
				}	
									        	 
	        	 Vector branchs = treeViewstructure.getTreeViewBranchs(viewNum);
			    Vector ops = treeViewstructure.getTreeViewOperations(viewNum);
				ti = InventoryTreeServlet.getNewDefInstance(viewNum, request.getSession(), branchs, ops);		    
			    
			    
			    solutionName = ti.getTd().solutionName;
				treeName = ti.getTd().treeName;
				
				// The function text starts empty, so the page receives "" when no search is
				// opened.
				String openSearchFunction = "";
	    	   	str = new StringBuffer(openSearchFunction);
     	   	
		    	// Stored searches are honoured only with a user manager, outside single sign-on,
		    	// and for a non-empty search name; a search that is not found leaves the tree
		    	// unexpanded.
		    	if(umm != null && (sso_session == null || !sso_session.booleanValue()) && searchName != null && !searchName.equals("")){
					InventorySearch is = umm.getInventorySearch(searchName, treeName, solutionName);
					if(is != null){
						// The search's branch name is mapped to a node id of the definition
						// instance, and the tree is expanded from the root branch to that node,
						// replacing ti with the expanded instance.
						String nodeId = ((TreeDefInstance)ti).getBranchIdFromName(is.getBranchname());
						ti = Open.expandTree(ti, ((Node)ti.getRoot()).getBranchName(), nodeId);
						request.setAttribute("selectedNode", nodeId);
							
						// Builds parent.addRimToMenu(2, '<localized label>', true, '<url>',
						// false); with each URL parameter encoded as UTF-8, where String.valueOf
						// turns a null instance into the text "null".
						str.append("parent.addRimToMenu(2, ");
						str.append("'").append(MsgHandler.getString("1215", "Advanced Search")).append("', ");
						str.append("true, ");
						str.append("'/activator/AdvancedSearchAction.do?refreshTree=1&ndid=").append(nodeId);
						str.append("&vi="+URLEncoder.encode(String.valueOf(instance), "UTF-8"));
						str.append("&datasource="+URLEncoder.encode(String.valueOf(ti.getDataSourceName()), "UTF-8"));
						str.append("&storedSearchName="+URLEncoder.encode(searchName, "UTF-8"));
						str.append("&view="+URLEncoder.encode(viewNum, "UTF-8")).append("', ");
				        str.append("false);");
					}
				}

		    	// Stored whether or not a search was applied, replacing any instance already held
		    	// under that slot.
		    	request.getSession().setAttribute("view"+instance, ti); 		    	
		    	request.setAttribute("openSearchFunction", str.toString());		    	
	    	} catch (Exception e) {
	    		// Errors forward to failure, and the exception text is flattened to one line, with
	    		// "" for a null message.
	    		forward = "failure";
		       	
		       	request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
				request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("1340", "An error has happened while opening class Tree"));
				request.setAttribute("Inventory_JSP_Exception_Message", (e.getMessage() == null ? "" : e.getMessage().replace('\n',' ')));
	    	}
		}
		
	   	ActionForward af = mapping.findForward(forward);
	    
		return af;
		    
	}

}
