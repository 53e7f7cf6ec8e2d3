package com.hp.ov.activator.jsf.umm;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFConnectivityException;
import com.hp.ov.activator.mwfm.component.WFDBException;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.BranchTree;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventoryFilter;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.InventorySearch;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.OperationTree;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.RoleInfo;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.Team;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.ViewTree;
import com.hp.ov.activator.xmaps.db.Diagram;
import com.hp.ov.activator.xmaps.db.DiagramOperation;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

/**
 * Provides basic UMM operations.
 */
public class UmmService implements Serializable {

  /**
   * This class is Serializable, so it can be stored in the session. Changing its fields means
   * reviewing this value.
   */
  private static final long serialVersionUID = -276689696792878298L;

  /**
   * User creation HTTP parameter name.
   */
  public static final String CREATE_USER_PARAMETER_NAME = "add_user";

  /**
   * Role creation HTTP parameter name.
   */
  public static final String CREATE_ROLE_PARAMETER_NAME = "add_role";

  /**
   * Team creation HTTP parameter name.
   */
  public static final String CREATE_TEAM_PARAMETER_NAME = "add_team";

  /**
   * wfm is the only field that is not final, but this class assigns it only in the constructor.
   */
  private WFManager wfm = null;
  private final String username;
  private final String password;
  
  /**
   * Creates UmmService object.
   */
  protected UmmService() {
    // getSession(false) never creates a session, so this object can only be built inside a request
    // that already has one; without it, session is null and the next line throws
    // NullPointerException. The four values are read once here and kept for the life of the
    // object, so later changes to these session attributes are not seen by an existing instance.
    HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
    // The manager and credentials come from session attributes set elsewhere. Every remote call
    // below goes through wfm, and most of them also pass username and password.
    wfm = (WFManager) session.getAttribute("mwfm_session");
    username = (String) session.getAttribute("user");
    password = (String) session.getAttribute("password");
  }

  /**
   * Checks whether the current request is in "create user" mode.
   *
   * @return <code>true</code> in case of "create user" mode, <code>false</code> otherwise.
   */
  protected boolean isCreatingUser() {

    // Reads the current request, not the request in effect when this object was built, so the
    // answer can change between requests.
    Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
    String add_user = params.get(CREATE_USER_PARAMETER_NAME);

    // Boolean.valueOf ignores case and yields true only for "true". A missing parameter, an empty
    // value, "1" or "yes" all give false.
    if (add_user == null || !Boolean.valueOf(add_user)) {
      return false;
    }

    return true;
  }

  /**
   * Checks whether the current request is in "create role" mode.
   *
   * @return <code>true</code> in case of "create role" mode, <code>false</code> otherwise.
   */
  protected boolean isCreatingRole() {

    Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
    String add_role = params.get(CREATE_ROLE_PARAMETER_NAME);

    if (add_role == null || !Boolean.valueOf(add_role)) {
      return false;
    }

    return true;
  }

  /**
   * Checks whether the current request is in "create team" mode.
   *
   * @return <code>true</code> in case of "create team" mode, <code>false</code> otherwise.
   */
  protected boolean isCreatingTeam() {

    Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
    String add_team = params.get(CREATE_TEAM_PARAMETER_NAME);

    if (add_team == null || !Boolean.valueOf(add_team)) {
      return false;
    }

    return true;
  }

  /**
   * Checks whether the DB authentication module is configured or not.
   * 
   * @return <code>true</code> in case of DBAuthentication is configured, <code>false</code> otherwise.
   * 
   */
  protected boolean isDBAuthenticationModuleConfigured() {
    // Unlike the constructor, this reads the session again on each call, so it follows changes
    // made to the attribute after construction. It has the same precondition: a session must
    // already exist.
    HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext()
        .getSession(false);
    Boolean mwfm_db_auth = (Boolean) session.getAttribute("mwfm_db_auth");
    // A missing attribute counts as false. A non-Boolean value under this key would fail the cast
    // above with ClassCastException.
    return mwfm_db_auth == null ? false : mwfm_db_auth.booleanValue();
  }

  /**
   * Checks whether some authentication module is in use or not.
   * 
   * @return <code>true</code> in case of some AuthenticationModule, <code>false</code> otherwise.
   */
  protected boolean isAuthenticationModuleConfigured() {
    HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext()
        .getSession(false);
    Boolean mwfm_use_auth = (Boolean) session.getAttribute("mwfm_use_auth");
    // A missing attribute counts as false, so authentication is treated as not in use unless the
    // flag is set explicitly.
    return mwfm_use_auth == null ? false : mwfm_use_auth.booleanValue();
  }

