/*
 * Tests the resource pool pages as an admin does in the browser and checks results both in the
 * returned HTML and in the engine, through getPool of the GenericCLI plug-in. create enters
 * providers with repeated add submits and then creates the pool. press submits the list form with
 * the shown node and a button; search and select build on press; ajax sends the data table's
 * paging and sorting requests. Each test uses its own name prefix, because every pool is looked up
 * by name in the search box.
 */
package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.ov.activator.mwfm.CommonWFManager.PoolGlobalInfo;
import com.hp.ov.activator.pooling.data.PoolConnectionProviderConfigurationDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Resource pools: list, create, edit and run pools, as an administrator does in the browser. */
public class PoolsTest {

    private static final String LIST = "/activator/jsf/pools/poolList.jsf", CREATE = "/activator/jsf/pools/poolCreate.jsf";

    private final Console browser = new Console();

    /**
     * Logging in from the constructor means every test instance starts with an authenticated
     * session.
     */
    public PoolsTest() throws Exception {
        browser.login("admin", "admin");
    }

    /** Creates a pool through the creation page, with providers given as instance, max, idle s, in-use s. */
    private String create(String name, String... providers) throws Exception {
        String page = browser.get(CREATE).body();
        // Providers come in groups of four values. Each add is submitted from the page the
        // previous submit returned, so the list built on the server grows by one per group. A
        // count that is not a multiple of four throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < providers.length; i += 4) {
            page = browser.submit(CREATE, page, "c", "c", "c:instance", providers[i], "c:max", providers[i + 1],
                    "c:idle", providers[i + 2], "c:inUse", providers[i + 3], "c:add", "").body();
        }
        return createIn(page, name);
    }

    private String createIn(String page, String name) throws Exception {
        // Timeouts are entered in seconds; the tests read them back from the engine in
        // milliseconds, such as 60 as 60000.
        return browser.submit(CREATE, page, "c", "c", "c:name", name, "c:plugIn", "GenericCLI", "c:description", "d " + name,
                "c:poolTimeout", "60", "c:borrowingTimeout", "30", "c:create", "").body();
    }

    private static String node(String page) {
        // The node is read from the singleNode field's value; it is null when the page has no such
        // field.
        return find(page, "name=\"f:singleNode\" value=\"([^\"]*)\"");
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        // Returns null instead of failing, so callers can assert that something is absent.
        return m.find() ? m.group(1) : null;
    }

    /** Presses a button of the list form (with the node shown), e.g. "find", "refresh", "register". */
    private String press(String page, String button, String... fields) throws Exception {
        String[] all = new String[fields.length + 6];
        // Six fixed values come first: the form id pair, the shown node and the pressed button
        // with an empty value. The extra fields follow them.
        System.arraycopy(new String[] {"f", "f", "f:singleNode", node(page), "f:" + button, ""}, 0, all, 0, 6);
        System.arraycopy(fields, 0, all, 6, fields.length);
        return browser.submit(LIST, page, all).body();
    }

    private String search(String text) throws Exception {
        return press(browser.get(LIST).body(), "find", "f:search", text);
    }

    /** Searches the pool by name and presses Select in its row. */
    private String select(String name) throws Exception {
        String page = search(name);
        // Finds the data-ri row index of the row whose first cell is exactly the name. The name
        // goes into the pattern unquoted.
        String row = find(page, "data-ri=\"(\\d+)\"[^>]*><td role=\"gridcell\">" + name + "</td>");
        // The row's Select button is named by that index, as pools:<index>:sel inside form f.
        return press(page, "pools:" + row + ":sel");
    }

    private static String rows(String page) {
        // Joins the first cell of each rendered row with commas; a page with no rows gives "".
        return String.join(",", Pattern.compile("<tr data-ri=\"\\d+\"[^>]*><td role=\"gridcell\">([^<]*)</td>").matcher(page)
                .results().map(m -> m.group(1)).toList());
    }

    /** A paging or sorting request as the data table's script sends it. */
    private String ajax(String page, String... fields) throws Exception {
        String[] all = new String[fields.length + 12];
        // Twelve fixed values mark a partial request that the f:pools table both sends and
        // renders. The paging or sorting fields are appended after them.
        System.arraycopy(new String[] {"javax.faces.partial.ajax", "true", "javax.faces.source", "f:pools", "javax.faces.partial.execute", "f:pools",
                "javax.faces.partial.render", "f:pools", "f:pools_encodeFeature", "true", "f", "f"}, 0, all, 0, 12);
        System.arraycopy(fields, 0, all, 12, fields.length);
        return browser.submit(LIST, page, all).body();
    }

    private static PoolGlobalInfo engine(String pool) throws Exception {
        // Returns null when the plug-in has no pool of that name, which the tests rely on.
        return Console.engine().getPool("GenericCLI", pool);
    }

    @Test
    public void listIsPagedSortedSearchedAndSelected() throws Exception {
        // The seven names are created out of order, each with one provider, to show that the list
        // sorts them.
        for (String n : new String[] {"lsB", "lsA", "lsG", "lsC", "lsE", "lsF", "lsD"}) {
            create(n, "p", "1", "1", "1");
        }
        // A pool with no providers, whose name does not match the search.
        create("other");
        String page = search("ls");
        // The first page holds five rows sorted by name, and rowCount reports all seven matches.
        assertEquals("lsA,lsB,lsC,lsD,lsE", rows(page));
        assertTrue(page, page.contains("rowCount:7"));
        // first=5 with rows=5 asks for the second page, which holds the remaining two.
        assertEquals("lsF,lsG", rows(ajax(page, "f:pools_pagination", "true", "f:pools_first", "5", "f:pools_rows", "5")));
        // sortDir -1 sorts by name in descending order and shows the first five.
        assertEquals("lsG,lsF,lsE,lsD,lsC", rows(ajax(page, "f:pools_sorting", "true", "f:pools_sortKey", "f:pools:name", "f:pools_sortDir", "-1")));
        assertEquals("lsC", rows(search("lsC")));
        String selected = select("lsC");
        assertTrue(selected, selected.contains("id=\"f:selected\">lsC (GenericCLI) Enabled<"));
        // After a row is selected, the register button is rendered with the enabled style classes.
        assertTrue(selected, selected.contains("id=\"f:register\" name=\"f:register\" class=\"ui-button ui-widget ui-state-default ui-corner-all ui-button-text-only\""));
    }

    @Test
    public void createdPoolKeepsItsProvidersAndTimeoutsAndANameIsTakenOnce() throws Exception {
        String done = create("crA", "cli-1", "4", "10", "20", "cli-2", "2", "5", "7");
        assertTrue(done, done.contains("Pool configuration created"));
        PoolGlobalInfo pool = engine("crA");
        // Seconds are stored as milliseconds: 60 becomes 60000 and 30 becomes 30000.
        assertEquals(Long.valueOf(60000), pool.persistedConfig.getPoolTimeout());
        assertEquals(Long.valueOf(30000), pool.persistedConfig.getBorrowingTimeout());
        assertEquals(2, pool.persistedConfig.getConnectionProviderConfigurations().size());
        PoolConnectionProviderConfigurationDescriptor second = pool.persistedConfig.getConnectionProviderConfigurations().get(1);
        // Each provider keeps its instance and the pool name. Its idle and in-use timeouts are
        // converted to milliseconds (5 to 5000, 7 to 7000), while max stays a plain count.
        assertEquals("cli-2 crA 2 5000 7000", second.getConnProviderInstance() + " " + second.getPoolName() + " "
                + second.getMaxConnections() + " " + second.getIdleConnTimeout() + " " + second.getInUseConnTimeout());

        String refused = create("crA", "cli-9", "1", "1", "1");
        assertTrue(refused, refused.contains("Unable to create pool - Reason: WFM error - Pool crA of plug-in GenericCLI already exists"));
        // The refused create leaves the existing pool's two providers untouched.
        assertEquals(2, engine("crA").persistedConfig.getConnectionProviderConfigurations().size());
        // The refused page still holds the provider cli-9 entered on it, so crB is created from
        // that page with one provider.
        createIn(refused, "crB");
        assertEquals(1, engine("crB").persistedConfig.getConnectionProviderConfigurations().size());
        // An empty pool timeout fails required-field validation, so no pool is created.
        String empty = browser.submit(CREATE, browser.get(CREATE).body(), "c", "c", "c:name", "crC", "c:plugIn", "GenericCLI",
                "c:poolTimeout", "", "c:borrowingTimeout", "30", "c:create", "").body();
        assertTrue(empty, empty.contains("c:poolTimeout: Validation Error: Value is required."));
        assertEquals(null, engine("crC"));
    }

    @Test
    public void editedPoolAndProvidersAreSaved() throws Exception {
        create("edA", "cli-1", "4", "10", "20");
        // The edit link comes from the search results, with &amp; turned back into & for the
        // request.
        String link = find(search("edA"), "href=\"(poolUpdate.jsf\\?[^\"]*)\"").replace("&amp;", "&");
        String path = "/activator/jsf/pools/" + link;
        String form = browser.get(path).body();
        assertTrue(form, form.contains("name=\"updform:poolTimeout\" value=\"60\""));
        assertTrue(form, form.contains("name=\"updform:providers:0:idle\" value=\"10\""));
        // The _rnd value is sent back unchanged with both the add and the save.
        String rnd = find(form, "name=\"updform:_rnd\" value=\"([^\"]*)\"");
        // Adds a second provider to the edit form before saving.
        form = browser.submit(path, form, "updform", "updform", "updform:_rnd", rnd, "updform:_poolName", "edA", "updform:_plugInName", "GenericCLI",
                "updform:instance", "cli-2", "updform:max", "3", "updform:idle", "8", "updform:inUse", "9", "updform:add", "").body();
        // The save posts both provider rows by index and raises the first provider's max from 4 to
        // 6.
        String saved = browser.submit(path, form, "updform", "updform", "updform:_rnd", rnd, "updform:_poolName", "edA", "updform:_plugInName", "GenericCLI",
                "updform:description", "changed", "updform:poolTimeout", "61", "updform:borrowingTimeout", "31",
                "updform:providers:0:instance", "cli-1", "updform:providers:0:max", "6", "updform:providers:0:idle", "10", "updform:providers:0:inUse", "20",
                "updform:providers:1:instance", "cli-2", "updform:providers:1:max", "3", "updform:providers:1:idle", "8", "updform:providers:1:inUse", "9",
                "updform:save", "").body();
        assertTrue(saved, saved.contains("Pool configuration updated"));
        assertTrue(saved, saved.contains("name=\"updform:poolTimeout\" value=\"61\""));
        PoolGlobalInfo pool = engine("edA");
        // The saved timeout of 61 seconds is stored as 61000.
        assertEquals("changed 61000", pool.persistedConfig.getDescription() + " " + pool.persistedConfig.getPoolTimeout());
        assertEquals(Long.valueOf(6), pool.persistedConfig.getConnectionProviderConfigurations().get(0).getMaxConnections());
        assertEquals(Long.valueOf(8000), pool.persistedConfig.getConnectionProviderConfigurations().get(1).getIdleConnTimeout());
        assertTrue(search("edA").contains(">changed<"));
        // A save with an empty pool timeout fails validation, so the engine keeps the description
        // "changed".
        String empty = browser.submit(path, saved, "updform", "updform", "updform:_rnd", rnd, "updform:_poolName", "edA", "updform:_plugInName", "GenericCLI",
                "updform:description", "emptied", "updform:poolTimeout", "", "updform:borrowingTimeout", "31", "updform:save", "").body();
        assertTrue(empty, empty.contains("updform:poolTimeout: Validation Error: Value is required."));
        assertEquals("changed", engine("edA").persistedConfig.getDescription());
    }

    private static String state(String page) {
        // Returns the text after "(GenericCLI) " in the label of the selected pool.
        return find(page, "id=\"f:selected\">[^<]*\\(GenericCLI\\) ([^<]*)<");
    }

    @Test
    public void selectedPoolRunsThroughItsLifeOnTheNode() throws Exception {
        create("lfA", "cli-1", "4", "10", "20");
        String page = select("lfA");
        // Register puts the pool on the node shown in the form; this step must come before suspend
        // and the later buttons.
        page = press(page, "register");
        assertTrue(page, page.contains("The pool has been registered"));
        String host = node(page);
        assertEquals("RUNNING - Enabled", state(page));
        // The node line shows the pool's per-node state and its used and queued counts.
        assertTrue(page, page.contains("<span class=\"node\">" + host + ": RUNNING, used 0, queued 0</span>"));
        assertEquals("SUSPENDED - Enabled", state(page = press(page, "suspend")));
        assertEquals("RUNNING - Enabled", state(page = press(page, "resume")));
        assertEquals("STOPPED - Enabled", state(page = press(page, "stop")));
        // Unregistering takes away the run state and leaves only Enabled or Disabled.
        assertEquals("Enabled", state(page = press(page, "unregister")));
        assertEquals("Disabled", state(page = press(page, "disable")));
        assertEquals("Enabled", state(page = press(page, "enable")));
        page = press(page, "register");
        // A second registration gives kill something to stop; after kill the state is STOPPED.
        assertEquals("STOPPED - Enabled", state(page = press(page, "kill")));
        // The pool is unregistered before it is deleted.
        page = press(press(page, "unregister"), "delete");
        assertTrue(page, page.contains("The pool has been deleted"));
        assertEquals(null, engine("lfA"));
        assertEquals("", rows(search("lfA")));
    }

    @Test
    public void engineRefusalOnANodeShowsOnThePage() throws Exception {
        create("rfA", "cli-1", "4", "10", "20");
        // The selected page is kept and used later, after another session has already acted on the
        // pool.
        String stale = select("rfA");
        Console other = new Console();
        other.login("admin", "admin");
        String page = other.get(LIST).body();
        // The second session's search is kept by its session, so on the reloaded list the pool is
        // at row 0.
        other.submit(LIST, page, "f", "f", "f:search", "rfA", "f:find", "");
        page = other.submit(LIST, other.get(LIST).body(), "f", "f", "f:pools:0:sel", "").body();
        other.submit(LIST, page, "f", "f", "f:singleNode", node(page), "f:register", "");
        // Registering from the stale page fails on the node; the page shows the engine's reason
        // and not the success message.
        String refused = press(stale, "register");
        assertTrue(refused, refused.contains(node(stale) + ": Pool rfA is already registered on " + node(stale)));
        assertFalse(refused, refused.contains("The pool has been registered"));
    }

    @Test
    public void logLevelWordsInTheSearchBoxSwitchDebugOutput() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream debug = new ByteArrayOutputStream(), info = new ByteArrayOutputStream();
        try {
            // The search box takes the log level word and is cleared afterwards.
            String page = search("logleveldebug");
            assertTrue(page, page.contains("name=\"f:search\" value=\"\""));
            // Only the output of the refresh that follows is captured as the debug sample.
            System.setOut(new PrintStream(debug, true));
            press(page, "refresh");
            // Output is restored between the two captures, so the request that switches the level
            // is not recorded.
            System.setOut(out);
            press(page, "find", "f:search", "loglevelinfo");
            System.setOut(new PrintStream(info, true));
            press(page, "refresh");
        } finally {
            // Restoring System.out in finally keeps a failed assertion from leaving output
            // redirected for later tests.
            System.setOut(out);
        }
        assertTrue(debug.toString(), debug.toString().contains("[POOLUI] [DEBUG] Updating pool list"));
        // After the switch to info, a refresh must print no debug lines.
        assertFalse(info.toString(), info.toString().contains("[DEBUG]"));
    }
}
