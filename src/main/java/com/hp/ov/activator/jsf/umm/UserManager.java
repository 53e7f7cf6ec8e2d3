/*
 * Backs a JSF form that creates, modifies or copies a user account, holding the form fields across
 * requests in a view-scoped bean. One of setCreateUser, setModifyUser or setCopyUser chooses the
 * mode and refills the fields, either with defaults or from an existing user fetched through
 * UserService; the page then edits them through the getters and setters. save checks the password
 * fields and calls the UserService method matching the mode, turning any failure into a global
 * error FacesMessage and the "error" operation result. The team list offered to the page depends
 * on the session's team and super-user flags.
 */
package com.hp.ov.activator.jsf.umm;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.Team;
import com.hp.ov.activator.mwfm.engine.module.umm.beans.UserInfo;
import com.hp.ov.activator.util.EncryptDecrypt;
import com.hp.ov.activator.util.EncryptDecryptException;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

@ManagedBean
@ViewScoped
public class UserManager implements Serializable
{
    private static final long serialVersionUID = -6097110594458703543L;

    /**
     * The mode picks the title, whether the username is editable, whether team fields show, and
     * which UserService call save makes.
     */
    private static final int CREATE_USER_MODE = 0;
    private static final int UPDATE_USER_MODE = 1;
    private static final int COPY_USER_MODE = 2;

    /**
     * Built in the constructor, so the bean must be created during a request with an existing
     * session.
     */
    private final UserService service;

    private int mode;
    private List<String> teams;
    /**
     * Set only in copy mode, where it names the account being copied; null otherwise.
     */
    private String originalUsername;
    private String username;
    private String password;
    private String passwordConfirm;
    private String realName;
    private String company;
    private String description;
    private boolean firstTimeLogin;
    private boolean passwordNeverExpire;
    private String team;
    private boolean teamAdministrator;
    /**
     * Null while no operation has failed; save sets it to "error" after a failure.
     */
    private String userOperationResult;

    private boolean debug = false;

    public UserManager()
    {
        service = new UserService();

        userOperationResult = null;

        // Starts in create mode so a freshly built bean shows an empty create form.
        setCreateUser(null);
    }


