/*
 * Rebuilds a whole tree view down to one record and stores it in the session under a numbered
 * slot. It checks that the requested view is among those the logged-in user may see and builds a
 * fresh definition instance for that view. DefinitionSearch then builds a full instance that
 * follows the '|'-separated route to the record with the given primary key. A slot named by
 * oldinstance is dropped first.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.inventory.views.TreeViewStructure;
import com.hp.ov.activator.mwfm.UserManagementManager;
import com.hp.ov.activator.mwfm.inventory.TreeViewStructureFactory;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.DefinitionSearch;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.definition.TreeInstance;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.ConstantsFTStruts;
import com.hp.ov.activator.treedeployer.inventory.inventorytree.definition.InventoryException;

import java.io.IOException;
import java.net.URLDecoder;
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

public class GetFullTreeInstanceAction extends Action implements ConstantsFTStruts {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        // Defaults to failure; only a built instance switches it to success, so a missing node and
        // an exception both forward to failure.
        String forward = "failure";

        if (request.getSession() == null || request.getSession().getAttribute("user") == null) {
            forward = "nullSession";

        } else {
            // view and route arrive URL-encoded and are decoded as UTF-8, while pk and the
            // instance numbers are used raw.
            String viewName = URLDecoder.decode(request.getParameter("view"), "UTF-8");
            String route = URLDecoder.decode(request.getParameter("route"), "UTF-8");
            String pk = request.getParameter("pk");
            String viewNum = request.getParameter("instance");
            String viewNumOld = request.getParameter("oldinstance");
            DataSource dsInventory = (DataSource) request.getSession().getAttribute("dataSourceInventory");

            try {

                // The old slot is removed before anything else, so it is gone even if building the
                // new instance fails later.
                if (viewNumOld != null) {
                    // The old instance is removed under the "view" plus number key it is stored under.
                    request.getSession().removeAttribute("view" + viewNumOld);
                }

                String loginuser = (String) request.getSession().getAttribute("user");
                UserManagementManager umm = (UserManagementManager) request.getSession().getAttribute("umm");
                Boolean sso_session = (Boolean) request.getSession().getAttribute("sso_session");
                TreeViewStructure treeViewstructure;
                // With a user manager, super-user status defaults to false when absent, and
                // searches and filters are disabled for single sign-on sessions; without one, the
                // structure is read from the inventory DataSource.
                if (umm != null) {
                    Map<String, Object> treeParam = new HashMap<String, Object>();
                    boolean isSuperUser =
                        (request.getSession().getAttribute("super_user") != null) ? ((Boolean) request.getSession().getAttribute("super_user"))
                            .booleanValue() : false;
                    boolean isSSOSession = (sso_session != null && sso_session.booleanValue());
                    treeParam.put("is_superuser", new Boolean(isSuperUser));
                    treeParam.put("enable_searches", new Boolean(!isSSOSession));
                    treeParam.put("enable_filters", new Boolean(!isSSOSession));
                    treeViewstructure = TreeViewStructureFactory.getTreeViewStructure(loginuser, umm, treeParam);
                } else {
                    treeViewstructure = TreeViewStructureFactory.getTreeViewStructure(loginuser, dsInventory);
                }

                // A view outside the user's structure is logged and thrown, landing in the catch
                // with the generic tree-load message.
                if (!treeViewstructure.getTreeViews().contains(viewName)) {
                    String message = MessageFormat.format(MsgHandler.getString("1403", "View {0} cannot be found!!!"), new Object[] { viewName });
                    InventoryTreeServlet.logError(message);
                    throw new InventoryException(message);
                }

                String[] pathRoute = null;

                if (route != null) {
                    // The pipe is escaped because split takes a regular expression;
                    // "Site|Rack|Card" gives three branch names.
                    pathRoute = route.split("\\|");
                }

                if (pathRoute != null) {
                    Vector branchs = treeViewstructure.getTreeViewBranchs(viewName);
                    Vector ops = treeViewstructure.getTreeViewOperations(viewName);
                    // A definition instance is built first because the full instance is derived
                    // from its data source, branch types and operation types.
                    TreeInstance ti = InventoryTreeServlet.getNewDefInstance(viewName, request.getSession(), branchs, ops);
                    TreeInstance fti = DefinitionSearch.getNewFullTreeInstance(request.getSession(), ti.getDataSource(), ti.getBranchTypes(), ti.getOperationTypes(), ti, pathRoute, pk, "");
                    if (fti != null) {
                        request.getSession().setAttribute("view" + viewNum, fti);
                        // The selected node id is the last route element joined with the key, so
                        // route "Site|Rack" with pk "7" gives "Rack7".
                        request.setAttribute("selectedNode", pathRoute[pathRoute.length - 1] + pk);

                        forward = "success";
                    } else {
                        // A null result means the record or one of its parents was not found; the
                        // error attributes are set and no instance is stored in the new slot.
                        request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
                        request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("1213", "Instance or some parent instance not found"));
                    }
                }
            } catch (Exception e) {
                request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
                request.setAttribute("Inventory_JSP_Error_Message", MsgHandler.getString("1214", "The tree couldn't be loaded"));
                request.setAttribute("Inventory_JSP_Exception_Message", (e.getMessage() == null ? "" : e.getMessage().replace('\n', ' ')));
            }
        }

        ActionForward af = mapping.findForward(forward);
        return af;

    }
}
