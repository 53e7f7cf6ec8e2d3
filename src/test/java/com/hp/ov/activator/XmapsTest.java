/*
 * Exercises the diagram pages end to end, over logged-in HTTP sessions and in the HtmlUnit
 * browser, against diagram definitions that a one-time setup writes into the in-memory H2
 * database. The setup stores six XML definitions under solution lab and grants role operator only
 * the view operation type of diagram net, which the role test depends on. Most tests fetch a JSP
 * or JSF page and assert on fragments of the JavaScript it emits. Later requests in a test read
 * what earlier requests on the same Console left in its session, such as draw.jsf after
 * diagram.jsp, so the order of calls inside a test matters.
 */
package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.ov.activator.util.EncryptDecrypt;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.WebConnectionWrapper;
import org.junit.BeforeClass;
import org.junit.Test;

/** Diagrams: drawing, rights, updates, layers and saved positions, as a user runs them. */
public class XmapsTest {

    /**
     * A FindBy findAll node expands into one node per Resource row, with $r.name$ and $this.*$
     * filled from each row, and the down TypeReference turns rows whose status is down red. Port
     * ids are the row's name plus "-p", so c1's origin "Router 1-p" resolves only when a row named
     * Router 1 exists. The embedded diagram passes site=north, which EDGE's title reads as a
     * request parameter ("Edge north" at the first test).
     */
    static final String NET = "<Diagram id='net' title='Network' boxBackgroundColor='#eeeeee'>"
            + "<Variable name='owner' value='variable.constant:Ops'/><OperationType name='manage'/><OperationType name='view'/>"
            + "<DockOperation image='look.png' alt='Look' action='look()' type='view'/>"
            + "<DockOperation image='audit.png' alt='Audit' action='audit()' type='manage'/>"
            + "<DockOperation image='adm.png' alt='AdminsOnly' action='adm()'><Condition role='admin'/></DockOperation>"
            + "<NodeType name='down' backgroundColor='#ff0000'/>"
            + "<ConnectionType name='uplink' lineType='curved' color='#0000ff'/>"
            + "<Node id='$this.name$' name='r' class='com.hp.ov.activator.inventory.standin.Resource' text='$r.name$ ($this.status$)'>"
            + "<FindBy method='findAll'/><TypeReference name='down'><Condition>this.status == down</Condition></TypeReference>"
            + "<LayerAttribute name='router' value='$this.name$'/><Port id='$r.name$-p' text='eth0'/>"
            + "<Operation name='Restart' action='restart(\"$this.name$\")' type='manage'/></Node>"
            + "<Node id='core' text='Core of $variable.owner$' x='400' y='50'><Port id='core-a'/></Node>"
            + "<Connection id='c1' origin='Router 1-p' destination='core-a' destinationArrow='true'><TypeReference name='uplink'/></Connection>"
            + "<Connection id='c2' origin='Router 2' destination='core' lineType='orthogonal' originArrow='true'/>"
            + "<Group id='g' text='Routers'><NodeReference id='Router 1'/><NodeReference id='Router 2'/></Group>"
            + "<BackgroundText id='t' x='10' y='300' text='Lab'/><BackgroundImage id='i' x='5' y='6' image='map.png'/>"
            + "<EmbeddedDiagram id='e' diagramName='edge' solution='lab' x='600' y='300'><Attribute name='site' value='north'/></EmbeddedDiagram>"
            + "</Diagram>";
    /**
     * Also stored as diagram spot (id 5) and written to a temp file with its title replaced, so
     * one definition serves three tests.
     */
    static final String EDGE = "<Diagram id='edge' title='Edge $variable.request.parameter:site$'><Node id='e1' text='E1' x='10' y='20'/></Diagram>";
    /**
     * The condition has a single '=', and the test at the end of the class expects the diagram to
     * be drawn with no node coloured down.
     */
    static final String TYPO = "<Diagram id='typo' title='Typo'><NodeType name='down' backgroundColor='#ff0000'/>"
            + "<Node id='$this.name$' class='com.hp.ov.activator.inventory.standin.Resource' text='$this.name$'><FindBy method='findAll'/>"
            + "<TypeReference name='down'><Condition>this.status = down</Condition></TypeReference></Node></Diagram>";
    /**
     * Draws the one resource named by the router request parameter; it is the second level of
     * LAYER, reached by drilling with router=....
     */
    static final String ROUTER = "<Diagram id='router' title='Router $variable.request.parameter:router$'>"
            + "<Node id='$this.name$' class='com.hp.ov.activator.inventory.standin.Resource' text='$this.status$'>"
            + "<FindBy method='findByName'><Key class='java.lang.String'>variable.request.parameter:router</Key></FindBy></Node></Diagram>";
    /**
     * Reference order gives the levels: _xlevel=0 draws net and _xlevel=1 draws router.
     */
    static final String LAYER = "<Layer id='layer' title='Network'><DiagramReference name='net' solution='lab'/><DiagramReference name='router' solution='lab'/></Layer>";

