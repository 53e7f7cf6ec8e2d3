/*
 * Checks single sign-on through the request filter by driving one browser session per test and
 * reading where each request is redirected. The LWSSO_STANDIN cookie carries a user name as
 * URL-safe Base64, and the tests cover a missing cookie, a malformed one, one with no user data,
 * one set by a normal login, and one ended by logging out. System properties switch the feature on
 * before each test and are cleared after it. The last test shows that the filter's init throws
 * when single sign-on is on but no logout URLs are set.
 */
package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.ov.activator.mwfm.servlet.filters.HPSAFilter;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Single sign-on through the stand-in of the single sign-on library, enabled by its setting. */
public class SsoTest {

    /**
     * JUnit 4 builds a new instance for each test method, so every test starts with a fresh
     * Console and no cookies left over from another test.
     */
    private final Console browser = new Console();

    /**
     * System properties are JVM-wide, so they are set before every test and cleared afterwards;
     * enabledWithoutLogoutUrlsStopsTheFilter depends on init reading lwsso.logoutURLs.
     */
    @Before
    public void enable() {
        System.setProperty("lwsso.enabled", "true");
        System.setProperty("lwsso.logoutURLs", "/activator/jsp/logout.jsp");
    }

    @After
    public void disable() {
        // Clearing both properties keeps the enabled setting from leaking into other test classes
        // that run in the same JVM.
        System.clearProperty("lwsso.enabled");
        System.clearProperty("lwsso.logoutURLs");
    }

    /**
     * The cookie value is the URL-safe Base64 of the UTF-8 name, with padding kept: "admin"
     * becomes "YWRtaW4=".
     */
    private void context(String user) throws Exception {
        browser.cookie("LWSSO_STANDIN", Base64.getUrlEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void securityContextLogsTheUserInThroughTheSystemUser() throws Exception {
        // With no cookie, main.jsp is sent to login.jsp, and the requested path is percent-encoded
        // into the redirect parameter.
        assertEquals(Console.url("/activator/jsp/login.jsp?redirect=%2Factivator%2Fjsp%2Fmain.jsp"),
                Console.location(browser.get("/activator/jsp/main.jsp")));
        // "%%%" is not valid Base64, so the filter must treat it as no context and send the
        // request to login again.
        browser.cookie("LWSSO_STANDIN", "%%%");
        assertEquals("a malformed context is none", Console.url("/activator/jsp/login.jsp?redirect=%2Factivator%2Fjsp%2Fmain.jsp"),
                Console.location(browser.get("/activator/jsp/main.jsp")));
        context("admin");
        // A valid context lets the request stay on main.jsp instead of being sent to login.
        assertEquals(Console.url("/activator/jsp/main.jsp"), Console.location(browser.get("/activator/jsp/main.jsp")));
        // A second request shows that the context logged in the named user, since the page prints
        // admin as the current user.
        String main = browser.get("/activator/jsp/main.jsp").body();
        assertTrue(main, main.contains("<p id=\"user\">admin</p>"));
    }

    @Test
    public void logOutEndsTheSecurityContext() throws Exception {
        context("admin");
        browser.get("/activator/jsp/main.jsp");
        URI main = URI.create(Console.url("/activator/jsp/main.jsp"));
        // The logout href is taken from the rendered page and resolved against main's URI, so both
        // relative and absolute links work.
        URI logout = main.resolve(Console.find("<a href=\"([^\"]*)\">Log out</a>", browser.getPage(main.getPath())));
        URI login = main.resolve(Console.location(browser.get(logout.getPath())));
        // Following the logout redirect must land on a page with a password field, which means a
        // login form.
        assertTrue(browser.getPage(login.getPath()).contains("name=\"password\""));
        // After logout the cookie no longer logs the user in: main.jsp redirects to login exactly
        // as it does with no cookie.
        assertEquals(Console.url("/activator/jsp/login.jsp?redirect=%2Factivator%2Fjsp%2Fmain.jsp"),
                Console.location(browser.get("/activator/jsp/main.jsp")));
    }

    @Test
    public void contextWithoutUserDataIsRefused() throws Exception {
        // A name with no characters gives a context without user data, and that context must lead
        // to the specific loginFailure error rather than to the plain login page.
        context("");
        assertEquals(Console.url("/activator/jsp/loginFailure.jsp?errorType=noSSOUserFoundInContext"),
                Console.location(browser.get("/activator/jsp/main.jsp")));
    }

    @Test
    public void normalLoginCreatesTheSecurityContext() throws Exception {
        // All Set-Cookie header values are joined by List.toString, so the check passes if any one
        // of them sets the encoded admin cookie.
        String cookie = browser.login("admin", "admin").headers().allValues("Set-Cookie").toString();
        assertTrue(cookie, cookie.contains("LWSSO_STANDIN=" + Base64.getUrlEncoder().encodeToString("admin".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void enabledWithoutLogoutUrlsStopsTheFilter() {
        // lwsso.enabled is still true from enable(); only the logout URLs are removed, so init has
        // to fail.
        System.clearProperty("lwsso.logoutURLs");
        try {
            // The FilterConfig gives no init parameters and a null servlet context, so only the
            // cleared system property is available for logout URLs.
            new HPSAFilter().init(new FilterConfig() {
                public String getFilterName() { return "HPSAFilter"; }
                public ServletContext getServletContext() { return null; }
                public String getInitParameter(String name) { return null; }
                public Enumeration<String> getInitParameterNames() { return Collections.emptyEnumeration(); }
            });
            fail("the filter started without logout URLs");
        } catch (ServletException e) {
            // The ServletException message has to name the missing logout URLs; if init throws any
            // other exception, the test errors out.
            assertTrue(e.getMessage(), e.getMessage().contains("No Logout URLs"));
        }
    }
}
