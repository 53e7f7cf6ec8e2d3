/*
 * Exercises the inventory tree web module end to end. Most steps use raw HTTP through a logged-in
 * Console, and HtmlUnit browsers from Console.browser are used where the pages' own scripts must
 * run. Helpers pull node ids and operation links out of each tree response, so every later request
 * depends on the markup of the one before. Each test opens its views under its own instance
 * number. Some tests write straight into the in-memory H2 databases the console reads, and put
 * changed rows back where later steps need them.
 */
package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.InventoryTreeServlet;
import com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.actions.DefinitionSearch;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlPage;
import org.junit.Before;
import org.junit.Test;

/** The inventory tree, as a user works it in the browser. */
public class InventoryTest {

    /**
     * The view key demo||Network, with each | URL-encoded as %7C, as the menu links carry it.
     */
    private static final String VIEW = "demo%7C%7CNetwork";
    private static final String BASE = "/activator/inventory/default/";

    /**
     * A new client per test instance, so each test logs in to a session of its own.
     */
    private final Console browser = new Console();

    /**
     * Runs before each test, so every raw request below is made as the logged-in administrator.
     */
    @Before
    public void logIn() throws Exception {
        browser.login("admin", "admin");
    }

    /** The id (branch name) of the node whose label starts with the text. */
    private static String id(String tree, String label) {
        // Matches an li whose label span begins with the text, allowing an icon and a toggle link
        // before it, and returns the li's id. The label is matched only as a prefix and the first
        // match wins, so "Site" finds "Site A" when that comes first.
        Matcher m = Pattern.compile("<li id=\"([^\"]*)\"[^>]*>(?:<img[^>]*> )?(?:<a class=\"toggle\"[^>]*>[^<]*</a> )?<span class=\"label\">"
                + Pattern.quote(label)).matcher(tree);
        assertTrue(label + " in " + tree, m.find());
        return m.group(1);
    }

    /** The href of the named operation of the node. */
    private static String operation(String tree, String node, String name) {
        // Takes the node's li up to its label's closing span, then the rest of that line up to a
        // nested ul or the closing li, which is where its operation links are. The lazy match
        // stops at the first such end.
        Matcher m = Pattern.compile("<li id=\"" + Pattern.quote(id(tree, node)) + "\".*?</span>([^\n]*?)(<ul>|</li>)").matcher(tree);
        assertTrue(m.find());
        // The operation is the first href whose link text starts with the name; the &amp; escapes
        // are turned back into & so the URL can be requested directly.
        Matcher op = Pattern.compile("href=\"([^\"]*)\">" + Pattern.quote(name)).matcher(m.group(1));
        assertTrue(name + " of " + node + " in " + m.group(1), op.find());
        return op.group(1).replace("&amp;", "&");
    }

    /** Opens the instance view as the given instance, with Site A expanded. */
    private String siteA(String instance) throws Exception {
        // Opens the instance view, then expands Network and then Site A. Each expansion needs the
        // id read from the previous response, so the three requests must run in this order.
        String tree = browser.getPage(BASE + "GetTreeInstanceAction.do?view=" + VIEW + "&instance=" + instance);
        tree = browser.getPage(BASE + "OpenBranchAction.do?instance=" + instance + "&expand=true&name=" + id(tree, "Network"));
        return browser.getPage(BASE + "OpenBranchAction.do?instance=" + instance + "&expand=true&name=" + id(tree, "Site A"));
    }

    /** The browser's Inventory menu, from the main page. */
    private static HtmlPage menu(WebClient web) throws Exception {
        // Loads the main page and follows its Inventory link, giving the menu page that the
        // callers search.
        return ((HtmlPage) web.getPage(Console.url("/activator/jsp/main.jsp"))).getAnchorByText("Inventory").click();
    }

    /** Clicks a link of the node whose label starts with the text: the operation named, or its toggle. */
    private static HtmlPage click(HtmlPage tree, String label, String operation) throws Exception {
        // With no operation, the XPath picks the node's toggle link; otherwise it picks the link
        // whose whole text equals the operation. A missing link fails with the page's XML.
        HtmlAnchor a = tree.getFirstByXPath("//li[span[@class='label' and starts-with(., '" + label + "')]]/a["
                + (operation == null ? "@class='toggle'" : ". = '" + operation + "'") + "]");
        assertTrue(label + " " + operation + " in " + tree.asXml(), a != null);
        return a.click();
    }

