/*
 * Drives the web console over HTTP through a Console, as a browser would, and checks each login
 * path: the redirect of an anonymous request to the login page, the seeded admin login, refusals
 * for a wrong password or an unreachable engine, the return to the page first asked for, and login
 * by an encrypted password in the link. One test instead runs the menu configuration's main method
 * in a child JVM and reads its output. JUnit 4 builds a new LoginTest for every test method, so
 * each test starts with its own browser and no session.
 */
package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.ov.activator.mwfm.servlet.LoginServlet;
import com.hp.ov.activator.util.EncryptDecrypt;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Start, log in and the login refusals, as a browser goes through them. */
public class LoginTest {

    private final Console browser = new Console();

    @Test
    public void startServesTheLoginPage() throws Exception {
        HttpResponse<String> root = browser.get("/activator/");
        assertEquals(302, root.statusCode());
        // The redirect parameter carries the requested path URL-encoded, so "/activator/" becomes
        // "%2Factivator%2F".
        assertEquals(Console.url("/activator/jsp/login.jsp?redirect=%2Factivator%2F"), Console.location(root));
        HttpResponse<String> page = browser.get("/activator/jsp/login.jsp");
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("action=\"/activator/login\""));
        // Each pass uses a new Console and so has no session. Unlike the root request, a JSF page
        // is sent to the login page with no redirect parameter, and this holds on all 20 requests.
        for (int i = 0; i < 20; i++) {
            HttpResponse<String> faces = new Console().get("/activator/jsf/jobs/jobs.jsf");
            assertEquals(302, faces.statusCode());
            assertEquals(Console.url("/activator/jsp/login.jsp"), Console.location(faces));
        }
    }

    @Test
    public void seededAdministratorLogsInAndSeesTheMenus() throws Exception {
        assertEquals(Console.url("/activator/jsp/main.jsp"), Console.location(browser.login("admin", "admin")));
        String main = browser.get("/activator/jsp/main.jsp").body();
        assertTrue(main, main.contains("<a href=\"/activator/jsp/main.jsp\">Home</a>"));
        assertTrue(main, main.contains("<a href=\"/activator/jsp/logout.jsp\">Log out</a>"));
    }

    @Test
    public void menuConfigurationMainParsesTheShippedMenus() throws Exception {
        // Starts the same java binary with the test classpath and MWFM_ETC set to the shipped
        // src/main/etc. Merging stderr into stdout lets the assertions see error output as well.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DMWFM_ETC=src/main/etc",
                "-cp", System.getProperty("java.class.path"), "com.hp.ov.activator.mwfm.servlet.menus.MenuConfiguration")
                .redirectErrorStream(true).start();
        // Reads the whole output before waitFor, so the child never waits on a full pipe while the
        // test waits on the child.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor());
        assertTrue(output, output.contains("MWFM_ETC is src/main/etc"));
        assertFalse(output, output.contains("exception") || output.contains("Ignoring"));
    }

    @Test
    public void wrongPasswordIsRefusedAsAUserError() throws Exception {
        assertEquals(Console.url("/activator/jsp/loginFailure.jsp?errorType=user"), Console.location(browser.login("admin", "wrong")));
        // A refused login leaves no session, so the protected page still answers with a redirect.
        assertEquals(302, browser.get("/activator/jsp/main.jsp").statusCode());
    }

    @Test
    public void unreachableEngineIsAnEngineError() throws Exception {
        // mwfmURL is a static field, so it is saved here and restored in the finally block,
        // keeping the change from reaching other tests in the same JVM.
        String url = LoginServlet.mwfmURL;
        // Binding port 0 takes a free port, and closing the socket at the end of the try leaves
        // nothing listening there. A login against that address therefore cannot reach the engine.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            LoginServlet.mwfmURL = "//localhost:" + closed.getLocalPort() + "/WFAuthenticator";
        }
        try {
            assertEquals(Console.url("/activator/jsp/loginFailure.jsp?errorType=mwfm"), Console.location(browser.login("admin", "admin")));
        } finally {
            LoginServlet.mwfmURL = url;
        }
    }

    @Test
    public void protectedPageWithoutSessionComesBackAfterLogin() throws Exception {
        HttpResponse<String> refused = browser.get("/activator/jsp/main.jsp?tab=2");
        // The query is encoded with the path: "?" becomes %3F and "=" becomes %3D.
        assertEquals(Console.url("/activator/jsp/login.jsp?redirect=%2Factivator%2Fjsp%2Fmain.jsp%3Ftab%3D2"), Console.location(refused));
        // Posts the redirect field back as the login form does, and the login answers by sending
        // the browser to that page.
        HttpResponse<String> login = browser.post("/activator/login", "user", "admin", "password", "admin",
                "redirect", "/activator/jsp/main.jsp?tab=2");
        assertEquals(Console.url("/activator/jsp/main.jsp?tab=2"), Console.location(login));
        assertEquals(200, browser.get("/activator/jsp/main.jsp?tab=2").statusCode());
    }

    @Test
    public void encryptedPasswordInTheLinkLogsIn() throws Exception {
        // URL-encodes the encrypted form so that its characters pass through the query unchanged.
        String password = URLEncoder.encode(EncryptDecrypt.encrypt("admin"), StandardCharsets.UTF_8);
        HttpResponse<String> login = browser.get("/activator/jsp/main.jsp?hpsa_user=admin&hpsa_encrypted_password=" + password);
        assertEquals(Console.url("/activator/jsp/main.jsp"), Console.location(login));
        assertTrue(browser.get("/activator/jsp/main.jsp").body().contains("<p id=\"user\">admin</p>"));
        // A new Console has no session from the login above. A password that is not a valid
        // encrypted value counts as a user error, and the redirect names main.jsp without its
        // query string.
        HttpResponse<String> refused = new Console().get("/activator/jsp/main.jsp?hpsa_user=admin&hpsa_encrypted_password=garbage");
        assertEquals(Console.url("/activator/jsp/loginFailure.jsp?errorType=user&redirect=%2Factivator%2Fjsp%2Fmain.jsp"), Console.location(refused));
    }
}
