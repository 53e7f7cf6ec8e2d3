/*
 * Struts action that scrolls or refreshes a branch of the tree instance held in the session under
 * "view" plus the "instance" parameter. When both "rootNode" and "scroll" are present, only
 * rootNode "true" with scroll "refresh" does anything. That case rebuilds the whole tree, or a
 * partial tree rooted on the same node, and forwards to "rootrefresh". Otherwise the request
 * parameters go into a map for Scroll, with the position first taken from a search when
 * "searchScroll" is given. The updated instance is then put back in the session. Errors set the
 * error attributes and forward to "failure".
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.DefinitionSearch;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.Scroll;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeNodeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.Node;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ScrollBranchAction extends Action implements ConstantsFTStruts {
	/* (non-Java-doc)
	 * @see org.apache.struts.action.Action#Action()
	 */
	public ScrollBranchAction() {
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

		// This is also the result when rootNode and scroll are both present but are not "true" and
		// "refresh", because that path leaves it unchanged.
		String forwardTo = "failure";
			
		if (request.getSession() != null &&
			request.getSession().getAttribute("user") != null) {

			String name = request.getParameter("name");
			String scroll = request.getParameter("scroll");
			String filterText = request.getParameter("filterText");
			String filterReset = request.getParameter("filterReset");
			String searchScroll = request.getParameter("searchScroll");
			String instance = request.getParameter("instance");
			TreeInstance t = (TreeInstance)request.getSession().getAttribute("view" + instance);
	
	
			String rootNode = (String) request.getParameter("rootNode");
	
			// If either parameter is null, the scroll path in the else branch runs instead.
			if ((rootNode != null) && !(scroll == null)){
				if (rootNode.equals("true") && scroll.equals("refresh")) {
					TreeInstance newti;
					try {
						// get a new instance						
						if (t.isPartialTree()) {
							// For a partial tree, a fresh full instance is built first with the
							// same branch and operation types. The partial instance is then
							// recreated from it, using the node id and primary key of the old
							// partial view.
							TreeInstance newfullti = InventoryTreeServlet.getNewDefInstance(t.getTd().name, request.getSession(), t.getBranchTypes(), t.getOperationTypes());
							TreeNodeInstance partialti = (TreeNodeInstance)t;
							newti = DefinitionSearch.getNewPartialTreeInstance( request.getSession(), newfullti.getDataSource(), newfullti.getBranchTypes(),
									  											newfullti.getOperationTypes(), newfullti, partialti.partial_nodeid, partialti.partial_nodepk, "");
						} else {
							newti = InventoryTreeServlet.getNewInstance(t.getTd().name, request.getSession(), t.getBranchTypes(), t.getOperationTypes());
						}
						// The new instance replaces the old one under the same key, so later
						// requests in this view see the refreshed tree.
						request.getSession().setAttribute("view" + instance, newti);
						forwardTo = "rootrefresh";
					} catch (Exception e) {
						request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
						request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("483","An error when scroll a tree"));
						request.setAttribute("Inventory_JSP_Exception_Message", e.getMessage() == null ? "" : e.getMessage().replace('\n', ' '));
						// forwardTo is still "failure" at this point, so the error page is used.
						return mapping.findForward(forwardTo);
					}
				}
			}
			else {
				// The request values are passed to Scroll under these keys, and filterText is
				// stored under the lowercase key "filtertext".
				HashMap hm = new HashMap();
				hm.put("name", name);
				hm.put("scroll", scroll);
				hm.put("filtertext", filterText);
				hm.put("filterReset", filterReset);
				hm.put("searchScroll", searchScroll);
		
				try {
					if ( searchScroll != null ) {
						int sindex = Scroll.ScrollStartNumbySearch(t, hm);
						// A negative start index means the search matched nothing. Only the
						// message is set; the unchanged instance is still stored and the forward
						// is "success".
						if ( sindex < 0 ) {
							request.setAttribute("Inventory_JSP_Error_Message",MsgHandler.getString("1224", "No items meet the search condition!"));
						}
						else {
							// The found index replaces the requested scroll position, and the
							// filter is reset before scrolling.
							hm.put("scroll", Integer.valueOf(sindex).toString());
							hm.put("filterReset", "true");
							t = Scroll.execute(t, hm);
							Node _branch = (Node)t.getBranch(name);
							Node[] children = _branch.getChildrenInstances();
		
							// set the node to be focused on
							String searchedNode;
							// When the branch caches all its children, the index is used
							// one-based, so sindex 4 selects children[3]. Otherwise the first
							// returned child is focused.
							if ( _branch.getCacheAllChildren() == true )
								searchedNode = children != null ? (children[sindex-1].getType() + children[sindex-1].getPrimaryKey()) : null;	
							else
								searchedNode = children != null ? (children[0].getType() + children[0].getPrimaryKey()) : null;
							// The focus id joins the child's type and primary key, and it is null
							// when the branch has no child instances.
							request.setAttribute("selectedNode", searchedNode);	
						}
					}
					else
						t = Scroll.execute(t, hm);				
					request.getSession().setAttribute("view" + instance, t);
					forwardTo = "success";
				} catch (Exception e) {
					request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
					request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("483","An error when scroll a tree"));
					request.setAttribute("Inventory_JSP_Exception_Message", e.getMessage() == null ? "" : e.getMessage().replace('\n', ' '));
					return mapping.findForward(forwardTo);
				}
			}
		} else {
			forwardTo = "nullSession";
		}

		// Forward control to the specified URI
		return mapping.findForward(forwardTo);
	}
}