    /** The class view opened from the menu in the browser, with Network and Site expanded. */
    private static HtmlPage classView(WebClient web) throws Exception {
        // Takes the first link under menu0 as the class view (the filter test takes the second for
        // the instance view), then opens Network and Site with their toggles.
        HtmlPage tree = menu(web).getHtmlElementById("menu0").getElementsByTagName("a").get(0).click();
        return click(click(tree, "Network", null), "Site", null);
    }

    private static Connection db(String name) throws Exception {
        // The mem: URL with DB_CLOSE_DELAY=-1 keeps a named database alive in this JVM, so the
        // test reaches the same data as the console running in the same process.
        return DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
    }

    @Test
    public void startLoadsTheTreesAndReloadsAChangedOne() throws Exception {
        assertTrue(browser.getPage("/activator/jsp/main.jsp").contains("<a href=\"/activator/jsp/inventory/menu.jsp\">Inventory</a>"));
        String menu = browser.getPage("/activator/jsp/inventory/menu.jsp");
        assertTrue(menu, menu.contains(BASE + "GetTreeDefinitionAction.do?view=" + VIEW));
        assertTrue(menu, menu.contains(BASE + "GetTreeInstanceAction.do?view=" + VIEW));
        // The stored tree definition is copied under the name Copy by rewriting its name
        // attribute, then merged keyed on solution and name.
        byte[] xml = getClass().getResourceAsStream("/db/network-tree.xml").readAllBytes();
        try (Connection c = db("uidb");
             PreparedStatement ps = c.prepareStatement("MERGE INTO VIEWTREE KEY (SOLUTION, NAME) VALUES ('demo', 'Copy', ?, ?, 1)")) {
            ps.setBytes(1, new String(xml, "UTF-8").replace("name=\"Network\" datasource", "name=\"Copy\" datasource").getBytes("UTF-8"));
            // The second parameter is the value a reload compares: the same value with changed XML
            // leaves the loaded tree alone, and a new value makes it reload.
            ps.setString(2, "1");
            ps.executeUpdate();
            InventoryTreeServlet.reloadAllTrees();
            assertTrue(browser.getPage("/activator/jsp/inventory/menu.jsp").contains("view=demo%7C%7CCopy"));
            // Dropping default="true" turns the tree's default flag off, but only once the row's
            // second parameter changes.
            ps.setBytes(1, new String(xml, "UTF-8").replace("name=\"Network\" datasource", "name=\"Copy\" datasource").replace("default=\"true\"", "").getBytes("UTF-8"));
            ps.executeUpdate();
            InventoryTreeServlet.reloadAllTrees();
            assertTrue("same checksum, not reloaded", InventoryTreeServlet.treeDefinitonHashMap.get("demo||Copy").defaultTree);
            ps.setString(2, "2");
            ps.executeUpdate();
            InventoryTreeServlet.reloadAllTrees();
            assertFalse(InventoryTreeServlet.treeDefinitonHashMap.get("demo||Copy").defaultTree);
            // Deleting the row makes the next reload drop the tree from the map.
            c.createStatement().executeUpdate("DELETE FROM VIEWTREE WHERE NAME = 'Copy'");
            InventoryTreeServlet.reloadAllTrees();
            assertFalse(InventoryTreeServlet.treeDefinitonHashMap.containsKey("demo||Copy"));
        }
    }