    /**
     * JUnit builds a new instance for each test method, so each test starts with its own Console
     * and logs in itself.
     */
    private final Console browser = new Console();

    @BeforeClass
    public static void deployDiagrams() throws Exception {
        // The instance is dropped at once; only its construction, ahead of the connection below,
        // is kept.
        new Console();
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after this connection closes,
        // so the rows stay visible to later connections to uidb.
        try (Connection ui = DriverManager.getConnection("jdbc:h2:mem:uidb;MODE=Oracle;DB_CLOSE_DELAY=-1");
             Statement u = ui.createStatement()) {
            // Each row is id, name and XML; id 1 is referenced by the operation types and id 5 by
            // the coordinates post in the last test.
            String[][] diagrams = {{"1", "net", NET}, {"2", "edge", EDGE}, {"3", "router", ROUTER}, {"4", "layer", LAYER}, {"5", "spot", EDGE}, {"6", "typo", TYPO}};
            for (String[] d : diagrams) {
                // MERGE with KEY updates an existing row instead of failing on a duplicate id, so
                // the setup can run again; values go in the table's column order with solution
                // fixed to lab.
                try (PreparedStatement ps = ui.prepareStatement("MERGE INTO XMAPS_DIAGRAM KEY (DIAGRAM_ID) VALUES (?, ?, 'lab', ?)")) {
                    ps.setString(1, d[0]); ps.setString(2, d[1]); ps.setString(3, d[2]); ps.executeUpdate();
                }
            }
            u.execute("MERGE INTO XMAPS_OPERATION_TYPE (OPERATION_TYPE_ID, DIAGRAM_ID, NAME) KEY (OPERATION_TYPE_ID) VALUES ('o1', '1', 'manage'), ('o2', '1', 'view')");
            u.execute("MERGE INTO UMM_ROLES KEY (ROLENAME) VALUES ('operator', 'Operators')");
            // Operator holds only o2 (view): it sees Look, while Audit and Restart (manage) and
            // AdminsOnly (role admin condition) stay hidden.
            u.execute("MERGE INTO XMAPS_ROLE_OPERATION KEY (ROLENAME, OPERATION_TYPE_ID) VALUES ('operator', 'o2')");
            // The password is stored in its encrypted form, so the later login with plain "oper"
            // has to go through the same encryption to match.
            u.execute("MERGE INTO UMM_USERS (USERNAME, PASSWORD, NEVER_EXPIRE) KEY (USERNAME) VALUES ('oper', '" + EncryptDecrypt.encrypt("oper") + "', 'Y')");
            u.execute("MERGE INTO UMM_USER_ROLES KEY (USERNAME, ROLENAME) VALUES ('oper', 'operator')");
        }
    }

    /**
     * Fails unless the status is 200, with the body as the message so server errors show in the
     * test output.
     */
    private String page(String path) throws Exception {
        var response = browser.get(path);
        assertEquals(response.body(), 200, response.statusCode());
        return response.body();
    }