  /**
   * @return true if current user is administrator.
   */
  protected boolean isUserAdmin() {
    final HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext()
        .getSession(false);
    Boolean mwfm_services = (Boolean) session.getAttribute("mwfm_services");
    // Admin status rests on the "mwfm_services" session flag. An absent flag means the user is not
    // admin.
    return mwfm_services == null ? false : mwfm_services.booleanValue();
  }

  /**
   * @return true if current user is team administrator.
   */
  protected boolean isUserTeamAdmin() {
    HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
    Boolean isTeamadmin = (Boolean) session.getAttribute("teamadmin");
    // An absent "teamadmin" flag means the user is not a team admin.
    return isTeamadmin == null ? false : isTeamadmin.booleanValue();
  }

  /**
   * @return true if team service is enabled.
   */
  protected boolean isTeamEnabled() {
    HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
    Boolean isTeamEnabled = (Boolean) session.getAttribute("teamenabled");
    // An absent "teamenabled" flag means teams are disabled.
    return isTeamEnabled == null ? false : isTeamEnabled.booleanValue();
  }

  /**
   * Gets complete list of the registered users in the system.
   * 
   * @return {@link UserInfo} array.
   * @throws Exception
   */
  protected UserInfo[] getAllUsers() throws Exception {

    try {

      return wfm.getUMM().getAllUsers(username, password);

    } catch (RemoteException e) {
      // Every wrapper in this class maps failures the same way. RemoteException and WFDBException
      // are rewrapped with their message put into a localized text. WFConnectivityException is
      // rewrapped with a fixed text and no detail. The cause is always kept. The numeric keys pick
      // the localized texts; the second argument is the text used when no localized one is found.
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Gets user details by user name.
   *
   * @param userName
   * @return {@link UserInfo} object.
   * @throws Exception
   */
  private UserInfo getUser(String userName) throws Exception {

    try {

      // userName is the user being looked up; username and password are the session's own
      // credentials.
      return wfm.getUMM().getUser(username, password, userName);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Gets list of the registered users in the same team.
   * 
   * @return {@link UserInfo} array.
   * @throws Exception
   */
  protected UserInfo[] getTeamUsers() throws Exception {

    try {

      // The team is looked up for the logged-in user. If getUserTeam returns null, the next line
      // throws NullPointerException. The generic catch below prints it and rethrows it as is, not
      // as a localized message.
      Team ut = wfm.getUMM().getUserTeam(username);
      // Team membership is listed with the session credentials, for the team found above.
      return wfm.getUMM().getTeamUsers(username, password, ut.getName());

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Drops a registered user.
   * 
   * @param userName user name.
   * @throws Exception
   */
  protected void deleteUser(String userName) throws Exception {

    try {

      // The session credentials go first and the target user goes last, the same order used by
      // every write call in this class.
      wfm.getUMM().dropUser(username, password, userName);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Disables a registered user.
   * 
   * @param userName
   * @throws Exception
   */
  protected void disableUser(String userName) throws Exception {
    try {

      // A RemoteException from this call is not taken as proof of failure. The user is re-read
      // with getUser, and the exception is reported only if that lookup returns a user; if it
      // returns null the method ends normally, so callers see no error in that case.
      wfm.getUMM().disableUser(username, password, userName);

    } catch (RemoteException e) {
      //gets the full information of the user to confirm if user was actually disabled before returning exception
      if (getUser(userName) != null) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
      }

    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Enables a registered user.
   * 
   * @param userName
   * @throws Exception
   */
  protected void enableUser(String userName) throws Exception {
    try {

      // The call is made with the session's own credentials, and userName names the user to
      // enable.
      wfm.getUMM().enableUser(username, password, userName);

    } catch (RemoteException e) {
      // As in disableUser, a RemoteException is reported only when getUser still finds the user; a
      // null result makes the method end normally. An exception thrown by getUser propagates in
      // place of the original one.
      if (getUser(userName) != null) {
        throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
      }
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Gets roles assigned to the specified user.
   *
   * @param userName user name.
   * @return Array of user roles, each string is a role name.
   * @throws Exception
   */
  protected String[] getUserRoles(String userName) throws Exception {

    try {

      // Unlike most calls here, this one is made without the session credentials.
      return wfm.getUMM().getUserRoles(userName);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns all registered roles in the system.
   *
   * @return {@link RoleInfo} array.
   * @throws Exception
   */
  protected RoleInfo[] getAllRoles() throws Exception {

    try {

      return wfm.getUMM().getAllRoles();

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns roles attached to the same team the logged in user registered in.
   *
   * @return {@link RoleInfo} array.
   * @throws Exception
   */
  protected RoleInfo[] getTeamRoles() throws Exception {

    try {

      // As in getTeamUsers, a null team leads to NullPointerException on the next line, which is
      // rethrown unwrapped.
      Team userTeam = wfm.getUMM().getUserTeam(username);
      return wfm.getUMM().getTeamRoles(userTeam.getName());

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Assigns roles to the specified user, the assignment can be empty to remove all previous roles
   * attached to the user.
   * 
   * @param userName user name.
   * @param roles {@link List} object containing roles names.
   * @throws Exception
   */
  protected void assignRolesToUser(String userName, List<String> roles) throws Exception {

    try {

      // A null list is sent as an empty array, so passing null has the same effect as passing an
      // empty list. Either one clears all of the user's roles, as the method's contract says.
      wfm.getUMM().assignUserRoles(username, password, userName, roles == null ? new String[0] : roles.toArray(new String[0]));

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns the team the logged in user belongs to
   * 
   * @return {@link Team}
   */
  protected Team getUserTeam() throws Exception {

    try {

      return wfm.getUMM().getUserTeam(username);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns the team the specified user belongs to
   * 
   * @return {@link Team}
   */
  protected Team getUserTeam(String userName) throws Exception {
    try {
      // This overload looks up the named user. It does not use the logged-in user and passes no
      // credentials.
      return wfm.getUMM().getUserTeam(userName);
    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns all teams registered in the system.
   *
   * @return {@link Team} array.
   * @throws Exception
   */
  protected Team[] getAllTeams() throws Exception {

    try {

      return wfm.getUMM().getAllTeams();

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns all operations types.
   *
   * @return Map&lt;String, Map&lt;String, {@link OperationTree} array&gt;&gt; where first key is "view name", second key is "category name" and value is array of {@link OperationTree} objects
   * @throws Exception
   */
  protected HashMap<String, HashMap<String, OperationTree[]>> getAllOperationTypes() throws Exception {

    try {

      return wfm.getUMM().getAllOperationTreeViews();

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns all branch types.
   *
   * @return Map&lt;String, Map&lt;String, {@link BranchTree} array&gt;&gt; where first key is "view name", second key is "category name" and value is array of {@link BranchTree} objects
   * @throws Exception
   */
  protected HashMap<String, HashMap<String, BranchTree[]>> getAllBranchTypes() throws Exception {

    try {

      return wfm.getUMM().getAllBranchTreeViews();

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns all view trees.
   *
   * @return {@link ViewTree} array.
   * @throws Exception
   */
  protected ViewTree[] getAllTrees() throws Exception {

    try {

      return wfm.getUMM().getAllViewTrees();

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns all XMaps filters.
   *
   * @return Map&lt;String, Map&lt;String, {@link InventoryFilter} array&gt;&gt; where first key is "view name", second key is "category name" and value is array of {@link InventoryFilter} objects
   * @throws Exception
   */
  protected HashMap<String, HashMap<String, InventoryFilter[]>> getAllFilters() throws Exception {

    try {

      return wfm.getUMM().getAllInventoryFilters();

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns all XMaps searches.
   *
   * @return Map&lt;String, Map&lt;String, {@link InventorySearch} array&gt;&gt; where first key is "view name", second key is "category name" and value is array of {@link InventorySearch} objects
   * @throws Exception
   */
  protected HashMap<String, HashMap<String, InventorySearch[]>> getAllSearches() throws Exception {

    try {

      return wfm.getUMM().getAllInventorySearches();

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns all diagram operations types.
   *
   * @return Map&lt;String, Map&lt;String, {@link DiagramOperation} array&gt;&gt; where first key is "view name", second key is "category name" and value is array of {@link DiagramOperation} objects
   * @throws Exception
   */
  protected HashMap<String, HashMap<String, DiagramOperation[]>> getAllDiagramOperationTypes() throws Exception {

    try {

      return wfm.getUMM().getAllDiagramOperations();

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns all diagrams.
   *
   * @return {@link Diagram} array.
   * @throws Exception
   */
  protected Diagram[] getAllDiagrams() throws Exception {

    try {

      return wfm.getUMM().getAllDiagrams();

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns diagram operations assigned to the specified role.
   *
   * @param roleName role name.
   * @return {@link DiagramOperation} array.
   * @throws Exception
   */
  protected DiagramOperation[] getRoleDiagramOperations(String roleName) throws Exception {

    try {

      return wfm.getUMM().getRoleDiagramOperations(roleName);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Assigns diagram operations to the specified role.
   *
   * @param roleName role name.
   * @param diagramOperations Map&lt;String, Map&lt;String, String array&gt;&gt; where first key is "view name", second key is "category name" and value is array of "operation name"
   * @throws Exception
   */
  protected void assignDiagramOperationTypesToRole(String roleName, HashMap<String, HashMap<String, String[]>> diagramOperations) throws Exception {

    try {

      // The nested map is handed on as is, keyed by view name, then category name, with an array
      // of operation names as the value.
      wfm.getUMM().assignRoleDiagramOperations(username, password, roleName, diagramOperations);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Drops a role.
   *
   * @param roleName role name.
   * @throws Exception
   */
  protected void deleteRole(String roleName) throws Exception {

    try {

      wfm.getUMM().dropRole(username, password, roleName);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns operations for the specified view tree item assigned to the specified role.
   *
   * @param roleName role name.
   * @param viewName view name.
   * @param solutionName solution name.
   * @return {@link OperationTree} array.
   * @throws Exception
   */
  protected OperationTree[] getRoleOperationTypes(String roleName, String viewName, String solutionName) throws Exception {

    try {

      return wfm.getUMM().getRoleOperationTrees(roleName, viewName, solutionName);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Assigns operations to the specified role.
   *
   * @param roleName role name.
   * @param operationTypes Map&lt;String, Map&lt;String, String array&gt;&gt; where first key is "view name", second key is "category name" and value is array of "operation name"
   * @throws Exception
   */
  protected void assignOperationTypesToRole(String roleName, HashMap<String, HashMap<String, String[]>> operationTypes) throws Exception {

    try {

      wfm.getUMM().assignRoleOperationTrees(username, password, roleName, operationTypes);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns branches for the specified view tree item assigned to the specified role.
   *
   * @param roleName role name.
   * @param viewName view name.
   * @param solutionName solution name.
   * @return {@link BranchTree} array.
   * @throws Exception
   */
  protected BranchTree[] getRoleBranchTypes(String roleName, String viewName, String solutionName) throws Exception {

    try {

      return wfm.getUMM().getRoleBranchTrees(roleName, viewName, solutionName);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Assigns branches to the specified role.
   *
   * @param roleName role name.
   * @param branchTypes Map&lt;String, Map&lt;String, String array&gt;&gt; where first key is "view name", second key is "category name" and value is array of "branch name"
   * @throws Exception
   */
  protected void assignBranchTypesToRole(String roleName, HashMap<String, HashMap<String, String[]>> branchTypes) throws Exception {

    try {

      wfm.getUMM().assignRoleBranchTrees(username, password, roleName, branchTypes);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns view trees assigned to the specified role.
   *
   * @param roleName role name.
   * @return {@link ViewTree} array.
   * @throws Exception
   */
  protected ViewTree[] getRoleViewTrees(String roleName) throws Exception {

    try {

      return wfm.getUMM().getRoleViewTrees(roleName);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Assigns view trees to the specified role.
   *
   * @param roleName role name.
   * @param viewTrees Map&lt;String, String array&gt; where first key is "view name" and value is array of "item name"
   * @throws Exception
   */
  protected void assignViewTreesToRole(String roleName, HashMap<String, String[]> viewTrees) throws Exception {

    try {

      // The map is keyed by view name, with an array of item names as the value.
      wfm.getUMM().assignRoleViewTrees(username, password, roleName, viewTrees);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Gets all roles assigned to the specified team.
   *
   * @param teamName team name.
   * @return {@link RoleInfo} array.
   * @throws Exception
   */
  protected RoleInfo[] getTeamRoles(String teamName) throws Exception {

    try {

      return wfm.getUMM().getTeamRoles(teamName);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Drops a team
   *
   * @param teamName team's name
   * @throws Exception
   */
  protected void deleteTeam(String teamName) throws Exception {

    try {

      wfm.getUMM().dropTeam(username, password, teamName);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Assigns roles to the specified team, the assignment can be empty to remove all previous roles
   * attached to the team.
   * 
   * @param teamName
   * @param roles
   *          List of roles <code>String</code> objects
   * @throws Exception
   */
  protected void assignRolesToTeam(String teamName, List<String> roles) throws Exception {

    try {

      // A null list becomes an empty array, so null and an empty list both clear all of the team's
      // roles.
      wfm.getUMM().assignTeamRoles(username, password, teamName, roles == null ? new String[0] : roles.toArray(new String[0]));

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Drops an XMaps filter
   *
   * @param filterName filter name
   * @param viewName view name
   * @param solutionName solution name
   * @throws Exception
   */
  protected void deleteFilter(String filterName, String viewName, String solutionName) throws Exception {

    try {

      wfm.getUMM().dropInventoryFilter(username, password, filterName, viewName, solutionName);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns all users assigned to the specified XMaps filter.
   *
   * @param filterName filter name.
   * @param viewName view name.
   * @param solutionName solution name.
   * @return {@link UserInfo} array.
   * @throws Exception
   */
  protected UserInfo[] getFilterUsers(String filterName, String viewName, String solutionName) throws Exception {

    try {

      return wfm.getUMM().getInventoryFilterUsers(username, password, filterName, viewName, solutionName);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns mandatory users of the specified XMaps filter.
   *
   * @param filterName filter name.
   * @param viewName view name.
   * @param solutionName solution name.
   * @return {@link UserInfo} array.
   * @throws Exception
   */
  protected UserInfo[] getFilterMandatoryUsers(String filterName, String viewName, String solutionName) throws Exception {

    try {

      // This is the same remote method as in getFilterUsers, with an extra true argument. It is
      // the only difference between the two wrappers.
      return wfm.getUMM().getInventoryFilterUsers(username, password, filterName, viewName, solutionName, true);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Assigns users to the specified XMaps filter.
   *
   * @param filterName filter name.
   * @param viewName view name.
   * @param solutionName solution name.
   * @param userAssignments Map&lt;String, Boolean&gt; where first key is "user name" and value is flag, <code>true</code> means mandatory user, <code>false</code> otherwise
   * @throws Exception
   */
  protected void assignUsersToFilter(String filterName, String viewName, String solutionName, HashMap<String, Boolean> userAssignments) throws Exception {

    try {

      // Each map entry pairs a user name with its mandatory flag, so a user appears at most once
      // per call.
      wfm.getUMM().assignInventoryFilterUsers(username, password, filterName, viewName, solutionName, userAssignments);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Drops an XMaps search
   *
   * @param searchName search name
   * @param viewName view name
   * @param solutionName solution name
   * @throws Exception
   */
  protected void deleteSearch(String searchName, String viewName, String solutionName) throws Exception {

    try {

      wfm.getUMM().dropInventorySearch(username, password, searchName, viewName, solutionName);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Returns all users assigned to the specified XMaps search.
   *
   * @param searchName search name.
   * @param viewName view name.
   * @param solutionName solution name.
   * @return {@link UserInfo} array.
   * @throws Exception
   */
  protected UserInfo[] getSearchUsers(String searchName, String viewName, String solutionName) throws Exception {

    try {

      return wfm.getUMM().getInventorySearchUsers(username, password, searchName, viewName, solutionName);

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Assigns users to the specified XMaps search.
   *
   * @param searchName search name.
   * @param viewName view name.
   * @param solutionName solution name.
   * @param userNames user names list.
   * @throws Exception
   */
  protected void assignUsersToSearch(String searchName, String viewName, String solutionName, List<String> userNames) throws Exception {

    try {

      // A null list is sent as an empty array rather than null.
      wfm.getUMM().assignInventorySearchUsers(username, password, searchName, viewName, solutionName, userNames == null ? new String[0] : userNames.toArray(new String[0]));

    } catch (RemoteException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1651", "Unexpected issues found: {0}"), e.getMessage()), e);
    } catch (WFConnectivityException e) {
      throw new Exception(MsgHandler.getString("1650", "Database connectivity issues found"), e);
    } catch (WFDBException e) {
      throw new Exception(MessageFormat.format(MsgHandler.getString("1649", "Unexpected SQL issues found: {0}"), e.getMessage()), e);
    } catch (Exception e) {
      e.printStackTrace();
      throw e;
    }
  }
}