    @Test
    public void instanceViewExpandsPagesFiltersSearchesAndCollapses() throws Exception {
        String tree = siteA("1");
        String site = id(tree, "Site A");
        // Pages of 2 over the Switch branch (Switch 5) and the Element branch (routers 1-4).
        assertTrue(tree, tree.contains("Switch 5") && tree.contains("Router 1 (up)") && !tree.contains("Router 2"));
        // The Site A branch offers a next-page link while its children do not fit on one page.
        assertTrue(tree, tree.contains("ScrollBranchAction.do?instance=1&name=" + site + "&scroll=next"));
        tree = browser.getPage(BASE + "ScrollBranchAction.do?instance=1&scroll=next&name=" + site);
        assertTrue(tree, tree.contains("Router 2 (down)") && tree.contains("Router 3") && !tree.contains("Router 1") && !tree.contains("Switch"));
        // bottom shows the last page, Router 3 and Router 4, so Router 3 appears on both the
        // middle and the last page.
        tree = browser.getPage(BASE + "ScrollBranchAction.do?instance=1&scroll=bottom&name=" + site);
        assertTrue(tree, tree.contains("Router 3") && tree.contains("Router 4") && !tree.contains("Router 2"));
        // The filter text keeps only Switch 5; filterReset then restores the full branch before
        // the searches.
        tree = browser.getPage(BASE + "ScrollBranchAction.do?instance=1&scroll=top&filterText=switch&name=" + site);
        assertTrue(tree, tree.contains("Switch 5") && !tree.contains("Router"));
        tree = browser.getPage(BASE + "ScrollBranchAction.do?instance=1&filterReset=true&scroll=top&name=" + site);
        // searchScroll pages to Router 4 and marks it as selected.
        tree = browser.getPage(BASE + "ScrollBranchAction.do?instance=1&searchScroll=Router%204&name=" + site);
        assertTrue(tree, tree.contains("class=\"selected\"><img src=\"/activator/images/inventory/element.gif\" alt=\"\"> <span class=\"label\">Router 4"));
        // Searching down from Router 4 still reaches Switch 5, which is listed before it;
        // searching up finds Router 1, and an unknown text answers Not found.
        tree = browser.getPage(BASE + "SearchBranchAction.do?instance=1&way=down&search=Switch&name=" + site);
        assertTrue(tree, tree.contains("class=\"selected\"><img src=\"/activator/images/inventory/element.gif\" alt=\"\"> <span class=\"label\">Switch 5"));
        tree = browser.getPage(BASE + "SearchBranchAction.do?instance=1&way=up&search=Router%201&name=" + site);
        assertTrue(tree, tree.contains("class=\"selected\"><img src=\"/activator/images/inventory/element.gif\" alt=\"\"> <span class=\"label\">Router 1"));
        assertTrue(browser.getPage(BASE + "SearchBranchAction.do?instance=1&way=up&search=Nothing&name=" + site).contains("Not found."));
        // Collapsing Site A drops its children from the tree, and a refresh with reload=true
        // rebuilds the view with Site B at the top level.
        tree = browser.getPage(BASE + "OpenBranchAction.do?instance=1&expand=false&name=" + site);
        assertFalse(tree, tree.contains("Router"));
        tree = browser.getPage(BASE + "RefreshTreeAction.do?instance=1&view=" + VIEW + "&isFiltered=false&reload=true");
        assertTrue(tree, tree.contains("Site B"));
    }

    @Test
    public void classViewAndPartialAndFullTrees() throws Exception {
        String tree = browser.getPage(BASE + "GetTreeDefinitionAction.do?view=" + VIEW + "&instance=2");
        tree = browser.getPage(BASE + "OpenBranchAction.do?instance=2&expand=true&name=" + id(tree, "Network"));
        tree = browser.getPage(BASE + "OpenBranchAction.do?instance=2&expand=true&name=" + id(tree, "Site"));
        // The Site class node links to advanced search with its own id as ndid.
        assertTrue(tree, tree.contains("/activator/AdvancedSearchAction.do?vi=2&amp;ndid=" + id(tree, "Site")));
        String element = id(tree, "Element");
        // A partial tree for one key shows only Router 2 and its ancestors; a sibling such as
        // Router 1 is not read.
        tree = browser.getPage(BASE + "GetPartialTreeInstanceAction.do?vi=2&instance=4&ndid=" + element + "&pk=r2");
        assertTrue(tree, tree.contains("Router 2") && tree.contains("Site A") && !tree.contains("Router 1"));
        // The full tree follows the route of class names, encoded as Network|Site|Element, down to
        // r4 and selects it.
        tree = browser.getPage(BASE + "GetFullTreeInstanceAction.do?view=" + VIEW + "&instance=3&route=Network%7CSite%7CElement&pk=r4");
        assertTrue(tree, tree.contains("class=\"selected\"><img src=\"/activator/images/inventory/element.gif\" alt=\"\"> <span class=\"label\">Router 4"));
    }

