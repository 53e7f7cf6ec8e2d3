package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.struts.action;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.SwitchAction;
import org.apache.struts.util.ModuleUtils;

/**
 * Switches to a Struts module under "/inventory/" and forwards to a page.
 */
public class ModuleSwitchAction extends SwitchAction {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String pageName = null;
        String prefix = null;

        ActionForward page = null;

        // look for the path to forward user to after switching the module
        pageName = request.getParameter("hpsa_inventory_switch_struts_page");
        prefix = request.getParameter("hpsa_inventory_switch_struts_prefix");
        
        // Both the page and prefix parameters are required. If either is missing, the
        // switch.required message is thrown.
        if ((pageName != null) && (prefix != null)){
        	String modulePrefix;
        	// A prefix of "null" or a blank prefix selects "/inventory/default". Otherwise, for
        	// example, "abc" selects "/inventory/abc".
        	if (prefix == null || prefix.equals("null") || prefix.trim().length() == 0)
        		modulePrefix="/inventory/" + "default";
        	else
        		modulePrefix="/inventory/" + prefix;
            // perform the switch
            ModuleUtils.getInstance().selectModule(modulePrefix, request, getServlet().getServletContext());

            // check whether the switch was successful
            if (request.getAttribute(Globals.MODULE_KEY) != null) {
                // if the page and module parameters were valid
                page = new ActionForward(pageName);
                // An empty module means no module prefix is added to pageName when forwarding.
                page.setModule("");
            } else {
                // if the module could not be found
                String message = messages.getMessage("switch.prefix", prefix);

                throw new ServletException(message);
            }
        } else {
            // if no page or module parameter was submitted
            String message = messages.getMessage("switch.required");

            throw new ServletException(message);
        }

        return page;
    }
}
