/*
 * Builds the tree instance for one inventory view for the session's logged-in user and keeps it in
 * the HTTP session for later requests. execute gets a TreeViewStructure from the session's
 * user-management manager if there is one, or else from the inventory data source. It rejects
 * unknown views, creates the instance through InventoryTreeServlet, may narrow it to the user's
 * subset, and then runs expand to open branches flagged for expansion on load. The result is
 * stored under the session key "view" plus the instance parameter, the key the release actions
 * look up with their vi parameter.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.inventory.views.TreeViewStructure;
import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.inventory.TreeViewStructureFactory;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.Open;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeNodeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Branch;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

public class GetTreeInstanceAction extends Action implements ConstantsFTStruts
{

	public ActionForward execute( ActionMapping mapping,
								  ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response)
				  throws IOException, ServletException
	{
		// Stays failure unless every step in the try block completes; the catch below leaves it
		// unchanged.
		String							  forwardPath = "failure";
		// A session without a user attribute is treated as expired and goes to the nullSession
		// forward without building anything.
		if (request.getSession() != null && request.getSession().getAttribute("user") != null)   // timeout handling
		{
			DataSource dataSource = (DataSource)
					 request.getSession().getAttribute("dataSourceInventory");
			// The view name arrives URL-encoded and must be decoded before it is compared with the
			// structure's view names.
			String		 view		 = URLDecoder.decode(request.getParameter("view"),"UTF-8");
			String		 instance	 = request.getParameter("instance");
			String		 filterName  = request.getParameter("filterName");
			String		 user		 = (String) request.getSession().getAttribute("user");

			TreeViewStructure treeViewStructureNew;
			UserManagementManager umm = null;
			
			try
			{
				umm = (UserManagementManager)request.getSession().getAttribute("umm");
				Boolean ssoSession = (Boolean)request.getSession().getAttribute("sso_session");
				
				// With a user-management manager the structure is built from per-user settings;
				// without one it is built from the inventory data source in the session.
				if (umm!=null)
				{
					Map configurationAttributes = new HashMap();				

					// A missing super_user attribute counts as false, so only an explicit Boolean
					// true grants superuser treatment.
					boolean super_user = request.getSession().getAttribute("super_user")!=null?((Boolean)request.getSession().getAttribute("super_user")).booleanValue():false;
					boolean sso_session = ssoSession!=null?ssoSession.booleanValue():false;
					
					configurationAttributes.put("is_superuser", new Boolean(super_user));
					// Searches and filters are both switched off for single-sign-on sessions; a
					// missing sso_session flag counts as a non-SSO session.
					configurationAttributes.put("enable_searches", new Boolean(!sso_session));
					configurationAttributes.put("enable_filters", new Boolean(!sso_session));
					
					treeViewStructureNew = TreeViewStructureFactory.getTreeViewStructure(user,umm,configurationAttributes);
				}
				else
				{
					treeViewStructureNew = TreeViewStructureFactory.getTreeViewStructure(user,dataSource);
				}
				
				// An unknown view is logged and thrown as InventoryException, which the catch
				// below turns into the failure forward with the message in request attributes.
				if (!treeViewStructureNew.getTreeViews().contains(view))
				{
					String errorMsg = MessageFormat.format(
										MsgHandler.getString("1403", "View {0} cannot be found!!!"),
										new Object[]{view});

					InventoryTreeServlet.logError(errorMsg);
					throw new InventoryException(errorMsg);
				}
				
				// init output object
				Vector branchs 		  = treeViewStructureNew.getTreeViewBranchs(view);
				Vector operations 	  = treeViewStructureNew.getTreeViewOperations(view);
				TreeInstance treeInstance  = InventoryTreeServlet.getNewInstance(view, request.getSession(), branchs, operations);
				
				// check if this user can see only a subset of the instance
				
				if (umm!=null && (ssoSession==null || !ssoSession.booleanValue()))
				{
					TreeNodeInstance nodeInstance = (TreeNodeInstance)treeInstance;
					nodeInstance.filterTreeNodeInstance(user,filterName);				
				}
				
				// Expansion runs after filtering, on the instance as filtered.
				treeInstance = expand(treeInstance);
				// Keyed by the instance parameter, e.g. instance 3 is stored as view3; a repeated
				// id replaces the earlier instance.
				request.getSession().setAttribute("view" + instance, treeInstance);				
				forwardPath = "success";
			}
			catch (Exception e)
			{	
				// Any exception, including the unknown-view case, ends here; newlines in the
				// message become spaces, and a null message becomes an empty string.
				request.setAttribute("Inventory_JSP_Error_Action",request.getRequestURI());
				request.setAttribute("Inventory_JSP_Error_Message",
									 MsgHandler.getString("1404","An error happened getting Instance Tree"));
				request.setAttribute("Inventory_JSP_Exception_Message",
									 (e.getMessage()==null?"":e.getMessage().replace('\n',' ')));

			}

		}
		else
		{
			forwardPath = "nullSession";
		}

		return (mapping.findForward(forwardPath));
	}


	/*
	 * Breadth-first walk that opens every branch flagged as expand-on-load
	 * and queues its child instances for the same treatment.
	 * Assumes that the branch hierarchy is a tree.
	 */
	private TreeInstance expand(TreeInstance treeInstance) throws Exception
	{
		List queue = new ArrayList();
		// One parameter map is reused for every Open call; each iteration overwrites both name and
		// expand before the call.
		HashMap params = new HashMap();
		queue.add(treeInstance.getRoot());
		while (!queue.isEmpty())
		{
			Branch branch = (Branch)queue.remove(0);
			// Branches whose expand-on-load flag is null or false are neither opened nor searched
			// further, so their descendants stay closed even if they are flagged.
			if ((branch.getExpandOnLoad()!=null) && branch.getExpandOnLoad().booleanValue())
			{
				params.put("name", branch.getBranchName());
				params.put("expand", "true");			
				treeInstance = Open.execute(treeInstance, params);
				//put node childrenInstances in queue
				Node[] children = ((Node)branch).getChildrenInstances();
				if (children!=null)
				{
					for (Node child : children)
					{
						queue.add(child);
					}
				}
			}
		}
		return treeInstance;
	}	
}