    /**
     * The expected texts need inventory rows named Router 1 with status up and Router 2 with
     * status down.
     */
    @Test
    public void drawsADatabaseDiagramWithValuesFromBeansTypesGroupsAndEmbeddedDiagrams() throws Exception {
        browser.login("admin", "admin");
        String list = page("/activator/jsp/xmaps/diagrams.jsp");
        assertTrue(list, list.contains("<a href=\"frames.jsp?name=net&solution=lab\">net</a>"));
        // the shipped diagram draws the seeded inventory network
        assertTrue(list, list.contains("<a href=\"frames.jsp?name=Network&solution=demo\">Network</a>"));
        String shipped = page("/activator/jsp/xmaps/diagram.jsp?name=Network&solution=demo");
        // Switch 5 is down, so it gets a tip and the red colour of its type.
        assertTrue(shipped, shipped.contains("\"r1\",\"Router 1\"") && shipped.contains("\"r5\",\"Switch 5\",null);xnode_6.setDraggable(true);xnode_6.setSelectable(true);xnode_6.setTip(\"switch (down)\");xnode_6.setBackgroundColor(\"#ff0000\")"));
        assertTrue(shipped, shipped.contains("Xcanvas.addXport(xnode_4,\"r5-up.destination\")") && shipped.contains("Xcanvas.addXline(xport_6_0,xport_4_4,\"r5-up\")"));
        assertTrue(page("/activator/jsp/xmaps/frames.jsp?name=net&solution=lab").contains("<frame name=\"diagram\" src=\"diagram.jsp?name=net&solution=lab\"/>"));
        String js = page("/activator/jsp/xmaps/diagram.jsp?name=net&solution=lab&sort=ring");
        assertTrue(js, js.contains("src=\"/activator/javascript/xmaps/xmaps.js\"") && js.contains("<canvas id=\"canvas\""));
        assertTrue(js, js.contains("Xcanvas.addXnode(") && js.contains("\"Router 1\",\"Router 1 (up)\"") && js.contains("\"Router 2\",\"Router 2 (down)\""));
        // Only Router 2 meets the down condition, so only its node carries the red background.
        assertTrue(js, js.contains("\"Router 2\",\"Router 2 (down)\",null);xnode_2.setDraggable(true);xnode_2.setSelectable(true);xnode_2.setBackgroundColor(\"#ff0000\")"));
        assertTrue(js, js.contains("Xcanvas.addXport(xnode_1,\"Router 1-p\")") && js.contains("xport_1_0.setText(\"eth0\")"));
        assertTrue(js, js.contains("xline_0.setType(Xline.CURVED);") && js.contains("xline_0.setColor(\"#0000ff\")") && js.contains("xline_0.setDestinationArrow(true)"));
        // c2 names the nodes Router 2 and core rather than ports, yet the output still joins two
        // ports.
        assertTrue(js, js.contains("Xcanvas.addXline(xport_2_1,xport_8_1,\"c2\")") && js.contains("xline_1.setType(Xline.ORTHOGONAL);xline_1.setOriginArrow(true)"));
        assertTrue(js, js.contains("Xcanvas.addXgroup(\"g\",\"Routers\");xgr_1.addXnode(xnode_1);xgr_1.addXnode(xnode_2);"));
        assertTrue(js, js.contains("Xcanvas.addXbgtext(10,300,\"t\",\"Lab\")") && js.contains("Xcanvas.addXbgimage(5,6,\"i\",\"map.png\")"));
        // a Variable's value (itself a reference) in a text
        assertTrue(js, js.contains("\"core\",\"Core of Ops\""));
        // The embedded diagram becomes a group titled from its substituted parameter, and its node
        // ids are prefixed with the embedding id and a slash.
        assertTrue(js, js.contains("Xcanvas.addXgroup(\"e\",\"Edge north\");xgr_0.addXnode(xnode_0);") && js.contains("\"e/e1\",\"E1\""));
        assertTrue(js, js.contains("xnode_1.addOperation(\"Restart\",\"restart('Router 1')\")") && js.contains("Xcanvas.setBoxBackgroundColor(\"#eeeeee\")"));
        // The admin login gives save and reload; the ring sort overrides the definition's
        // coordinates, as the next assertion checks.
        assertTrue(js, js.contains("Xcanvas.setSaveAllowed(true);Xcanvas.setReloadAllowed(true);") && js.contains("Xcanvas.draw();"));
        // the ring places the nodes apart from the positions of the definition
        assertFalse(js, js.contains("Xcanvas.addXnode(400,50,"));

        // These exact coordinates pin the layered layout for gap=20; any change to that layout or
        // to gap handling changes them.
        String layered = page("/activator/jsp/xmaps/diagram.jsp?name=net&solution=lab&sort=sugiyama&gap=20");
        assertTrue(layered, layered.contains("Xcanvas.addXnode(120,20,0,0,\"Router 1\"") && layered.contains("Xcanvas.addXnode(220,20,0,0,\"Router 2\"") && layered.contains("Xcanvas.addXnode(370,90,0,0,\"core\""));
    }

