/*
 * Gives the JSF user-management pages access to dictionary password entries. Listing and searching
 * go straight through a system database connection, while creating and deleting go through the
 * workflow manager's UMM module. The constructor captures the workflow manager and the logged-in
 * user's name and password from the HTTP session, and the create and delete calls pass those
 * credentials along with each entry. Failures reach callers as a plain Exception carrying a
 * MsgHandler message, with the underlying exception kept as cause.
 */
package com.hp.ov.activator.jsf.umm;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.db.DBUtils;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.engine.module.umm.AdvancedAuthModuleException;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.DictPassword;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class UnpasswordService implements Serializable
{

    private static final long serialVersionUID = 4751538477721577684L;

    /**
     * Request parameter that isCreatingUnpassword reads to tell a create request from other
     * requests.
     */
    public static final String CREATE_UNPASSWORD_PARAMETER_NAME = "add_upwd";

    private WFManager wfm = null;
    private final String username;
    private final String password;

    /**
     * Needs a current FacesContext and an existing HTTP session, since getSession(false) does not
     * create one; the three session values are read once here and reused by every later call on
     * this instance.
     */
    protected UnpasswordService()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        HttpSession session = (HttpSession) context.getExternalContext().getSession(false);

        wfm = (WFManager) (session.getAttribute("mwfm_session"));
        username = (String) session.getAttribute("user");
        password = (String) session.getAttribute("password");
    }

    protected boolean isCreatingUnpassword()
    {
        FacesContext context = FacesContext.getCurrentInstance();

        String toggleValue = context.getExternalContext().getRequestParameterMap().get(CREATE_UNPASSWORD_PARAMETER_NAME);

        // Boolean.valueOf accepts only "true" in any letter case, so "TRUE" gives true while
        // "yes", "1" or a missing parameter give false.
        return toggleValue != null && Boolean.valueOf(toggleValue);
    }

    protected DictPassword[] getUnpasswords(String unpassword) throws Exception
    {
        DictPassword[] result = null;

        Connection connection = null;

        try
        {
            // A connection is opened per call and closed in the finally block, so nothing stays
            // open between calls.
            connection = DBUtils.getSystemDBConnection(false);

            // A non-empty filter runs a search with the text in the bean's password field; null or
            // an empty string lists every entry through findAll instead.
            if (unpassword != null && !unpassword.isEmpty())
            {
                DictPassword.SearchBean searchBean = new DictPassword().new SearchBean();
                searchBean.setPasswordid(null);
                searchBean.setPassword(unpassword);
                searchBean.setPassword_equal("");

                result = DictPassword.search(connection, searchBean, false, true, 0, 2000);
            }
            else
            {
                result = DictPassword.findAll(connection);
            }
        }
        catch (SQLException se)
        {
            // SQL failures keep their detail message in the {0} slot, while connectivity failures
            // below get a fixed text with no detail.
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), se.getMessage()), se);
        }
        catch (WFConnectivityException wfce)
        {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), wfce);
        }
        finally
        {
            if (connection != null)
            {
                try
                {
                    // A failure while closing is swallowed so it cannot replace the result or an
                    // exception already thrown from the try block.
                    connection.close();
                }
                catch (SQLException se)
                {
                    // Ignore
                }
            }
        }

        return result;
    }

    protected void createUnpassword(String unpassword) throws Exception
    {
        try
        {
            // The session user's name and password go first, followed by the entry text to add.
            wfm.getUMM().createDictPassword(username, password, unpassword);
        }
        catch (RemoteException re)
        {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), re.getMessage()), re);
        }
        catch (WFConnectivityException wfce)
        {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), wfce);
        }
        catch (WFDBException wfdbe)
        {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), wfdbe.getMessage()), wfdbe);
        }
        catch (AdvancedAuthModuleException aame)
        {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1718", "Authentication issues found: {0}"), aame.getMessage()), aame);
        }
        catch(Exception e)
        {
            // Anything not mapped above is printed and rethrown unchanged; this catch must stay
            // last, because Java rejects a catch for a subclass placed after its superclass.
            e.printStackTrace();
            throw e;
        }
    }

    protected void deleteUnpassword(String unpassword) throws Exception
    {
        try
        {
            // Same credentials and failure mapping as createUnpassword, with the entry text naming
            // what to remove.
            wfm.getUMM().deleteDictPassword(username, password, unpassword);
        }
        catch (RemoteException re)
        {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), re.getMessage()), re);
        }
        catch (WFConnectivityException wfce)
        {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), wfce);
        }
        catch (WFDBException wfdbe)
        {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), wfdbe.getMessage()), wfdbe);
        }
        catch (AdvancedAuthModuleException aame)
        {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1718", "Authentication issues found: {0}"), aame.getMessage()), aame);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

}
