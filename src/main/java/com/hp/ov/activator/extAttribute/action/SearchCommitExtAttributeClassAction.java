/*
 * Struts action that, for a logged-in session, resolves the datasource named by the "datasource"
 * parameter and loads every element found by ExtAttributeClass.findAll for the "beanClassName"
 * parameter. It stores the elements as a list in the session and forwards to "success". Failures
 * set ERROR_ACTION and ERROR_MESSAGE request attributes and end on "failure". A session without a
 * "user" attribute goes to "nullSession". The connection is closed in finally on every path past
 * the session check.
 */
package com.hp.ov.activator.extAttribute.action;

import com.hp.ov.activator.extAttribute.ExtAttributeClass;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class SearchCommitExtAttributeClassAction extends Action implements ExtAttributeClassConstants
{
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, ParseException 
    {
        String failure = "failure";
        // Starts as failure, and only the branch that stores the results changes it to success, so
        // every error branch that falls through reaches the failure forward.
        String forward = failure;

        ActionMessages errors = new ActionMessages();

        Connection con = null;

        // getSession() creates a session when none exists, so the "user" attribute is what
        // actually gates entry.
        if (request.getSession() != null && request.getSession().getAttribute("user") != null)
        {
            try {
                // Récupération du datasource        
                String data = request.getParameter("datasource");
                String beanClassName = request.getParameter("beanClassName"); 
                // Copied onto the request before any check, so the next view sees it even when a
                // later step fails.
                request.setAttribute("beanClassName", beanClassName);

                if (data == null || data.equals(""))
                { 
                    request.setAttribute("ERROR_ACTION", request.getRequestURI());
                    request.setAttribute("ERROR_MESSAGE", "datasource.empty.errorMessage");

                    // Returns early while con is still null, so the finally block has nothing to
                    // close.
                    return mapping.findForward(failure);
                }
                               
                DataSource ds = InventoryTreeServlet.getDatasource(data);

                if (ds != null)
                {
                    // récupération d'une connection
                    con = ds.getConnection();

                    List searchResult = null;
                    String tab_name = "";

                    // Session key for the result list; whatever reads the list must use this same
                    // name.
                    tab_name = "tab_name";

                    // recherche de tous les éléments de la classe
                    Vector results = ExtAttributeClass.findAll(con, beanClassName);

                    searchResult = new ArrayList();
                    // Copies the Vector into a separate ArrayList. If findAll returned null,
                    // addAll would throw NullPointerException, which the generic catch turns into
                    // the failure forward.
                    searchResult.addAll(results);
                    
                    // on ajoute la liste des résultats dans la session, dans les attributs només par tab_name
                    if (tab_name != null && !tab_name.equals(""))
                    {
                        // Stored in the session, not the request, so the list survives into later
                        // requests and is replaced by the next search.
                        request.getSession().setAttribute(tab_name, searchResult);
                        forward = "success";
                    }
                    else
                    {
                        errors.add("warning", new ActionMessage("search.results.tab_name.empty"));
                        this.saveErrors(request, errors);
                    }
                }
                else {
                    // An unknown datasource name leaves forward at failure with this message key.
                    request.setAttribute("ERROR_ACTION", request.getRequestURI());
                    request.setAttribute("ERROR_MESSAGE", "datasource.not_found_in_session.errorMessage");

                }                
            }
            catch (SQLException e) {
                request.setAttribute("ERROR_ACTION", request.getRequestURI());
                request.setAttribute("ERROR_MESSAGE", "jsp.sql.query.error");
                if (e.getMessage() != null) {
                    // Newlines are turned into spaces so the message fits on one line in the view.
                    // The attribute is only set when there is a message.
                    request.setAttribute("EXCEPTION_MESSAGE", e.getMessage().replace('\n',' '));
                }

            }
            catch (Exception e) {
                // Any other exception is also printed to standard error and reported with the same
                // SQL error key.
                e.printStackTrace();
                request.setAttribute("ERROR_ACTION", request.getRequestURI());
                request.setAttribute("ERROR_MESSAGE", "jsp.sql.query.error");
                if (e.getMessage() != null) {
                    request.setAttribute("EXCEPTION_MESSAGE", e.getMessage().replace('\n',' '));
                }
            }
            finally
            {
                try
                {
                    // Close failures are ignored so they can't replace the forward already chosen.
                    if (con != null) con.close();
                }
                catch (Exception e) { }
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
