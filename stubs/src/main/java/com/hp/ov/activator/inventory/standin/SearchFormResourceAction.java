package com.hp.ov.activator.inventory.standin;

import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Stand-in for the search action that solutions generate with an inventory bean (see Resource),
 * the target of a tree branch's Search operation: the search form and, once a field is given, the
 * resources of its bean whose fields are like the values given, found through ResourceSearchBean
 * in the data source named by the mapping's parameter.
 */
public class SearchFormResourceAction extends Action {

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        if (request.getSession() == null || request.getSession().getAttribute("user") == null) {
            return mapping.findForward("nullSession");
        }
        ResourceSearchBean sb = new ResourceSearchBean(bean(mapping));
        boolean given = false;
        for (String field : Resource.getFieldNames()) {
            String value = request.getParameter(field);
            if (value != null && !value.isEmpty()) {
                sb.conf("R." + Resource.getSQLColumn(field), "LIKE", "?", new String[] { value });
                given = true;
            }
        }
        DataSource ds = InventoryTreeServlet.getDatasource(mapping.getParameter());
        try (Connection con = ds.getConnection()) {
            if (given) {
                request.setAttribute("results", Resource.search(con, sb, false));
            }
            return mapping.findForward("success");
        } catch (SQLException e) {
            request.setAttribute("Inventory_JSP_Error_Action", request.getRequestURI());
            request.setAttribute("Inventory_JSP_Error_Message", "Search of resources");
            request.setAttribute("Inventory_JSP_Exception_Message", e.getMessage());
            return mapping.findForward("failure");
        }
    }

    /** The bean named by the mapping's path, SearchForm<Bean>Action: a class of this package. */
    private static Resource bean(ActionMapping mapping) throws ServletException {
        try {
            return (Resource) Class.forName(Resource.class.getPackage().getName() + "." + mapping.getPath().replaceAll("^/SearchForm|Action$", "")).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ServletException(e);
        }
    }
}