    /**
     * Returns null rather than an empty list when teams are disabled, when a non-super user has no
     * team, or when a lookup throws; the exception is printed and swallowed so the form still
     * renders. A super user gets every team name, any other user a single-entry list with their
     * own team's name.
     */
    private List<String> getExistingTeams()
    {
        List<String> result = null;

        try
        {
            Team[] teams = null;

            if (service.isTeamEnabled())
            {
                if (service.isSuperUser())
                {
                    teams = service.getTeams();
                }
                else
                {
                    Team team = service.getUserTeam();

                    if (team != null)
                    {
                        teams = new Team[] { team };
                    }
                }

                if (teams != null)
                {
                    result = new ArrayList<String>(teams.length);

                    for (Team team : teams)
                    {
                        result.add(team.getName());
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The argument is not read; the setter only lets a page trigger the reset, which clears all
     * fields and restores the create defaults, with first-time login on.
     */
    public void setCreateUser(String ignore)
    {
        mode = CREATE_USER_MODE;
        originalUsername = null;
        username = null;
        password = null;
        passwordConfirm = null;
        realName = null;
        company = null;
        description = null;
        firstTimeLogin = true;
        passwordNeverExpire = false;
        teamAdministrator = false;

        teams = getExistingTeams();
        // Defaults to the first offered team, or null when there is none to offer.
        team = (teams == null || teams.isEmpty())
                ? null
                : teams.get(0);

    }

    public void setModifyUser(String user)
    {
        try
        {
            // The lookup runs before any field is touched, so if getUser throws, the catch below
            // leaves the mode and all fields as they were.
            UserInfo userInfo = service.getUser(user);

            mode = UPDATE_USER_MODE;
            originalUsername = null;
            // Keeps the given name because in update mode it identifies the account and cannot be
            // edited.
            username = user;
            // Password fields start empty; save treats two empty fields in this mode as keeping
            // the stored password.
            password = null;
            passwordConfirm = null;
            realName = userInfo.getRealname();
            company = userInfo.getCompanyname();
            description = userInfo.getDescription();
            firstTimeLogin = userInfo.getFirstTimeLogin();
            passwordNeverExpire = userInfo.getNeverexpire();
            teamAdministrator = service.isUserTeamAdministrator(user);

            teams = getExistingTeams();
            team = service.getUserTeam(user);

            // A user with no team, or with teams disabled, falls back to the first team in the
            // list, as in create mode.
            if (team == null)
            {
                team = (teams == null || teams.isEmpty())
                        ? null
                        : teams.get(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setCopyUser(String originalUser)
    {
        try
        {
            UserInfo userInfo = service.getUser(originalUser);

            mode = COPY_USER_MODE;
            // The copy source is remembered separately since username is cleared for the new
            // account's name.
            originalUsername = originalUser;
            username = null;
            password = null;
            passwordConfirm = null;
            realName = userInfo.getRealname();
            company = userInfo.getCompanyname();
            description = userInfo.getDescription();
            firstTimeLogin = userInfo.getFirstTimeLogin();
            passwordNeverExpire = userInfo.getNeverexpire();
            // Team values are loaded from the source, though getIsTeamAllowed hides the team
            // fields in this mode and save does not pass them to copyUser.
            teamAdministrator = service.isUserTeamAdministrator(originalUser);

            teams = getExistingTeams();
            team = service.getUserTeam(originalUser);

            if (team == null)
            {
                team = (teams == null || teams.isEmpty())
                        ? null
                        : teams.get(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Decryption failures propagate as EncryptDecryptException, which save catches like any other
     * error.
     */
    private String decode(String encryptedPassword) throws EncryptDecryptException
    {
        String decryptedPassword = EncryptDecrypt.decrypt(encryptedPassword);

        return decryptedPassword;
    }

    public String getTitle()
    {
        String title;

        switch (mode)
        {
            case CREATE_USER_MODE:
                title = MsgHandler.getString("1771", "Create User");
                break;

            case UPDATE_USER_MODE:
                title = MsgHandler.getString("1772", "Modify User");
                break;

            case COPY_USER_MODE:
                title = MsgHandler.getString("1773", "Copy user");
                break;

            default:
                // Reached only if mode holds a number other than the three constants.
                title = MsgHandler.getString("1721", "Unexpected operation");
        }

        return title;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public boolean getIsUserNameReadOnly()
    {
        // Only update mode locks the name, since there it selects the stored account rather than
        // naming a new one.
        return mode == UPDATE_USER_MODE;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getPasswordConfirm()
    {
        return passwordConfirm;
    }

    public void setPasswordConfirm(String passwordConfirm)
    {
        this.passwordConfirm = passwordConfirm;
    }

    public String getRealName()
    {
        return realName;
    }

    public void setRealName(String realName)
    {
        this.realName = realName;
    }

    public String getCompany()
    {
        return company;
    }

    public void setCompany(String company)
    {
        this.company = company;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean getFirstTimeLogin()
    {
        return firstTimeLogin;
    }

    public void setFirstTimeLogin(boolean firstTimeLogin)
    {
        this.firstTimeLogin = firstTimeLogin;
    }

    public boolean getPasswordNeverExpire()
    {
        return passwordNeverExpire;
    }

    public void setPasswordNeverExpire(boolean passwordNeverExpire)
    {
        this.passwordNeverExpire = passwordNeverExpire;
    }

    public String getTeam()
    {
        return team;
    }

    public void setTeam(String team)
    {
        this.team = team;
    }

    public boolean getTeamAdministrator()
    {
        return teamAdministrator;
    }

    public void setTeamAdministrator(boolean allowed)
    {
        teamAdministrator = allowed;
    }

    public List<String> getTeams()
    {
        return teams;
    }

    public boolean getIsTeamAllowed()
    {
        // Team fields are hidden when teams are disabled and in copy mode, because copyUser takes
        // no team or team-administrator arguments.
        return service.isTeamEnabled() && mode != COPY_USER_MODE;
    }

    public String getUserOperationResult()
    {
        return userOperationResult;
    }

    public void setUserOperationResult(String result)
    {
        userOperationResult = result;
    }

    public void save()
    {
        // Cleared first so a result from an earlier failed save does not survive a successful one.
        userOperationResult = null;

        if (debug)
        {
            System.out.println("Save user (" + mode + ")");
            System.out.println("  username:    " + username);
            // Passwords are masked in debug output, showing only whether each field is set.
            System.out.println("  password 1:  " + (password == null ? null : "********"));
            System.out.println("  password 2:  " + (passwordConfirm == null ? null : "********"));
            System.out.println("  realname:    " + realName);
            System.out.println("  company:     " + company);
            System.out.println("  team:        " + team);
            System.out.println("  team admin:  " + teamAdministrator);
            System.out.println("  description: " + description);
            System.out.println("  ftl:         " + firstTimeLogin);
            System.out.println("  pne:         " + passwordNeverExpire);
        }

        try
        {
            String userPassword = password;
            String userPasswordConfirm = passwordConfirm;

            if (mode == UPDATE_USER_MODE
                    && (userPassword == null || userPassword.isEmpty())
                    && (userPasswordConfirm == null || userPasswordConfirm.isEmpty()))
            {
                // Keep the current password when no new one is entered
                UserInfo userInfo = service.getUser(username);
                // A missing user leaves the password null, which the required-password check below
                // then rejects.
                userPassword = (userInfo == null) ? null : decode(userInfo.getPassword());
                userPasswordConfirm = userPassword;
            }

            // Trimming means an all-blank password such as three spaces is refused, even in update
            // mode, where only truly empty fields keep the stored one.
            if (userPassword == null || userPassword.trim().isEmpty())
            {
                throw new Exception(MsgHandler.getString("1774", "A password is required"));
            }

            // The comparison is exact and case-sensitive; a null confirmation against a set
            // password counts as a mismatch.
            if (!userPassword.equals(userPasswordConfirm))
            {
                throw new Exception(MsgHandler.getString("1775", "Passwords do not match"));
            }

            switch (mode)
            {
                case CREATE_USER_MODE:
                    service.createUser(username, userPassword, description, realName, company, firstTimeLogin, passwordNeverExpire, team, teamAdministrator);
                    break;

                case UPDATE_USER_MODE:
                    // The account's current roles are read and passed back so the update leaves
                    // them as they are.
                    String[] userRoles = service.getUserRoles(username);
                    service.updateUser(username, userPassword, description, realName, company, firstTimeLogin, passwordNeverExpire, team, teamAdministrator, userRoles);
                    break;

                case COPY_USER_MODE:
                    service.copyUser(originalUsername, username, userPassword, description, realName, company, firstTimeLogin, passwordNeverExpire);
                    break;

                default:
                    // The message reaches the user through the catch below like any other failure.
                    throw new Exception(MessageFormat.format(MsgHandler.getString("1722", "Invalid mode {0}"), mode));
            }
        }
        catch (Exception e)
        {
            // A null client id makes this a global message not tied to one field; the summary is
            // the fixed error text and the detail is the exception's own message, such as the
            // password-mismatch text.
            FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504", "Error"), e.getMessage());

            FacesContext facesContext = FacesContext.getCurrentInstance();

            facesContext.addMessage(null, facesMessage);

            userOperationResult = "error";
        }
    }

}