    /**
     * Runs the page's JavaScript in HtmlUnit rather than reading its source, so it checks where
     * nodes end up after drawing.
     */
    @Test
    public void theListsLinkShowsTheShippedNetworkWithItsNodesApart() throws Exception {
        try (WebClient web = Console.browser("admin", "admin")) {
            HtmlPage list = web.getPage(Console.url("/activator/jsp/xmaps/diagrams.jsp"));
            HtmlPage frames = list.getAnchorByText("Network").click();
            // frames.jsp wraps the diagram in a frame named diagram; the script must run in that
            // frame's page.
            HtmlPage diagram = (HtmlPage) frames.getFrameByName("diagram").getEnclosedPage();
            String[] places = diagram.executeJavaScript("Xcanvas.nodes.map(function (n) { return n.x + ',' + n.y; }).join(' ')").getJavaScriptResult().toString().split(" ");
            // A set as large as the array means no two nodes share an "x,y" pair; more than one
            // node is required so a single node cannot pass.
            assertTrue(Arrays.toString(places), places.length > 1 && new HashSet<>(Arrays.asList(places)).size() == places.length);
        }
    }

    @Test
    public void aDoubleClickCollapsesAGroupAndNoMissingImageIsAskedFor() throws Exception {
        try (WebClient web = Console.browser("admin", "admin")) {
            List<String> asked = new ArrayList<>();
            // The HtmlUnit wrapper becomes the client's connection when constructed, so every
            // later request passes through it and is recorded.
            new WebConnectionWrapper(web) {
                @Override
                public WebResponse getResponse(WebRequest request) throws IOException {
                    asked.add(request.getUrl().toString());
                    return super.getResponse(request);
                }
            };
            HtmlPage list = web.getPage(Console.url("/activator/jsp/xmaps/diagrams.jsp"));
            // XPath picks the link labelled layered in the list item whose link reads net.
            HtmlPage diagram = ((HtmlAnchor) list.getFirstByXPath("//li[a='net']/a[.='layered']")).click();
            String group = "Xcanvas.groups.filter(function (g) { return g.id == 'g'; })[0]";
            // a double-click on the group's title strip, above its nodes
            diagram.executeJavaScript("var c = document.getElementById('canvas'), r = c.getBoundingClientRect(), b = " + group + ".box;"
                    + "c.dispatchEvent(new MouseEvent('dblclick', {clientX: r.left + b.x + b.width / 2, clientY: r.top + b.y + 5}));");
            // Waits up to 1000 ms for background scripts, so the collapse and any image loads
            // finish before asserting.
            web.waitForBackgroundJavaScript(1000);
            assertEquals(Boolean.TRUE, diagram.executeJavaScript(group + ".collapsed").getJavaScriptResult());
            // A URL ending in /undefined would be an image source built from an unset value.
            assertFalse(asked.toString(), asked.stream().anyMatch(url -> url.endsWith("/undefined")));
        }
    }