    @Test
    public void filterIsAppliedSavedWithinTheLimitAndOpenedFromTheMenu() throws Exception {
        siteA("5");
        String dialog = browser.getPage(BASE + "GetFilterAction.do?instance=5");
        // The filter dialog lists the status field with its value list, including down.
        assertTrue(dialog, dialog.contains("name=\"fieldName0\" value=\"status\"") && dialog.contains("<option value=\"down\""));
        // The raw post gives the view key unencoded, since post URL-encodes each value itself.
        String tree = browser.postPage(BASE + "RefreshTreeAction.do", "instance", "5", "view", "demo||Network", "refresh", "true", "isFiltered", "true",
                "fieldName0", "status", "fieldValue0", "down");
        tree = browser.getPage(BASE + "OpenBranchAction.do?instance=5&expand=true&name=" + id(tree, "Site A"));
        // With status=down, Router 1 is gone while Router 2 and Switch 5 remain.
        assertTrue(tree, tree.contains("Router 2 (down)") && tree.contains("Switch 5") && !tree.contains("Router 1"));
        assertTrue(browser.postPage(BASE + "SaveFilterAction.do", "instance", "5", "filterName", "down", "filterDescription", "Down ones",
                "fieldName0", "status", "fieldValue0", "down").contains("Saved."));
        String menu = browser.getPage("/activator/jsp/inventory/menu.jsp");
        // The saved filter appears under Stored Filters as a link that opens the view with
        // filterName=down.
        assertTrue(menu, menu.contains("\"Stored Filters\"") && menu.contains("GetTreeInstanceAction.do?view=" + VIEW + "&filterName=down"));
        tree = browser.getPage(BASE + "GetTreeInstanceAction.do?view=" + VIEW + "&instance=6&filterName=down");
        tree = browser.getPage(BASE + "OpenBranchAction.do?instance=6&expand=true&name=" + id(tree, "Network"));
        tree = browser.getPage(BASE + "OpenBranchAction.do?instance=6&expand=true&name=" + id(tree, "Site A"));
        assertTrue(tree, tree.contains("Router 2 (down)") && !tree.contains("Router 1"));
        // With down already saved, f2 to f5 make five stored filters, so f6 is refused.
        for (int i = 2; i <= 5; i++) {
            browser.postPage(BASE + "SaveFilterAction.do", "instance", "5", "filterName", "f" + i, "fieldName0", "status", "fieldValue0", "up");
        }
        String refused = browser.postPage(BASE + "SaveFilterAction.do", "instance", "5", "filterName", "f6", "fieldName0", "status", "fieldValue0", "up");
        assertTrue(refused, refused.contains("Max limit stored filters excedeed"));
    }

    @Test
    public void filterDialogAppliesToTheViewItWasOpenedFor() throws Exception {
        try (WebClient web = Console.browser("admin", "admin")) {
            // The second link under menu0 opens the instance view. The Filter dialog applied from
            // there must filter that same view, which the rendered text shows.
            HtmlPage tree = menu(web).getHtmlElementById("menu0").getElementsByTagName("a").get(1).click();
            HtmlForm filter = ((HtmlPage) tree.getAnchorByText("Filter").click()).getHtmlElementById("filter");
            filter.getSelectByName("fieldValue0").setSelectedAttribute("down", true);
            String text = ((HtmlPage) filter.getInputByValue("Apply").click()).asNormalizedText();
            assertTrue(text, text.contains("Router 2 (down)") && text.contains("Switch 5") && !text.contains("Router 1"));
        }
    }

