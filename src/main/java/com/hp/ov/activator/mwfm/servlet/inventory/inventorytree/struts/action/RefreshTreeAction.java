/*
 * Refreshes a tree view held in the user's session. It first loads the branch and operation lists
 * for the requested view from a TreeViewStructure. The structure is built from the user management
 * manager when one is in the session, and from the inventory data source otherwise. When the
 * request marks the view as filtered, the numbered fieldName/fieldValue parameters are collected
 * and applied with UpdateFilter before Refresh.execute rebuilds the tree. The refreshed instance
 * is stored back in the session, and the node to select is passed on as selectedNode.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.inventory.views.TreeViewStructure;
import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.inventory.TreeViewStructureFactory;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.Refresh;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.UpdateFilter;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeNodeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * A struts action class that will refresh the tree view.
 * 
 */
public class RefreshTreeAction extends Action implements ConstantsFTStruts
{

    /**
     * Execute a refresh of the tree view.
     *
     * @param mapping the ActionMapping used to select this instance
     * @param form ActionForm (optional) bean for this request (if any)
     * @param request HTTP request we are processing
     * @param response HTTP response we are creating
     *
     * @return the forward of action
     *
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws IOException, ServletException
    {
	    // Forwards to nullSession without a logged-in user, to success after a refresh, and
	    // otherwise to failure.
	    String forward = null;
	    if( request.getSession() == null || request.getSession().getAttribute("user") == null )
	    	forward = "nullSession";
	    else
	    {
	    	forward = "failure";

	        javax.sql.DataSource datasource = (javax.sql.DataSource) request.getSession().getAttribute("dataSourceInventory");

	        String view = request.getParameter("view");
        	// The view name arrives URL-encoded and is decoded as UTF-8 before it is used to look
        	// up the branch and operation lists.
        	view = URLDecoder.decode(view, "UTF-8");
	        
	        Vector viewList=null;
	        Vector operationList=null;
	        try {
	        	String userName=(String)request.getSession().getAttribute("user");
	        	
	        	UserManagementManager umm=(UserManagementManager)request.getSession().getAttribute("umm");
	        	Boolean ssoSession=(Boolean)request.getSession().getAttribute("sso_session");
				TreeViewStructure treeViewStructure;
				// With a user management manager in the session, the structure is built for the
				// user with three flags. is_superuser comes from the super_user attribute, and
				// enable_searches and enable_filters are both turned off for single sign-on
				// sessions.
				if (umm != null) {
					Map<String,Boolean> properties = new HashMap<>();
					boolean superUser = false;
					if (request.getSession().getAttribute("super_user")!=null)
						superUser = (Boolean)request.getSession().getAttribute("super_user");
					boolean ssoSessionValue=false;
					// A missing sso_session attribute counts as a session without single sign-on.
					if (ssoSession!=null&&ssoSession==true)
						ssoSessionValue=true;
					properties.put("is_superuser", new Boolean(superUser));
					properties.put("enable_searches", new Boolean(!ssoSessionValue));
					properties.put("enable_filters", new Boolean(!ssoSessionValue));

					
					treeViewStructure=TreeViewStructureFactory.getTreeViewStructure(userName, umm, properties);
				} else {
					// Without a user management manager, the structure comes from the data source
					// stored in the session as dataSourceInventory.
					treeViewStructure=TreeViewStructureFactory.getTreeViewStructure(userName, datasource);
				}
				// Both lists are handed to Refresh.execute below.
				viewList=treeViewStructure.getTreeViewBranchs(view);
				operationList=treeViewStructure.getTreeViewOperations(view);
			} catch (Exception e) {
				// the branch and operation lists stay null when the view structure can't be loaded
			} 
				     
	        String refresh = request.getParameter("refresh");
	        String reload = request.getParameter("reload");
	        String viewInstanceID = request.getParameter("instance");
	        String lastNode = request.getParameter("name");
	        String isFiltered = request.getParameter("isFiltered");
	        String filterName = request.getParameter("filterName");
	        String filterDescription = request.getParameter("filterDescription");
	        
	        TreeInstance treeInstance = (TreeInstance) request.getSession()
	                .getAttribute("view" + viewInstanceID);
	        
	        // lastnode and newlastnode both start as the name parameter. newlastnode is read back
	        // from this same map after Refresh.execute to choose the selected node.
	        HashMap parameters = new HashMap();
	        parameters.put("refresh",refresh);
	        parameters.put("reload",reload);
	        parameters.put("lastnode",lastNode);
	        parameters.put("newlastnode",lastNode);
	        parameters.put("isFiltered",isFiltered);
	        try
            { 
		            // The filter is applied only when isFiltered equals true, in any letter case.
		            // A missing isFiltered parameter throws here and is reported by the catch
		            // below as a failed refresh.
		            if( isFiltered.equalsIgnoreCase("true") )
		            {
		                boolean found = true;
		                int n = 0;
		                HashMap filterValues = new HashMap();
		                
		                String fieldName="";
		                String fieldValue="";
		                
		                // Fields are read as fieldName0, fieldName1 and so on until the first
		                // missing index. For example, fieldName0=status with fieldValue0="" and
		                // fieldName1=type with fieldValue1=port give {status=null, type=port}. A
		                // gap at index 1 stops the loop even if fieldName2 exists.
		                while (found) {
		                    if(request.getParameter("fieldName"+n) != null ) {
		                        fieldName = request.getParameter("fieldName"+n);
		                        fieldValue = request.getParameter("fieldValue"+n);
		                        // an empty value is stored as null
		                        if( fieldValue.equals(""))
		                            fieldValue=null;
		                        // When a field name repeats, the value with the highest index
		                        // wins.
		                        filterValues.put(fieldName,fieldValue);
		                    } else {
		                        found = false;
		                    }
		                    
		                    n++;
		                }
		                
		                treeInstance = UpdateFilter.execute(treeInstance, filterValues);
		                treeInstance.setFilterName(filterName);
		                treeInstance.setFilterDescription(filterDescription);
		                	// A filter built from request values here is marked as not mandatory.
		                	treeInstance.setFilterMandatory(false);
		            }
		            
	            treeInstance = Refresh.execute(treeInstance, parameters, viewList, operationList);
	            
	            // Refresh.keepTreeStatus is called only when the refreshed instance is a
	            // TreeNodeInstance, and it gets null as its second argument.
	            if (treeInstance instanceof TreeNodeInstance)
	            {
	            	Refresh.keepTreeStatus(treeInstance, null);
	            }
	            
	            // The refreshed instance replaces the stored one so later requests for this
	            // instance id see the new tree.
	            request.getSession().setAttribute("view" + viewInstanceID,
		                    treeInstance);
	            request.setAttribute("selectedNode",(String) parameters.get("newlastnode"));
                forward = "success";
            }
            catch (Exception e)
            {
	        	    request.setAttribute("Inventory_JSP_Error_Action",
		                request.getRequestURI());
		
		            request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("1219", "The tree couldn't be refreshed"));
		
		            request.setAttribute("Inventory_JSP_Exception_Message",
		                    e.getMessage() == null ? "" : e.getMessage().replace('\n', ' '));
            }
	     }
	     // When the refresh throws, forward stays failure because the catch sets only the error
	     // attributes.
	     return mapping.findForward(forward);
    }
}