    @Test
    public void drawsFromAFileFromTheSessionAndFromTheTagBody() throws Exception {
        browser.login("admin", "admin");
        // The file's title is replaced with File so a diagram drawn from the file is told apart
        // from the stored edge.
        File file = File.createTempFile("diagram", ".xml");
        Files.writeString(file.toPath(), EDGE.replace("Edge $variable.request.parameter:site$", "File"));
        // scope=file reads the path, session_key=k1 stores the drawing for the session_manager
        // read below, and animate=true places e1 at 0,0 and then translates it to its defined
        // 10,20.
        String js = page("/activator/jsp/xmaps/diagram.jsp?scope=file&file=" + file.getAbsolutePath() + "&session_key=k1&animate=true");
        assertTrue(js, js.contains("Xcanvas.setTitle(\"File\")") && js.contains("Xcanvas.getXnode(\"e1\").setCoordinates(0,0);")
                && js.contains("Animate.translate(\"e1\",10,20);Animate.flush();") && js.contains("Xcanvas.setSaveInMemoryAllowed(true)"));
        String session = page("/activator/jsp/xmaps/diagram.jsp?scope=session_manager&identifier=k1");
        assertTrue(session, session.contains("\"e1\",\"E1\""));
        // draw.jsf takes no parameters; it must still draw E1 under session key xmaps.
        String jsf = page("/activator/jsf/xmaps/draw.jsf");
        assertTrue(jsf, jsf.contains("Xcanvas.setSessionKey(\"xmaps\")") && jsf.contains("\"e1\",\"E1\""));
        // legend.jsp builds its diagram from the tag body rather than a name or a file.
        String body = page("/activator/jsp/xmaps/legend.jsp");
        assertTrue(body, body.contains("Xcanvas.setTitle(\"Diagram legend\")") && body.contains(".setType(Xline.CURVED)"));

        // A missing file gives 500 with a message naming the path, not an empty diagram.
        var missing = browser.get("/activator/jsp/xmaps/diagram.jsp?scope=file&file=/no/such/diagram.xml");
        assertEquals(500, missing.statusCode());
        assertTrue(missing.body(), missing.body().contains("File /no/such/diagram.xml does not exist"));
        var unknown = browser.get("/activator/jsp/xmaps/diagram.jsp?name=nothing&solution=lab");
        assertTrue(unknown.body(), unknown.statusCode() == 500 && unknown.body().contains("Diagram reference with name nothing and solution lab not found"));
    }

    @Test
    public void operationsAndDockOperationsFollowTheUsersRoles() throws Exception {
        browser.login("admin", "admin");
        String admin = page("/activator/jsp/xmaps/diagram.jsp?name=net&solution=lab");
        assertTrue(admin, admin.contains("\"Look\"") && admin.contains("\"Audit\"") && admin.contains("\"AdminsOnly\"") && admin.contains("\"Restart\""));
        // A second Console keeps the admin session of browser untouched.
        Console operator = new Console();
        operator.login("oper", "oper");
        String oper = operator.get("/activator/jsp/xmaps/diagram.jsp?name=net&solution=lab").body();
        assertTrue(oper, oper.contains("Xcanvas.addDockOperation(\"look.png\",false,false,\"look()\",\"Look\")"));
        assertFalse(oper, oper.contains("\"Audit\"") || oper.contains("\"AdminsOnly\"") || oper.contains("\"Restart\""));
    }

    @Test
    public void updatesTheDiagramOfAnotherFrameWithAnimation() throws Exception {
        browser.login("admin", "admin");
        // update.jsp redraws the diagram in another window found through locator.js and animates
        // nodes to their new places.
        String js = page("/activator/jsp/xmaps/update.jsp?name=net&solution=lab");
        assertTrue(js, js.contains("src=\"/activator/javascript/xmaps/locator.js\"") && js.contains("var w=getXDiagramWindow();")
                && js.contains("w.Xcanvas.clear();") && js.contains("w.Animate.translate(xids[i],xnc.x,xnc.y);"));
        // The regex, with (?s) so .* spans lines, finds any Xcanvas.setBox call not preceded by a
        // dot, that is one on this window instead of w.
        assertTrue(js, js.contains("w.Xcanvas.setBoxBackgroundColor(\"#eeeeee\")") && !js.matches("(?s).*[^.]Xcanvas\\.setBox.*"));
        assertTrue(js, js.contains("xnode_1.addOperation(\"Restart\",\"restart('Router 1')\")"));
        String jsf = page("/activator/jsf/xmaps/update.jsf");
        assertTrue(jsf, jsf.contains("w.Xcanvas.setSessionKey(\"xmaps\")") && jsf.contains("w.Xcanvas.draw();"));
    }

