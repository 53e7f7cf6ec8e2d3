package com.hp.ov.activator.mwfm.servlet.filters;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFAuthenticator;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.servlet.Constants;
import com.hp.ov.activator.mwfm.servlet.LoginServlet;
import com.hp.ov.activator.util.EncryptDecryptCore;
import com.hp.ov.activator.util.EncryptDecryptException;
import com.hp.ov.activator.util.SystemUserInfoBean;
import com.hp.sw.bto.ast.security.context.SecurityContext;
import com.hp.sw.bto.ast.security.context.SecurityContextData;
import com.hp.sw.bto.ast.security.context.SecurityContextFactoryUtils;
import com.hp.sw.bto.ast.security.lwsso.LWSSOUtils;
import com.hp.sw.bto.ast.security.lwsso.conf.LWSSOConfigurationManager;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.rmi.Naming;
import java.security.Principal;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.naming.InitialContext;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

/**
 * When this filter is in place, each incoming request must be validated by having an active WFManager in the incoming session. If not, the request is redirected to the login page.
 * 
 * The filter will not validate requests contained within the exclude list.  The filter accepts both incoming names and extensions.
 * 
 * When LWSSO is enabled, the user is taken from the LWSSO security context; requests authenticated with SPNEGO use the container principal.
 * Otherwise the regular user / password login is performed.
 */
public class HPSAFilter implements Filter, Constants {
	
	private static final String UTF8 = "UTF-8";

	private static final String DATABASE_NAME_UI = "java:/hpsa/jdbc/uiDB";

	private static final String USER_ERROR = "user";
	private static final String SSOUSER_ERROR = "ssoUser";
	private static final String MWFM_ERROR = "mwfm";

	private enum SSOType {
		SPNEGO, LWSSO, NONE;
	}

	private HashSet<String> excludeExtensionSet;
	private HashSet<String> excludeUrlSet;

	// Filter configuration parameter Strings
	private static final String FILTER_CONFIG_EXCLUDE_URLS = "exclude_urls";
	private static final String FILTER_CONFIG_EXCLUDE_EXTENSIONS = "exclude_extensions";
	private static final String FILTER_CONFIG_DEBUG = "debug";

	private static final String ERROR_NO_SSO_USER_IN_CXT = "noSSOUserFoundInContext";

	private static boolean debug = false;

	@Override
	public void destroy() {
	}

