/*
 * Struts action run before showing the search form. It checks that the requested datasource exists
 * and that a connection can be opened, then closes that connection at once and forwards to
 * "success" without reading any data. Failures set ERROR_ACTION and ERROR_MESSAGE and end on
 * "failure", and a session without "user" goes to "nullSession".
 */
package com.hp.ov.activator.extAttribute.action;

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

public class SearchFormExtAttributeClassAction extends Action implements ExtAttributeClassConstants{

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

        String failure = "failure";
        String success = "success";
        String forward = failure;
        Connection con = null;
        
        if (request.getSession() != null && request.getSession().getAttribute("user") != null)
        {
            try 
            {
                // Récupération du datasource
                String data = request.getParameter("datasource");
                // A missing or empty parameter returns failure at once, before any lookup.
                if (data == null || data.equals(""))
                {   
                    request.setAttribute("ERROR_ACTION", request.getRequestURI());
                    request.setAttribute("ERROR_MESSAGE", "datasource.empty.errorMessage");

                    return mapping.findForward(failure);
                }

                // on récupère le datasource dans la session
                DataSource ds = InventoryTreeServlet.getDatasource(data);

                if (ds != null)
                {
                    // récupération d'une connection
                    con = ds.getConnection();

                    // The connection only serves as a probe: reaching this line means
                    // getConnection did not throw.
                    forward = success;
                }
                else
                {
                    // An unknown datasource leaves forward at failure.
                    request.setAttribute("ERROR_ACTION", request.getRequestURI());
                    request.setAttribute("ERROR_MESSAGE", "datasource.not_found_in_session.errorMessage");
                }
            }
            catch (SQLException e) 
            {
                // Only SQLException is caught here, so any other exception leaves execute uncaught
                // after the finally block runs.
                request.setAttribute("ERROR_ACTION", request.getRequestURI());
                request.setAttribute("ERROR_MESSAGE", "jsp.sql.query.error");
                if (e.getMessage() != null) {
                    request.setAttribute("EXCEPTION_MESSAGE", e.getMessage().replace('\n',' '));
                }
            }
            finally {
                try {
                    // Closes the probe connection on every path and ignores close errors.
                    if (con != null) con.close();
                } catch (Exception e) {}
            }

            return mapping.findForward(forward);
        }
        else 
        {
            forward = "nullSession";
            return mapping.findForward(forward);
        }
    }
}
