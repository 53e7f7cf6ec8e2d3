/*
 * Wraps the workflow manager's UMM calls that the user form needs: reading a user, teams and
 * roles, and creating, updating or copying accounts. The constructor captures the workflow manager
 * and the logged-in user's name and password from the HTTP session; getUser, createUser,
 * updateUser and copyUser pass those as the acting credentials. Team, team-administrator and
 * super-user flags come from session attributes read afresh on each call, each treated as false
 * when absent. Remote, connectivity and database failures become plain Exceptions with MsgHandler
 * messages, keeping the original as cause; anything else is printed and rethrown unchanged.
 */
package com.hp.ov.activator.jsf.umm;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.Team;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

public class UserService implements Serializable
{

    private static final long serialVersionUID = 5532225436575782493L;

    private WFManager wfm = null;
    /**
     * Sent with calls that act on another account; method parameters named password shadow the
     * field, hence this.password in those calls.
     */
    private final String username;
    private final String password;

    /**
     * Requires a current FacesContext and an existing session, since getSession(false) does not
     * create one.
     */
    protected UserService()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        HttpSession session = (HttpSession) context.getExternalContext().getSession(false);

        wfm = (WFManager) (session.getAttribute("mwfm_session"));
        username = (String) session.getAttribute("user");
        password = (String) session.getAttribute("password");
    }

    protected UserInfo getUser(String user) throws Exception
    {
        UserInfo result = null;

        try
        {
            // The result is returned as the UMM module gives it; callers here test it for null.
            result = wfm.getUMM().getUser(username, password, user);
        }
        catch (RemoteException re)
        {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), re.getMessage()), re);
        }
        catch (WFConnectivityException wfce)
        {
            // Connectivity failures get a fixed message with no detail, unlike the remote and
            // database cases, which put the cause's message into {0}.
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), wfce);
        }
        catch (WFDBException wfdbe)
        {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), wfdbe.getMessage()), wfdbe);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    /**
     * Read on each call, so a change to the session attribute applies at once; a missing attribute
     * means false.
     */
    protected boolean isTeamEnabled()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        HttpSession session = (HttpSession) context.getExternalContext().getSession(false);

        Boolean result = (Boolean) session.getAttribute("teamenabled");

        return (result == null) ? false : result.booleanValue();
    }

    protected Team[] getTeams() throws Exception
    {
        Team[] result = null;

        try
        {
            // Fetched without credentials; in UserManager this runs only for super users.
            result = wfm.getUMM().getAllTeams();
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
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    protected String getUserTeam(String user) throws Exception
    {
        Team team = null;

        try
        {
            // With teams disabled no remote call is made and the result is null, the same as for a
            // user without a team.
            team = isTeamEnabled() ? wfm.getUMM().getUserTeam(user) : null;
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
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }

        // Only the team name is returned, matching the strings in UserManager's team list.
        return team == null ? null : team.getName();
    }

    /**
     * Unlike the overload, this asks for the logged-in user's own team and does not check the team
     * flag; UserManager checks it before calling.
     */
    protected Team getUserTeam() throws Exception
    {
        Team team = null;

        try
        {
            team = wfm.getUMM().getUserTeam(username);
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
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }

        return team;
    }

    protected void createUser(String user, String password, String description, String realName, String company, boolean firstTimeLogin, boolean passwordNeverExpire, String team, boolean teamAdministrator) throws Exception
    {
        try
        {
            // The acting session credentials come first, then the new account's name and password;
            // the literal null, false and true arguments are fixed here and not taken from the
            // form.
            wfm.getUMM().createUser(username, this.password, user, password, description, realName, null, company, false, false, firstTimeLogin, passwordNeverExpire, team, teamAdministrator, true);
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
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    protected void updateUser(String user, String password, String description, String realName, String company, boolean firstTimeLogin, boolean passwordNeverExpire, String team, boolean teamAdministrator, String[] userRoles) throws Exception
    {
        try
        {
            // userRoles comes from getUserRoles in UserManager.save, so the account's roles are
            // passed back unchanged.
            wfm.getUMM().updateUser(username, this.password, user, user, password, description, realName, company, false, false, firstTimeLogin, passwordNeverExpire, true, userRoles, team, teamAdministrator);
        }
        catch (RemoteException re)
        {
            // A remote failure is only reported while the user can still be found
            if (getUser(user) != null)
            {
                // If getUser throws here, that exception leaves the method directly, because
                // exceptions from a catch block are not handled by the other catches of the same
                // try; if it returns null, the remote failure is dropped and the method returns
                // normally.
                throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), re.getMessage()), re);
            }
        }
        catch (WFConnectivityException wfce)
        {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), wfce);
        }
        catch (WFDBException wfdbe)
        {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), wfdbe.getMessage()), wfdbe);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    protected void copyUser(String originalUser, String user, String passwordNew, String description, String realName, String company, boolean firstTimeLogin, boolean passwordNeverExpire) throws Exception
    {
        try
        {
            // The source and new account names follow the acting credentials; no team data is part
            // of this call.
            wfm.getUMM().copyUser(username, this.password, originalUser, user, passwordNew, description, realName, company, false, firstTimeLogin, passwordNeverExpire, true);
        }
        catch (RemoteException re)
        {
            // A remote failure is only reported while the original user can still be found
            if (getUser(originalUser) != null)
            {
                // Same handling as in updateUser: a null lookup of the source drops the remote
                // failure, and an exception from the lookup propagates as is.
                throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), re.getMessage()), re);
            }
        }
        catch (WFConnectivityException wfce)
        {
            throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), wfce);
        }
        catch (WFDBException wfdbe)
        {
            throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), wfdbe.getMessage()), wfdbe);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    protected boolean isUserTeamAdministrator(String user) throws Exception
    {
        boolean result;

        try
        {
            // With teams disabled this is false without a remote call.
            result = isTeamEnabled() ? wfm.getUMM().isUserTeamAdmin(user) : false;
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
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

    /**
     * Unlike isUserTeamAdministrator, this asks no server and only reports the session's flag for
     * the logged-in user.
     */
    protected boolean isUserTeamAdmin()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        HttpSession session = (HttpSession) context.getExternalContext().getSession(false);

        Boolean result = (Boolean) session.getAttribute("teamadmin");

        return (result == null) ? false : result.booleanValue();
    }

    /**
     * In UserManager this decides whether every team or only the user's own team is offered.
     */
    protected boolean isSuperUser()
    {
        FacesContext context = FacesContext.getCurrentInstance();
        HttpSession session = (HttpSession) context.getExternalContext().getSession(false);

        Boolean result = (Boolean) session.getAttribute("super_user");

        return (result == null) ? false : result.booleanValue();
    }

    protected String[] getUserRoles(String user) throws Exception
    {
        String[] result = null;

        try
        {
            // Read without credentials; updateUser passes the array back as is.
            result = wfm.getUMM().getUserRoles(user);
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
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }

        return result;
    }

}