    @Test
    public void branchSearchAndChainedAdvancedSearchOpenTheFoundItemInTheTree() throws Exception {
        try (WebClient web = Console.browser("admin", "admin")) {
            HtmlForm form = ((HtmlPage) click(classView(web), "Site", "Search")).getHtmlElementById("search");
            form.getInputByName("status").setValue("down");
            // A Search on Site for status down lists Site B and no Element such as Router 2.
            String found = ((HtmlPage) form.getInputByValue("Search").click()).getHtmlElementById("results").asNormalizedText();
            assertTrue(found, found.contains("Site B") && !found.contains("Router 2"));

            form = ((HtmlPage) click(classView(web), "Element", "Advanced Search")).getHtmlElementById("search");
            form.getInputByName("value_1_status").setValue("down");
            HtmlPage results = form.getInputByValue("Search").click();
            found = results.getHtmlElementById("results").asNormalizedText();
            assertTrue(found, found.contains("Router 2") && !found.contains("Site B") && !found.contains("Switch 5"));
            // The Element advanced search lists Router 2 only, with five header cells in the
            // results table.
            assertEquals(found, 5, results.getByXPath("//table[@id='results']//th").size());

            form = ((HtmlPage) click(classView(web), "Element", "Advanced Search")).getHtmlElementById("search");
            // Conditions on the name of Site and the status of Element are combined: only routers
            // of Site A that are up are listed.
            form.getInputByName("value_0_name").setValue("Site A");
            form.getInputByName("value_1_status").setValue("up");
            results = form.getInputByValue("Search").click();
            found = results.asNormalizedText();
            assertTrue(found, found.contains("Router 1") && found.contains("Router 4") && !found.contains("Router 2"));
            // Clicking a result row loads the partial tree into the browser's current window,
            // which is read from there.
            results.getHtmlElementById("results_r4").click();
            HtmlPage partial = (HtmlPage) web.getCurrentWindow().getEnclosedPage();
            String tree = partial.asNormalizedText();
            // the found item's ancestors, whose children are not read, have no paging and no operations; the found item's act on it
            assertTrue(tree, tree.contains("Site A") && tree.contains("Router 4 (up)") && !tree.contains("Router 1") && !tree.contains("next"));
            // The operation link's text is the operation name followed by two spaces and the
            // node's label.
            tree = click(partial, "Router 4", "Restart  Router 4 (up)").asNormalizedText();
            assertTrue(tree, tree.contains("restart_element"));
        }
    }