	/**
	 * Routes the request to SSO or non-SSO handling, depending on the authentication type and whether LWSSO is enabled.
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) 
		throws IOException, ServletException {

		if ((request instanceof HttpServletRequest)
				&& (response instanceof HttpServletResponse)) {

			// The request encoding must be set before any parameter is read, here or downstream,
			// or it has no effect.
			HttpServletRequest httpReq = (HttpServletRequest) request;
			HttpServletResponse httpResp = (HttpServletResponse) response;
			
			// Request and response are handled as UTF-8
			httpReq.setCharacterEncoding(UTF8);
			httpResp.setContentType("text/html; charset=" + UTF8);
			httpResp.setCharacterEncoding(UTF8);
	
			// Initialize the SSO type as 'NONE'; will update with appropriate type if applicable.
			SSOType ssoType = SSOType.NONE;
	
			// SPNEGO is tested first, so a container SPNEGO login takes precedence even when LWSSO
			// is enabled.
			if ("SPNEGO".equals(httpReq.getAuthType())) {
	
				ssoType = SSOType.SPNEGO;
	
			} else if (LWSSOUtils.isEnabled()) {
	
				ssoType = SSOType.LWSSO;
			}
	
			switch (ssoType) {
	
			default:
				handleSSORequest(httpReq, httpResp, chain, ssoType);
				break;
	
			case NONE:
				handleNonSSORequest(httpReq, httpResp, chain);
				break;
			}
		} // END i/f HttpServletRequest and HttpServletResponse
	}

	private void handleSSORequest(HttpServletRequest httpReq, HttpServletResponse httpResp, FilterChain chain,
			SSOType ssoType) throws IOException, ServletException {

		WFManager wfm = null;
		String ssoUser = null;

		switch (ssoType) {

		case SPNEGO:

			Principal jbossPrincipal = httpReq.getUserPrincipal();

			// Without a container principal the request falls back to the user / password flow.
			if (jbossPrincipal == null) {
				commonLoginProcess(httpReq, httpResp, chain);
				return;
			}

			ssoUser = jbossPrincipal.getName();

			break;

		case LWSSO:
			SecurityContext sc = LWSSOUtils.getSecurityContext(httpReq);
			if (sc == null) {
				commonLoginProcess(httpReq, httpResp, chain);
				return;
			} else {
				SecurityContextData securityContextData = sc.getSecurityContextData();
				if (securityContextData == null)
				{
					httpResp.sendRedirect(LoginServlet.errorURL + "?errorType=" + ERROR_NO_SSO_USER_IN_CXT);
					return;
				}
				else
					ssoUser = securityContextData.getUserName();
			}
			break;

		// Only NONE can reach this, and doFilter never passes it here.
		default: // Error condition
			return;
		}

		WFManager mWfm = null;
		String requestURL = httpReq.getRequestURI();
		String targetURL = requestURL;

		printDebug("The requestion URL is '" + targetURL + "'");

		HttpSession session = httpReq.getSession(false);

		if (session != null) {
			String sessionSSOUserName = (String) session
					.getAttribute("sso_user");

			printDebug("User name in session: '" + sessionSSOUserName + "'");

			if (sessionSSOUserName != null) {

				printDebug("SSO user name: '" + ssoUser + "'");

				// A session bound to a different SSO user is dropped and a fresh SSO login follows
				// below.
				if (ssoUser.equals(sessionSSOUserName)) {
					// check if this is a login request

					if (isLoginRequest(requestURL)) { // forward to success url
														// root page

						printDebug("Login request: '" + requestURL + "'");

						// A matching session on a login URL skips the login page.
						httpResp.sendRedirect(LoginServlet.successURL);

						return;

					} else {

						printDebug("Not a login request - do filter");

						chain.doFilter(httpReq, httpResp);
						return;
					}

				} else {

					// old user name in session No longer valid

					session.invalidate();
					// The invalidated session must not be used again; loginSSO creates a new one.
					session = null;
				}
			}
		}

		// check if this URL represents part of the no filter list (permissions)
		// if so just return and continue
		if (excludeUrlSet.contains(targetURL)) {
			printDebug("Target URL was found in exclude URL set - returning");

			chain.doFilter(httpReq, httpResp);
			return;
		}

		// check if this URL represents a file type that should be excluded (js,
		// css, etc)
		// if so just return and continue
		if (targetURL.indexOf(".") != -1) {

			// Both sides are lowercase, so "/a/b.JS" matches a configured "js".
			String ext = baseUrlExtension(targetURL).toLowerCase();

			if (excludeExtensionSet.contains(ext)) {

				printDebug("Request found in fileExtensionList: '" + ext + "'");

				chain.doFilter(httpReq, httpResp);
				return;
			}
		}

		// Reached only when no session holds this SSO user and the URL is not excluded. After
		// login the browser is sent back to the request URI, where the session check above then
		// passes. Only the path is used, so the query string is not carried over.
		printDebug("Perform an SSO login with SSO user name: '" + ssoUser + "'");

		try {

			loginSSO(httpReq, ssoUser);

			httpResp.sendRedirect(targetURL);

			return;

		} catch (ServletException e) {

			// mwfm not responding properly
			String sForward = LoginServlet.loginPage;

			System.err.println(MessageFormat.format(MsgHandler.getString("1405", "IllegalStateException encountered: {0}"), e.getMessage()));

			System.err.println(MessageFormat.format(MsgHandler.getString("1406", "Forwarding to login page: {0}"), sForward));

			// Every SSO login failure leads to the login page; the error type in the exception
			// message is only logged.
			httpResp.sendRedirect(sForward);
			return;

		}
	}

	private void commonLoginProcess(HttpServletRequest httpReq, HttpServletResponse httpResp, FilterChain chain)
			throws IOException, ServletException {

		String userParam = null;
		String passwordParam = null;
		String encryptedPasswordParam = null;
		String redirect = null;

		printDebug("Entering commonLoginProcess()");

		HttpSession session = httpReq.getSession(false);

		String requestURL = httpReq.getRequestURI();
		String tempURL = requestURL;
		boolean args = true;
		Enumeration paramNames = httpReq.getParameterNames();

		// Parameters hpsa_user, hpsa_password, hpsa_encrypted_password and redirect are consumed;
		// all others are appended, unencoded and first value only, to rebuild the target URL.
		// Example: "/x.jsp" with a=1 and b=2 gives "/x.jsp?a=1&b=2".
		while (paramNames.hasMoreElements()) {

			String name = (String) paramNames.nextElement();
			String value = httpReq.getParameter(name);

			if (name.equals("hpsa_user")) {

				userParam = value;

			} else if (name.equals("hpsa_password")) {

				passwordParam = value;

			} else if (name.equals("hpsa_encrypted_password")) {
				
				encryptedPasswordParam = value;
				
			} else if (name.equals("redirect")) { // this is a special
													// parameter holding the
													// URL to go to after login

				redirect = value;

			} else {
				if (args) {
					tempURL = tempURL + "?" + name + "=" + value;
					args = false;
				} else
					tempURL = tempURL + "&" + name + "=" + value;
			}
		}

		printDebug("XXUsername/password/encryptedPassword: '" + userParam + "'/'" + "********" + "'/'" + "********" + "'");

		printDebug("Target URL: '" + requestURL + "'");

		printDebug("Full URL: '" + tempURL + "'");

		printDebug("redirect: '" + redirect + "'");

		if (userParam != null) {
			
			// An encrypted password takes precedence over a plain one. If it cannot be decrypted,
			// the empty password makes the login fail with an error page.
			if (encryptedPasswordParam != null) {
				// encrypted password scenario
				try {
					passwordParam = EncryptDecryptCore.urlDecrypt(encryptedPasswordParam);
				} catch (EncryptDecryptException e) {
					printDebug("Encrypted password could not be decrypted: " + e.getMessage());
					passwordParam = ""; // leaving password blank will cause an error to display
				}
			} else {
				// non encrypted password scenario
				if (passwordParam == null) {
					passwordParam = ""; // leaving password blank will cause an error to display
				}
			}
			
			printDebug("HTTP Get username / password : " + userParam + " / " + "********");
		} 
		else {
			// the request is being processed by the LoginServlet - in this case the given user / password are in the parameters
			if (isLoginRequest(requestURL) && (httpReq.getParameter("user") != null)
					&& (httpReq.getParameter("password") != null)) {
				userParam = httpReq.getParameter("user");
				passwordParam = httpReq.getParameter("password");
				printDebug("Servlet request param user / password: " + userParam + " / " + "********");
			}
		}

		if (userParam != null) { // username and password found - login with it
			
			printDebug("Request contains user name / password: " + userParam + " / " + "********");

			// the redirect going back to a login servlet will not work..., default away
			if (((redirect == null) || redirect.equals("")) && (!isLoginRequest(requestURL))) {
				redirect = tempURL;
				printDebug("redirect2: '" + redirect + "'");
			}

			// Everything below handles only requests that carry no credentials.
			handleLogin(httpReq, httpResp, redirect, userParam, passwordParam, LWSSOUtils.isEnabled());
			
			return;
		}

		// check if this URL represents part of the no filter list (permissions)
		// if so just return and continue
		if (excludeUrlSet.contains(requestURL)) {
			printDebug("Target URL was found in exclude URL set - returning");

			chain.doFilter(httpReq, httpResp);

			return;
		}

		if (session != null)
			printDebug("session not null");
		else
			printDebug("session is NULL");

		// if session exists just return
		try {
			// Reading an attribute of a session invalidated elsewhere throws
			// IllegalStateException; the catch below then lets the request go on as if there were
			// no session.
			if (session != null) {
				Boolean firsttime = (Boolean) httpReq.getSession(false).getAttribute("firsttimelogin");

				// If this is first time logging in, redirect to change default
				// password
				if ((firsttime != null) && (firsttime)) {
					// The password page itself is not redirected, or the first-time user would
					// loop. Stylesheets, .png files and URLs ending in ".js" or ".js.jsf" also
					// pass so that page can render. The ".js" test is a whole-string regex, while
					// ".css" and ".png" match anywhere.
					if (httpReq.getRequestURL().indexOf("/activator/jsf/umm/password.jsf") < 0) {
						String reqUrl = httpReq.getRequestURL().toString();
						if ((reqUrl.indexOf(".css") < 0) && !reqUrl.matches(".*\\.js(\\.jsf)?") && (reqUrl.indexOf(".png") < 0)) {
							httpResp.sendRedirect("/activator/jsf/umm/password.jsf");
							return;
						}
					}
				}
			}

			if (session != null) {

				// mwfm_session marks a logged-in session; a session without it is invalidated and
				// treated as absent.
				if (session.getAttribute("mwfm_session") != null) {

					printDebug("Found session");

					chain.doFilter(httpReq, httpResp);

					return;
				} else {
					printDebug("Invalidating session");
					session.invalidate();
				}
			}
		} catch (IllegalStateException e) {
		}

		// check if this URL represents a file type that should be excluded (js,
		// css, etc)
		// if so just return and continue
		if (requestURL.indexOf(".") != -1) {

			// Excluded file types are served without a session, but only after the session checks
			// above.
			String ext = baseUrlExtension(requestURL).toLowerCase();

			if (excludeExtensionSet.contains(ext)) {

				printDebug("Request found in fileExtensionList: '" + ext + "'");

				chain.doFilter(httpReq, httpResp);

				return;
			}
		}

		HashMap map = new HashMap();

		paramNames = httpReq.getParameterNames();
		while (paramNames.hasMoreElements()) {

			String name = (String) paramNames.nextElement();
			String value = httpReq.getParameter(name);

			printDebug("Parameter name / value: " + name + " / " + value);

			map.put(name, value);
		}

		if (map.size() > 0) {
			printDebug("Number of URL parameters: " + map.size());
		}

		// The original URL is passed to the login page so it can return there. Example:
		// "/x.jsp?a=1" becomes "redirect=%2Fx.jsp%3Fa%3D1".
		String forwardURL = LoginServlet.loginPage + "?redirect=" + URLEncoder.encode(tempURL, UTF8);

		// JSF requests go through the external context to the plain login page, without the
		// redirect parameter.
		if (requestURL.contains(".jsf")) {
			printDebug("Forwarding to login page: '" + LoginServlet.loginPage + "'");
			// A FacesContext built here is bound to the current thread; it must be released and
			// unbound in the finally block so it does not outlive this request. One that already
			// existed belongs to its creator and is left alone.
			boolean createdHere = (FacesContext.getCurrentInstance() == null);
			FacesContext facesContext = getFacesContext(httpReq, httpResp);
			try {
				facesContext.getExternalContext().redirect(LoginServlet.loginPage);
			} finally {
				if (createdHere) {
					facesContext.release();
					FacesContextWrapper.setCurrentInstance(null);
				}
			}
		} else {
			printDebug("Forwarding to login page: '" + forwardURL + "'");
			httpResp.sendRedirect(forwardURL);
		}

	}

	/**
	 * Builds a FacesContext for requests outside the Faces lifecycle and makes it current.
	 * request.getSession() creates a session if there is none. A caller that receives a newly
	 * built context must release it and clear the current instance.
	 */
	public static FacesContext getFacesContext(HttpServletRequest request, HttpServletResponse response) {
		// Try to Obtain FacesContext
		FacesContext facesContext = FacesContext.getCurrentInstance();
		if (facesContext == null) {
			// There is no FacesContext so we are not running in JSF. We will
			// have to fake it.
			FacesContextFactory contextFactory = (FacesContextFactory) FactoryFinder
					.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
			LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder
					.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
			Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);

			facesContext = contextFactory.getFacesContext(request.getSession().getServletContext(), // ServletContext
					request, // ServletRequest
					response, // ServletResponse
					lifecycle); // Lifecycle

			facesContext.setViewRoot(facesContext.getApplication().getViewHandler()
					.createView(facesContext, ""));

			FacesContextWrapper.setCurrentInstance(facesContext);
		}

