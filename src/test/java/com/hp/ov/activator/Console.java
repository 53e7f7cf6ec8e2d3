package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.ov.activator.mwfm.WFAuthenticator;
import com.hp.ov.activator.mwfm.WFManager;

import java.io.IOException;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.rmi.Naming;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlPage;

/**
 * The web console as the start command runs it (src/main/webapp with its web.xml and jetty-env.xml,
 * the engine stand-in and the H2 databases), started once per test JVM on free localhost ports,
 * and a browser-like client with its own session.
 */
public final class Console {

    /**
     * Static fields initialise in text order, and start() reads RMI_PORT, so this line must stay
     * above HTTP_PORT. Swapped, the console would start with port 0.
     */
    public static final int RMI_PORT = freePort();
    private static final int HTTP_PORT = start();

    /**
     * Each Console has its own cookie store, so each one is a separate session.
     */
    private final CookieManager cookies = new CookieManager();
    /**
     * Redirects are not followed, so a test sees the 3xx itself and can read its target with
     * location().
     */
    private final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies)
            .followRedirects(HttpClient.Redirect.NEVER).build();

    private static int freePort() {
        // Port 0 lets the system pick an unused port. The socket closes on return so the engine
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int start() {
        try {
            // Set before the server starts, so code in this JVM that reads mwfm.port while the web
            // app starts sees the chosen port.
            System.setProperty("mwfm.port", String.valueOf(RMI_PORT));
            // Jetty applies the override descriptor after web.xml. This mwfm_url therefore
            // replaces LoginServlet's value with the same RMI name that engine() looks up.
            Path override = Files.createTempFile("override-web", ".xml");
            Files.writeString(override, "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"><servlet>"
                    + "<servlet-name>LoginServlet</servlet-name><init-param><param-name>mwfm_url</param-name>"
                    + "<param-value>//localhost:" + RMI_PORT + "/WFAuthenticator</param-value></init-param></servlet></web-app>");
            // The bound port is known only after start(); it is read from the connector below.
            Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
            // jetty-env.xml needs EnvConfiguration and PlusConfiguration after
            // FragmentConfiguration. Annotations are scanned before jetty-web.xml is applied.
            Configuration.ClassList classes = Configuration.ClassList.setServerDefault(server);
            classes.addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
                    "org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
            classes.addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                    "org.eclipse.jetty.annotations.AnnotationConfiguration");
            WebAppContext webapp = new WebAppContext("src/main/webapp", "/activator");
            webapp.setOverrideDescriptor(override.toString());
            // Test-classpath classes win over the web app's own, so tests and web app share one
            // copy of each class and its static state, such as the tree map InventoryTest reads.
            webapp.setParentLoaderPriority(true);
            webapp.setExtraClasspath("target/classes");
            // Only container jars whose path matches this pattern are scanned for TLDs, fragments
            // and annotations.
            webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                    ".*/apache-jsp-[^/]*\\.jar$|.*/javax\\.faces-[^/]*\\.jar$|.*/primefaces-[^/]*\\.jar$|.*/displaytag-[^/]*\\.jar$");
            // A web app startup failure throws from server.start(), so the static initialiser
            // fails instead of serving an unavailable context.
            webapp.setThrowUnavailableOnStartupException(true);
            server.setHandler(webapp);
            server.start();
            return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException("The web console did not start", e);
        }
    }

    public static String url(String path) {
        return "http://localhost:" + HTTP_PORT + path;
    }

    public HttpResponse<String> get(String path) throws IOException, InterruptedException {
        return http.send(HttpRequest.newBuilder(URI.create(url(path))).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Posts the form fields, given as name, value, name, value, ... */
    public HttpResponse<String> post(String path, String... fields) throws IOException, InterruptedException {
        StringJoiner form = new StringJoiner("&");
        // Fields go as name/value pairs in the given order, and a name may repeat. An odd count
        // throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(URLEncoder.encode(fields[i], StandardCharsets.UTF_8) + "=" + URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        return http.send(HttpRequest.newBuilder(URI.create(url(path)))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Posts a JSF form of the page whose HTML is given, with that page's view state. The fields
     * name the form ("f", "f"), its inputs ("f:name", value) and the button pressed ("f:go", "").
     */
    public HttpResponse<String> submit(String path, String page, String... fields) throws IOException, InterruptedException {
        // Only the first view state on the page is used.
        Matcher state = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]*)\"").matcher(page);
        if (!state.find()) {
            throw new IllegalArgumentException("No JSF form on the page: " + page);
        }
        // The view state is appended after the caller's fields.
        String[] all = Arrays.copyOf(fields, fields.length + 2);
        all[fields.length] = "javax.faces.ViewState";
        all[fields.length + 1] = state.group(1);
        return post(path, all);
    }

    /** Logs in through the login form, as the seeded administrator by default. */
    public HttpResponse<String> login(String user, String password) throws IOException, InterruptedException {
        return post("/activator/login", "user", user, "password", password);
    }

    /** The body of a GET answered 200; any other status fails the test. */
    public String getPage(String path) throws IOException, InterruptedException {
        return ok(path, get(path));
    }

    /** The body of a POST of the fields answered 200; any other status fails the test. */
    public String postPage(String path, String... fields) throws IOException, InterruptedException {
        return ok(path, post(path, fields));
    }

    private static String ok(String path, HttpResponse<String> response) {
        // The path and body go into the failure message, so a wrong status shows the page that
        // caused it.
        assertEquals(path + "\n" + response.body(), 200, response.statusCode());
        return response.body();
    }

    /**
     * A browser that runs the pages' own scripts (a script error fails the test), logged in as the
     * user through the login page's form. Close it after use.
     */
    public static WebClient browser(String user, String password) throws IOException {
        WebClient web = new WebClient();
        web.getOptions().setCssEnabled(false);
        // HtmlUnit's incorrectness notices are dropped, but script errors still fail.
        web.setIncorrectnessListener((message, origin) -> { });
        HtmlPage login = web.getPage(url("/activator/jsp/login.jsp"));
        HtmlForm form = login.getForms().get(0);
        form.getInputByName("user").setValue(user);
        form.getInputByName("password").setValue(password);
        HtmlPage main = form.getInputByValue("Log in").click();
        // The login counts only when the form lands on main.jsp. The page XML is the failure
        // message.
        assertTrue(main.asXml(), main.getUrl().getPath().endsWith("/jsp/main.jsp"));
        return web;
    }

    /** The seeded administrator's connection to the engine, over RMI as the console reaches it. */
    public static WFManager engine() throws Exception {
        return ((WFAuthenticator) Naming.lookup("//localhost:" + RMI_PORT + "/WFAuthenticator")).login("admin", "admin");
    }

    /** The first group of the regular expression in the page; fails the test when it is not there. */
    public static String find(String regex, String page) {
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue(regex + " not in " + page, m.find());
        // The regular expression must have at least one group.
        return m.group(1);
    }

    /** Gives the browser a cookie for the web app, as another application on this host would set it. */
    public void cookie(String name, String value) throws IOException {
        // Stored as if a response from the console's root had set it. Path=/ sends it with every
        // path on this host.
        cookies.put(URI.create(url("/")), Map.of("Set-Cookie", List.of(name + "=" + value + "; Path=/")));
    }

    public static String location(HttpResponse<?> response) {
        // Null when there is no Location header.
        return response.headers().firstValue("Location").orElse(null);
    }
}