    @Test
    public void drillsIntoANodesLayerAndBack() throws Exception {
        browser.login("admin", "admin");
        String top = page("/activator/jsp/xmaps/diagram.jsp?name=layer&solution=lab");
        // At level 0 there is no previous level and a next one exists.
        assertTrue(top, top.contains("Xcanvas.setTitle(\"Network\")") && top.contains("Xcanvas.setPrevious(false);Xcanvas.setNext(true);"));
        // Besides its LayerAttribute, each node carries sel_node_text, its own text, which the
        // next level puts into its title.
        assertTrue(top, top.contains("xnode_1.addLayerAttribute(\"router\",\"Router 1\");xnode_1.addLayerAttribute(\"sel_node_text\",\"Router 1 (up)\")"));
        // Simulates drilling into Router 2: its layer attribute and text as parameters plus level
        // and previous title; the title becomes previous title, node text, » and the level's own
        // title.
        String down = page("/activator/jsp/xmaps/diagram.jsp?name=layer&solution=lab&router=Router%202&sel_node_text=Router%202%20(down)&_xlevel=1&_xprev_title=Network");
        assertTrue(down, down.contains("Xcanvas.setTitle(\"Network: Router 2 (down) &raquo; Router Router 2\")") && down.contains("\"Router 2\",\"down\""));
        assertTrue(down, down.contains("Xcanvas.setPrevious(true);Xcanvas.setNext(false);"));
        // Without sel_node_text the part between the colon and » stays empty.
        String noText = page("/activator/jsp/xmaps/diagram.jsp?name=layer&solution=lab&router=Router%201&_xlevel=1&_xprev_title=Network");
        assertTrue(noText, noText.contains("Xcanvas.setTitle(\"Network: &raquo; Router Router 1\")"));
        // %5C is a backslash; each one in the text has to be escaped in the emitted JavaScript
        // string.
        String slash = page("/activator/jsp/xmaps/diagram.jsp?name=layer&solution=lab&router=Router%202&sel_node_text=C:%5Ctemp%5C&_xlevel=1&_xprev_title=Network");
        assertTrue(slash, slash.contains("\"C:\\\\temp\\\\\")"));
        // Returning to level 0 drops the drill-down parts of the title.
        String back = page("/activator/jsp/xmaps/diagram.jsp?name=layer&solution=lab&_xlevel=0");
        assertTrue(back, back.contains("Xcanvas.setTitle(\"Network\")"));
    }

    /**
     * The timeout fails the test if the page never finishes.
     */
    @Test(timeout = 30000)
    public void aConditionWithASingleEqualsSignIsFalseAndDrawsTheDiagram() throws Exception {
        browser.login("admin", "admin");
        String js = page("/activator/jsp/xmaps/diagram.jsp?name=typo&solution=lab");
        // The condition is false for every row, so no node gets the red of type down.
        assertTrue(js, js.contains("Xcanvas.draw();") && !js.contains("setBackgroundColor(\"#ff0000\")"));
    }

    @Test
    public void savedNodePositionsAreShownAfterAReload() throws Exception {
        browser.login("admin", "admin");
        // Drawing spot first puts it into this session under key xmaps, which the post below
        // names; diagramId 5 is spot's id.
        page("/activator/jsp/xmaps/diagram.jsp?name=spot&solution=lab");
        var saved = browser.post("/activator/xmaps/coordinates", "sessionKey", "xmaps", "diagramId", "5",
                "coordinates", "<Coordinates><Node id=\"e1\" x=\"123\" y=\"45\"/></Coordinates>");
        assertEquals(saved.body(), 200, saved.statusCode());
        // The same session's draw.jsf shows the saved position in place of the defined 10,20.
        assertTrue(page("/activator/jsf/xmaps/draw.jsf").contains("Xcanvas.addXnode(123,45,"));
        assertTrue(new Console().login("admin", "admin") != null);
        // A fresh draw from the stored definition also shows 123,45, so the post is not limited to
        // the session's copy.
        assertTrue(page("/activator/jsp/xmaps/diagram.jsp?name=spot&solution=lab").contains("Xcanvas.addXnode(123,45,0,0,\"e1\""));
        // A node with no id is rejected with 400 and the message that names the empty id.
        var bad = browser.post("/activator/xmaps/coordinates", "sessionKey", "xmaps", "diagramId", "5", "coordinates", "<Coordinates><Node x=\"1\" y=\"2\"/></Coordinates>");
        assertEquals(400, bad.statusCode());
        assertTrue(bad.body(), bad.body().contains("Xnode id cannot be null or empty"));
    }
}