		return facesContext;
	}

	// Gives access to the protected FacesContext.setCurrentInstance
	private static abstract class FacesContextWrapper extends FacesContext {
		protected static void setCurrentInstance(FacesContext facesContext) {
			FacesContext.setCurrentInstance(facesContext);
		}
	}

	private void handleNonSSORequest(HttpServletRequest httpReq, HttpServletResponse httpResp, FilterChain chain)
			throws IOException, ServletException {

		commonLoginProcess(httpReq, httpResp, chain);

	}

	private void handleLogin(HttpServletRequest httpReq, HttpServletResponse httpResp, String redirect, String userParam,
			String passwordParam, boolean isLWSSOEnabled) throws IOException {

		try {
			// login returns false only after it has already sent a redirect, so nothing more is
			// written here.
			if (login(httpReq, httpResp, userParam, passwordParam, isLWSSOEnabled)) {
				printDebug("handleLogin :: login successful");
				String targetURL = "";
				// Check if this is first time logging in
				Boolean firsttime = (Boolean) httpReq.getSession(false).getAttribute("firsttimelogin");

				if ((firsttime != null) && (firsttime)) {
					targetURL = "/activator/jsf/umm/password.jsf";
					printDebug("handleLogin :: first time login URL: '" + targetURL + "'");
				}
				else {
					// If we have redirect links at this point..., send them
					if ((redirect != null) && (!redirect.equals("")) && isLocalRedirect(httpReq, redirect)) {
						targetURL = redirect;
						printDebug("handleLogin :: redirect URL: '" + targetURL + "'");
					} else {
						targetURL = LoginServlet.successURL;
						printDebug("handleLogin :: forwarding to: '" + targetURL + "'");
					}
				}

				httpResp.sendRedirect(targetURL);
			}
		} catch (ServletException e) {

			printDebug("handleLogin :: login not successful");

			// The error type is the exception message: "user", "ssoUser" or "mwfm".
			String errorType = "";

			errorType = e.getMessage();

			printDebug("handleLogin :: errorType: '" + errorType + "'");
			printDebug("handleLogin :: redirect: '" + redirect + "'");
			printDebug("handleLogin :: redirect (decoded): '" + redirect + "'");

			if ((redirect != null) && (!redirect.equals(""))) {
				String redirectURL = LoginServlet.errorURL + "?errorType=" + errorType + "&redirect="
						+ URLEncoder.encode(redirect, UTF8);
				printDebug("handleLogin: sendRedirect1 '" + redirectURL + "'");
				httpResp.sendRedirect(redirectURL);
			} else {
				String redirectURL = LoginServlet.errorURL + "?errorType=" + errorType;
				printDebug("handleLogin: sendRedirect1 '" + redirectURL + "'");
				httpResp.sendRedirect(redirectURL);
			}
		}

	}

	/**
	 * Logs in and sets up the session.
	 * 
	 * @param httpReq
	 *            The <CODE>HttpServletRequest</CODE> that carries the
	 *            authentication information.
	 * @param httpResp
	 *            The <CODE>HttpServletResponse</CODE> to receive the request
	 *            status.
	 * @param userName
	 *            The user name to use.
	 * @param pwd
	 *            The password to use.
	 * @param isLWSSOEnabled
	 *            <CODE>true</CODE> if LightWeight Single-Sign-On is enabled,
	 *            <CODE>false</CODE> otherwise.
	 * 
	 * @return <CODE>true</CODE> if the login was successful, <CODE>false</CODE>
	 *         otherwise. If any other Servlet failure occurred, a
	 *         <CODE>ServletException</CODE> will be thrown.
	 * 
	 */
	private boolean login(HttpServletRequest httpReq, HttpServletResponse httpResp, String userName, String pwd,
			boolean isLWSSOEnabled) throws IOException, ServletException {
		// The session is created before authentication; a ServletException invalidates it so a
		// failed attempt leaves no logged-in session.
		HttpSession session = httpReq.getSession(true);

		if (session != null)
			printDebug("login session not null");
		else
			printDebug("login session is NULL");

		try {

			WFManager wfm = getWfm(userName, pwd, isLWSSOEnabled);

			printDebug("After mwfm call");

			session.setAttribute("mwfm_session", wfm);

			session.setAttribute("sso_session", new Boolean(false));

			// Set the user name in session

			session.setAttribute("user", userName);
			session.setAttribute("password", pwd);

			// Load the configuration into the session
			LoginServlet.populateConfigInSession(httpReq);

			if (isLWSSOEnabled) {
				// sso_user lets later LWSSO requests match this session in handleSSORequest.
				session.setAttribute("sso_user", userName);

				SecurityContext securityContext = SecurityContextFactoryUtils.getSecurityContextFactory()
						.createSecurityContext(userName);
				LWSSOUtils.enableSSO(httpReq, httpResp, securityContext);
			}

		} catch (ServletException e) {
			// The error type is carried by the exception to the caller
			if (session != null)
				session.invalidate();
			throw e;
		} catch (IllegalStateException e) {
			// mwfm not responding properly
			String sForward = LoginServlet.loginPage;

			printDebug("IllegalStateException encountered: " + e.getMessage());

			printDebug("Forwarding to login page: '" + sForward + "'");

			System.err.println(MessageFormat.format(MsgHandler.getString("1405", "IllegalStateException encountered: {0}"), e.getMessage()));

			System.err.println(MessageFormat.format(MsgHandler.getString("1406", "Forwarding to login page: {0}"), sForward));

			httpResp.sendRedirect(sForward);
			
			return false;
		}
		printDebug("login returns true");
		return true;
	}

	/**
	 * Performs an automatic login in case of SSO.
	 * 
	 * @param httpReq
	 *            The <CODE>HttpServletRequest</CODE> that carries the SSO user
	 *            name.
	 * @param userName
	 *            The SSO user name.
	 * 
	 */
	private void loginSSO(HttpServletRequest httpReq, String userName) throws IOException, ServletException {

		// The manager is obtained first, so a failed lookup creates no session.
		WFManager wfm = getWfm(userName);

		HttpSession session = httpReq.getSession(true);

		session.setAttribute("mwfm_session", wfm);

		session.setAttribute("sso_user", userName);

		session.setAttribute("sso_session", new Boolean(true));

		// Set the user name in session

		session.setAttribute("user", userName);

		// Load the configuration into the session
		LoginServlet.populateConfigInSession(httpReq);
	}

	public void init(FilterConfig config) throws ServletException {

		excludeExtensionSet = new HashSet<String>();
		excludeUrlSet = new HashSet<String>();

		try {

			String param;
			String value;

			String[] values;

			Enumeration paramNames = config.getInitParameterNames();

			while (paramNames.hasMoreElements()) {

				param = (String) paramNames.nextElement();
				value = config.getInitParameter(param);

				if (param.equals(FILTER_CONFIG_EXCLUDE_URLS)) {

					// Values are comma separated and trimmed; extensions are lowercased and given
					// without the dot. Example: "js, CSS" gives {"js", "css"}.
					values = value.split(",");

					for (String s : values) {
						excludeUrlSet.add(s.trim());
					}

				} else if (param.equals(FILTER_CONFIG_EXCLUDE_EXTENSIONS)) {

					values = value.split(",");

					for (String s : values) {
						excludeExtensionSet.add(s.trim().toLowerCase());
					}
				} else if (param.equals(FILTER_CONFIG_DEBUG)) {

					// debug is static, so the last filter instance initialised sets it for all.
					debug = value.trim().equalsIgnoreCase("true");
				}
			}

		} catch (Exception e) {
			// Any parse error stops the filter from starting; only the message is kept.
			throw new ServletException(e.getMessage());
		}

		printDebug("Exclude URLs: " + excludeUrlSet.toString());

		printDebug("Exclude extensions: " + excludeExtensionSet.toString());

		if (LWSSOUtils.isEnabled()) {

			System.out.println(MsgHandler.getString("1407", "[HPSAFilter] LWSSO enabled"));
			// With LWSSO enabled, at least one logout URL is required or the filter does not
			// start.
			if (LWSSOConfigurationManager.getInstance().getConfiguration().getLogoutURLs().size() == 0) {
				throw new ServletException(MsgHandler.getString("1408", "HPSAFilter: No Logout URLs configured in LWSSO configuration."));
			}

		} else
			System.out.println(MsgHandler.getString("1409", "[HPSAFilter] LWSSO not enabled"));

	}

	/**
	 * Returns a WFManager for an SSO user, logging in with the system user stored in the UI database.
	 * 
	 * @param ssoUser
	 *            The sso user name.
	 * 
	 * @return A <CODE>WFManager</CODE> representing a valid login.
	 * 
	 * @exception ServletException
	 *                Thrown if any error occurs during login. The exception
	 *                message will contain a valid error type.
	 */
	private synchronized WFManager getWfm(String ssoUser) throws ServletException {

		// Synchronized on the filter, so SSO logins run one at a time. The system user from the UI
		// database logs in on behalf of ssoUser. A missing data source, missing system user or
		// null manager gives "user"; any other exception gives "ssoUser".
		boolean errThrown = false;

		Connection dbConnection = null;
		WFManager wfm = null;

		try {
			InitialContext initialContext = new InitialContext();

			DataSource ds = (DataSource) initialContext.lookup(DATABASE_NAME_UI);

			if (ds != null) {
				dbConnection = ds.getConnection();

				SystemUserInfoBean systemUserInfoBean = SystemUserInfoBean.getSystemUserInfo(dbConnection);

				if (systemUserInfoBean != null) {

					WFAuthenticator wfa = (WFAuthenticator) Naming.lookup(LoginServlet.mwfmURL);

					wfm = wfa.login(systemUserInfoBean.getUserName(), systemUserInfoBean.getPassword(), ssoUser);

					if (wfm == null)
						errThrown = true;

				} else
					errThrown = true;

			} else {
				printDebug(MsgHandler.getString("1410", "HPSAFilter: Unable to obtain UI data source"));
				errThrown = true;
			}

			if (errThrown) {
				throw new ServletException(USER_ERROR);
			} else {
				return wfm;
			}

		} catch (ServletException e) {

			throw (e);

		} catch (Exception e) {

			printDebug(MessageFormat.format(MsgHandler.getString("1411", "Exception thrown while attempting a validation of SSO User: {0} : {1}"), ssoUser,
					e.getMessage()));

			throw new ServletException(SSOUSER_ERROR);

		} finally {

			if (dbConnection != null) {
				try {
					// Close failures are ignored so they cannot hide the login result.
					dbConnection.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns a WFManager for a user.
	 * 
	 * @param id
	 *            The user name.
	 * @param pwd
	 *            The password.
	 * @param isSSO
	 *            <CODE>true</CODE> if a failed login is reported as an SSO user error.
	 * 
	 * @return A <CODE>WFManager</CODE> representing a valid login.
	 * 
	 * @exception ServletException
	 *                Thrown if any error occurs during login. The exception
	 *                message will contain a valid error type.
	 */
	private synchronized WFManager getWfm(String id, String pwd, boolean isSSO) throws ServletException {

		boolean errThrown = false;

		WFAuthenticator wfa;
		WFManager wfm = null;

		try {
			wfa = (WFAuthenticator) Naming.lookup(LoginServlet.mwfmURL);

			wfm = wfa.login(id, pwd);

			if (wfm != null)
				return wfm;

		} catch (Exception e) {
			// Only a refused connection is reported as a backend error ("mwfm"). A null manager or
			// any other exception is a user error, "ssoUser" when isSSO is true.
			if (e.getMessage() != null && e.getMessage().indexOf("Connection refused") >= 0)
				errThrown = true;
		}

		if (errThrown)
			throw new ServletException(MWFM_ERROR);
		else if (isSSO)
			throw new ServletException(SSOUSER_ERROR);
		else
			throw new ServletException(USER_ERROR);

	}

	/**
	 * Checks whether the target URL is one of the login URLs known to the LoginServlet.
	 * 
	 * @param url
	 *            the request URL
	 * @return true if the URL is a login URL
	 */
	private boolean isLoginRequest(String url) {
		// Exact match against the request URI, without the query string.
		return LoginServlet.loginURLVector.contains(url);
	}

	/**
	 * Checks whether a redirect target stays on the server that received the request.
	 */
	private boolean isLocalRedirect(HttpServletRequest httpReq, String url) {
		try {
			URI uri = new URI(url);
			if (uri.getScheme() == null && uri.getRawAuthority() == null) {
				String path = uri.getRawPath();
				return path == null || !path.startsWith("//");
			}
			String scheme = uri.getScheme();
			String host = uri.getHost();
			return scheme != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
					&& host != null && host.equalsIgnoreCase(httpReq.getServerName());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Obtains the file extension of a URL, ignoring its parameters.
	 * 
	 * @param s
	 *            A string representing a URL, possibly carrying parameters.
	 * @return the extension without the ".", or an empty string if there is none
	 */
	protected String baseUrlExtension(String s) {

		String result = s;

		int paramsIndex = s.indexOf("?");

		if (paramsIndex >= 0) {
			result = s.substring(0, paramsIndex);
		}

		// Only the last dot counts, even in a directory name: "/v1.2/page" gives "2/page".
		// "/a/b.js?v=1.2" gives "js" because the query is cut first.
		int extStart = result.lastIndexOf(".");

		if (extStart >= 0) {
			result = result.substring(extStart + 1, result.length()); // skip the
															// "."
		} else {
			result = "";
		}

		return result;
	}

	private void printDebug(Object msg) {

		if (debug)
			System.out.println(MessageFormat.format(MsgHandler.getString("1412", "[HPSA Filter] {0}"), msg));
	}

}
