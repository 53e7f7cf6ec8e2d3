/*
 * Deletes one extended attribute class once the delete is confirmed. The key comes from the "_pk_"
 * request parameter, or from the form's name when that parameter is absent or empty; a bean built
 * from that name is deleted for the class named by beanClassName inside a transaction that is
 * committed on success and, once a connection is open, rolled back on an exception. Outcomes
 * follow the same forward and error-attribute scheme as the creation actions, and the connection
 * is closed in the finally block.
 */
package com.hp.ov.activator.extAttribute.action;

import com.hp.ov.activator.extAttribute.ExtAttributeClass;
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
 * This class is called when the commit button is hit after filling the form
 */
public class DeleteCommitExtAttributeClassAction extends Action implements ExtAttributeClassConstants
{
    /**
     * Delete the extended attribute and forward to the result page
     */
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, 
            HttpServletRequest httpServletRequest, 
            HttpServletResponse httpServletResponse) 
    throws IOException, ServletException
    {
        final String FORWARD = FAILURE;
        ExtAttributeClass bean;
        Connection conn = null;
        //get the primary key value
        String name = httpServletRequest.getParameter("_pk_");

        // Reading "_pk_" above has no side effect, so a request without a session user still stops
        // here before any database access.
        if (httpServletRequest.getSession() == null ||  
            httpServletRequest.getSession().getAttribute(USER) == null)
        {
            return actionMapping.findForward(NULL_SESSION);
        }
        String forward = "success";
        try
        {
            ExtAttributeClassForm extAttributeClassForm = (ExtAttributeClassForm)actionForm;
            // Extract attributes we will need
            String dsName = httpServletRequest.getParameter(DATASOURCE);
            String beanClassName = httpServletRequest.getParameter("beanClassName");

            if (dsName != null && !dsName.equals(""))
            {
                //get the datasource
                DataSource ds = InventoryTreeServlet.getDatasource(dsName);
                if (ds != null)
                {
                    conn = ds.getConnection();
                    // With auto-commit off, the catch blocks can undo a partial delete through
                    // rollback.
                    conn.setAutoCommit(false); // set commit/rollback mechanism
                    // retreive the name
                    if(name == null || name.equals(""))
                    {
                        // If neither the "_pk_" parameter nor the form supplies a name, null
                        // reaches the bean constructor.
                        name = extAttributeClassForm.getName();
                    }

                    // create the bean in order to perform the delete
                    bean = new ExtAttributeClass(name,"delete");
                    // The bean is built with the literal "delete" as its second argument and
                    // deleted through the open connection for the given bean class; the commit
                    // runs only if delete returns normally.
                    bean.delete(conn,beanClassName);
                    conn.commit();   // commit here
                }
                else
                {
                    // A data source name that resolves to nothing is reported with its own message
                    // key.
                    forward = FAILURE;
                    httpServletRequest.setAttribute(ERROR_ACTION, httpServletRequest.getRequestURI());
                    httpServletRequest.setAttribute(ERROR_MESSAGE, 
                                                    "datasource.not_found_in_session.errorMessage");
                }
            }
            else
            {
                forward = FAILURE;
                httpServletRequest.setAttribute(ERROR_ACTION, httpServletRequest.getRequestURI());
                httpServletRequest.setAttribute(ERROR_MESSAGE, 
                                                "datasource.empty.errorMessage");
            }
        }
        catch (SQLException e)
        {
            // Rollback is attempted only when a connection was obtained; a rollback failure is
            // swallowed so the original error is still reported.
            if (conn != null) 
            {
                try { conn.rollback(); } catch (SQLException e1) {}
            }
            forward = FAILURE;
            httpServletRequest.setAttribute(ERROR_ACTION, httpServletRequest.getRequestURI());
            httpServletRequest.setAttribute(ERROR_MESSAGE, 
                                            "jsp.sql.delete.error");
            // Newlines in the driver message become spaces so it fits on one line in the error
            // page.
            if (e.getMessage() != null)
            {
                httpServletRequest.setAttribute(EXCEPTION_MESSAGE, 
                                                e.getMessage().replace('\n', ' '));
            }
        }
        catch (Exception e)
        {
            // Any other exception, such as a ClassCastException from the form cast, is printed to
            // standard error and rolled back the same way; its message, when present, is passed
            // through unchanged.
            e.printStackTrace();
            if (conn != null) 
            {
                try { conn.rollback(); } catch (SQLException e1) {}
            }
            forward = FAILURE;
            httpServletRequest.setAttribute(ERROR_ACTION, httpServletRequest.getRequestURI());
            httpServletRequest.setAttribute(ERROR_MESSAGE, 
                                            "jsp.sql.delete.error");
            if (e.getMessage() != null)
            {
                httpServletRequest.setAttribute(EXCEPTION_MESSAGE, 
                                                e.getMessage());
            }
        }
        finally
        {
            try 
            {
                // Close failures are ignored so they cannot replace the forward already chosen.
                if (conn != null) conn.close(); 
            } 
            catch (Exception e) {}
        }

        return actionMapping.findForward(forward);
    }
}