    @Test
    public void listOfValuesFindsTheBeanClassAlsoWhereTheSessionsClassCannotSeeIt() throws Exception {
        // as in the container, whose session class is loaded where the web app's classes are not seen
        ClassLoader container = new ClassLoader(ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                // Only javax.servlet classes are loaded, through the loader that loaded
                // HttpSession; anything else is not found, so this loader cannot see the web app's
                // classes.
                if (name.startsWith("javax.servlet.")) {
                    return HttpSession.class.getClassLoader().loadClass(name);
                }
                throw new ClassNotFoundException(name);
            }
        };
        // A session proxy whose class comes from that loader and whose every method returns null.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(container, new Class<?>[] {HttpSession.class}, (proxy, method, args) -> null);
        // getValues must still find the Resource bean class through another loader and return its
        // two status values in order.
        assertEquals("[down, up]", String.valueOf(DefinitionSearch.getValues("com.hp.ov.activator.inventory.standin.Resource", "listOfValuesStatus", session, "inventoryDB")));
    }

    @Test
    public void advancedSearchListsValuesRunsSavesWithinTheLimitAndReopens() throws Exception {
        String tree = browser.getPage(BASE + "GetTreeDefinitionAction.do?view=" + VIEW + "&instance=7");
        tree = browser.getPage(BASE + "OpenBranchAction.do?instance=7&expand=true&name=" + id(tree, "Network"));
        String site = id(tree, "Site");
        String form = browser.getPage(operation(tree, "Site", "Advanced Search"));
        // The advanced search form lists the Site status as a list-of-values condition.
        assertTrue(form, form.contains("name=\"cond\" value=\"0|com.hp.ov.activator.inventory.standin.Site|Site|status|Listofvalues\""));
        String values = browser.getPage("/activator/AdvancedSearchGetValuesAction.do?beanclass=com.hp.ov.activator.inventory.standin.Resource&listofvalues=listOfValuesStatus&dsn=inventoryDB");
        assertTrue(values, values.contains("<li>down</li><li>up</li>"));
        // Pairs of parameter name and value. Index 19 is the fsvalues value, which later steps
        // swap; allfsattributes is repeated once for each result column.
        String[] search = { "ndid", site, "vi", "7", "tabname", "search7", "fsbeans", "Site", "fsbeanclasses", "com.hp.ov.activator.inventory.standin.Site",
                "fsbeanpositions", "0", "fsattributes", "status", "fsoperators", "==", "fstype", "Listofvalues", "fsvalues", "down",
                "allfsattributes", "name", "allfsattributes", "status" };
        String results = browser.postPage("/activator/AdvancedSearchCommitAction.do", search);
        assertTrue(results, results.contains("<td>Site B</td>") && results.contains("<td>down</td>") && !results.contains("Site A"));
        // A value that no site has gives No result; down is then restored for the saves.
        search[19] = "none";
        assertTrue(browser.postPage("/activator/AdvancedSearchCommitAction.do", search).contains("No result."));
        search[19] = "down";
        for (int i = 0; i < 5; i++) {
            String[] save = java.util.Arrays.copyOf(search, search.length + 4);
            save[search.length] = "storeSearch";
            save[search.length + 1] = "true";
            save[search.length + 2] = "store_search_name";
            // The fifth save uses a name with & and a value with a double quote, checking that
            // both survive being stored and opened again.
            save[search.length + 3] = i == 4 ? "down & up" : "down sites " + i;
            save[19] = i == 4 ? "6\" rack" : "down";
            String saved = browser.postPage("/activator/SaveAdvancedSearchCommitAction.do", save);
            assertTrue(saved, saved.contains("Saved."));
        }
        // The sixth save copies search after index 19 was set back to down and is refused because
        // five searches are already stored.
        String[] sixth = java.util.Arrays.copyOf(search, search.length + 4);
        System.arraycopy(new String[] { "storeSearch", "true", "store_search_name", "sixth" }, 0, sixth, search.length, 4);
        String refused = browser.postPage("/activator/SaveAdvancedSearchCommitAction.do", sixth);
        assertTrue(refused, refused.contains("Max limit stored searches excedeed"));
        String menu = browser.getPage("/activator/jsp/inventory/menu.jsp");
        // In the menu link, the saved name's spaces appear as +; opening the view below encodes
        // them as %20.
        assertTrue(menu, menu.contains("\"Stored Searches\"") && menu.contains("GetTreeDefinitionAction.do?view=" + VIEW + "&search=down+sites+0"));
        tree = browser.getPage(BASE + "GetTreeDefinitionAction.do?view=" + VIEW + "&instance=8&search=down%20sites%200");
        // Takes the URL that the tree page hands to parent.addRimToMenu for tab 2, Advanced
        // Search, and opens it to check that the saved condition is filled in again.
        Matcher open = Pattern.compile("parent.addRimToMenu\\(2, 'Advanced Search', true, '([^']*)'").matcher(tree);
        assertTrue(tree, open.find());
        form = browser.getPage(open.group(1));
        assertTrue(form, form.contains("as.addSearchOption(\"Site\", \"com.hp.ov.activator.inventory.standin.Site\", \"status\""));
        try (WebClient web = Console.browser("admin", "admin")) {
            menu(web).getAnchorByText("down sites 0").click();
            String found = ((HtmlPage) web.getCurrentWindow().getEnclosedPage()).asNormalizedText();
            assertTrue(found, found.contains("Site B") && !found.contains("Site A"));
            // The search whose value is 6" rack matches no site and lists No result.
            menu(web).getAnchorByText("down & up").click();
            found = ((HtmlPage) web.getCurrentWindow().getEnclosedPage()).asNormalizedText();
            assertTrue(found, found.contains("No result."));
        }
    }

    private static String field(String page, String name) {
        // The value of the input with that exact name; the name is quoted so : and _ in it are
        // matched literally.
        Matcher m = Pattern.compile("name=\"" + Pattern.quote(name) + "\" value=\"([^\"]*)\"").matcher(page);
        assertTrue(name + " in " + page, m.find());
        return m.group(1);
    }

    private String commit(String confirm, String action) throws Exception {
        // Posts back the confirm page's vi, ndid, PrimaryKey and __HASH_CODE, with the data source
        // fixed to inventoryDB.
        return browser.postPage(action, "vi", field(confirm, "vi"), "ndid", field(confirm, "ndid"), "datasource", "inventoryDB",
                "PrimaryKey", field(confirm, "PrimaryKey"), "__HASH_CODE", field(confirm, "__HASH_CODE"));
    }

    @Test
    public void reserveChecksTheHashAndReleaseGivesTheUnitBack() throws Exception {
        String tree = siteA("9");
        String confirm = browser.getPage(operation(tree, "Router 1", "Reserve"));
        // The confirm page shows the available count before the change: 2, and 1 after the reserve
        // commits.
        assertTrue(confirm, confirm.contains("<span id=\"count\">2</span>"));
        assertTrue(commit(confirm, "/activator/inventory/InstanceReserveCommitAction.do").contains("Available: <span id=\"count\">1</span>"));
        confirm = browser.getPage(operation(tree, "Router 1", "Reserve"));
        // Changing r1's status after the confirm page was built makes its hash stale, so the
        // commit is refused with a CRC error.
        try (Connection c = db("inventorydb")) {
            c.createStatement().executeUpdate("UPDATE INV_RESOURCE SET STATUS = 'moved' WHERE ID = 'r1'");
        }
        String refused = commit(confirm, "/activator/inventory/InstanceReserveCommitAction.do");
        assertTrue(refused, refused.contains("CRC check error!"));
        // The status is put back to up, and the tree is opened again before the Release link is
        // taken.
        try (Connection c = db("inventorydb")) {
            c.createStatement().executeUpdate("UPDATE INV_RESOURCE SET STATUS = 'up' WHERE ID = 'r1'");
        }
        confirm = browser.getPage(operation(siteA("9"), "Router 1", "Release"));
        assertTrue(confirm, confirm.contains("<span id=\"count\">1</span>"));
        // Release raises the available count from 1 back to 2.
        assertTrue(commit(confirm, "/activator/inventory/InstanceReleaseCommitAction.do").contains("Available: <span id=\"count\">2</span>"));
    }

    @Test
    public void workflowOperationsStartOrWaitForTheirJob() throws Exception {
        String tree = siteA("10");
        String form = browser.getPage(operation(tree, "Router 1", "Restart"));
        // The Restart form names the workflow and fills in r1 as its first parameter.
        assertTrue(form, form.contains("<h1>restart_element</h1>") && form.contains("name=\"ParameterExt0value\" value=\"r1\""));
        String started = browser.postPage("/activator/inventory/startworkflowSubmitAction.do", "_current_operation_workflow_id",
                field(form, "_current_operation_workflow_id"), "ParameterExt0value", "r1", "ParameterExt1value", "maintenance");
        assertTrue(started, started.matches("(?s).*Job <span id=\"job\">\\d+</span> of restart_element <span id=\"status\">started.*"));
        // Router 2 is on the branch's second page, so the tree scrolls there before its Check link
        // is taken.
        tree = browser.getPage(BASE + "ScrollBranchAction.do?instance=10&scroll=next&name=" + id(tree, "Site A"));
        form = browser.getPage(operation(tree, "Router 2", "Check"));
        String page = browser.postPage("/activator/inventory/startworkflowSubmitAction.do", "_current_operation_workflow_id",
                field(form, "_current_operation_workflow_id"), "ParameterExt0value", "r2");
        // Polls the wait page with the workflow id every 100 ms, at most 50 times, while the job
        // still shows started.
        for (int i = 0; i < 50 && page.contains(">started<"); i++) {
            Thread.sleep(100);
            page = browser.getPage("/activator/jsp/inventory/jobWait.jsp?id=" + field(form, "_current_operation_workflow_id"));
        }
        // A finished job lists its variables, including the element r2 and a job id.
        assertTrue(page, page.contains(">finished<") && page.contains("ELEMENT=r2") && page.contains("JOB_ID="));
    }

    @Test
    public void tabsCloseAndTheModuleSwitchesToASolutionPage() throws Exception {
        siteA("11");
        // Closing the tab removes view11 from the session; the tree page, the filter dialog and
        // advanced search for instance 11 then fail.
        assertTrue(browser.getPage(BASE + "CleanSessionAction.do?sessionAttribute0=view11").contains("Closed."));
        assertEquals(500, browser.get("/activator/jsp/inventory/tree.jsp?instance=11").statusCode());
        assertTrue(browser.getPage(BASE + "GetFilterAction.do?instance=11").contains("Filter exception"));
        assertTrue(browser.getPage("/activator/AdvancedSearchAction.do?vi=11&ndid=x").contains("could not be executed"));
        // toModule shows the page under the demo prefix; with any other prefix it answers 500.
        assertTrue(browser.getPage("/activator/inventory/toModule.do?hpsa_inventory_switch_struts_prefix=demo&hpsa_inventory_switch_struts_page=/jsp/inventory/closed.jsp").contains("Closed."));
        assertEquals(500, browser.get("/activator/inventory/toModule.do?hpsa_inventory_switch_struts_prefix=other&hpsa_inventory_switch_struts_page=/jsp/inventory/closed.jsp").statusCode());
    }
}
