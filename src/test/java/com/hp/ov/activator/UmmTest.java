/*
 * Drives the user-management pages the way an administrator's browser would, by posting JSF and
 * PrimeFaces form fields by hand. The last response is always kept in page; submit posts form f of
 * that page, and ajax, tab, select and transfer add the PrimeFaces event parameters on top of
 * submit, so each call depends on the page left by the one before it. Tests create teams, roles
 * and users, assign through pick lists with select, transfer and then an assign button, and check
 * the results by re-selecting rows and reading the target list. Other users log in through fresh
 * Console sessions to check what the assignments allow them to see. sqlIn seeds stored filters and
 * searches straight into the in-memory inventory database.
 */
package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Users, roles, teams, passwords and stored filters/searches, as an administrator runs them in the pages of jsf/umm. */
public class UmmTest {

    /**
     * The tabbed main page: users at index 0, roles at 1, teams at 2, filters at 6 and searches at
     * 7, as used in the tab calls.
     */
    private static final String UMM = "/activator/jsf/umm/umm.jsf";

    /**
     * Administrator's session; other users log in through Console instances of their own.
     */
    private final Console browser = new Console();
    /** The last page (or partial response) the browser got. */
    private String page;

    /**
     * This overwrites page even when another user's console fetched it, so tests call open(UMM)
     * again before the admin's next submit.
     */
    private String open(Console console, String path) throws Exception {
        page = console.get(path).body();
        return page;
    }

    private String open(String path) throws Exception {
        return open(browser, path);
    }

    /** Submits form f of the last page with the fields, e.g. ("f:name", "x", "f:save", ""). */
    private String submit(String path, String... fields) throws Exception {
        // Appends the pair f=f, the hidden field JSF uses to recognise which form was posted; two
        // extra slots hold it.
        String[] all = Arrays.copyOf(fields, fields.length + 2);
        all[fields.length] = "f";
        all[fields.length + 1] = "f";
        // The previous page is kept because a partial response may not carry a new view state.
        String state = page;
        page = browser.submit(path, page, all).body();
        // A partial response puts the new view state in the CDATA of the update whose id ends in
        // ViewState:0.
        Matcher partial = Pattern.compile("ViewState:0\"><!\\[CDATA\\[([^\\]]*)").matcher(page);
        // For an XML partial response, a text fragment shaped like the hidden view-state input is
        // appended, so page keeps a view state for the next submit. It uses the new state if the
        // response has one and otherwise the old one; the previous page must contain a
        // javax.faces.ViewState field, or old.group throws.
        if (page.startsWith("<?xml")) {
            Matcher old = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]*)\"").matcher(state);
            old.find();
            page += " name=\"javax.faces.ViewState\" value=\"" + (partial.find() ? partial.group(1) : old.group(1)) + "\"";
        }
        return page;
    }

    /** What a browser sends for a PrimeFaces ajax event of the component (its whole form re-rendered). */
    private String ajax(String path, String source, String event, String... fields) throws Exception {
        // Twelve extra slots hold six name/value pairs; with two caller fields the array has 14
        // entries, the fields at 0 to 1 and the event pairs at 2 to 13. Rendering f re-renders the
        // whole form, which lets target read pick lists from the response.
        String[] all = Arrays.copyOf(fields, fields.length + 12);
        System.arraycopy(new String[] {"javax.faces.partial.ajax", "true", "javax.faces.source", source, "javax.faces.partial.execute",
                source, "javax.faces.partial.render", "f", "javax.faces.behavior.event", event, "javax.faces.partial.event", event}, 0,
                all, fields.length, 12);
        return submit(path, all);
    }

    private String tab(String id, int index) throws Exception {
        // tab("rolesTab", 1) sends f:tabs_newTab=f:tabs:rolesTab and 1 as both tab index and
        // active index; the index must match the tab's position.
        return ajax(UMM, "f:tabs", "tabChange", "f:tabs_newTab", "f:tabs:" + id, "f:tabs_tabindex", "" + index, "f:tabs_activeIndex", "" + index);
    }

    private String select(String table, String rowKey) throws Exception {
        // select("users", "ann") sends ann as both the instant selection and
        // f:tabs:users_selection, and the re-rendered form shows that row's pick lists.
        return ajax(UMM, "f:tabs:" + table, "rowSelect", "f:tabs:" + table + "_instantSelection", rowKey, "f:tabs:" + table + "_selection", rowKey);
    }

    /** Moves the pick list's items to its target (or back) as the browser reports it. */
    private String transfer(String pickList, boolean add, String item) throws Exception {
        // With add true the item is reported in the target list; with false it goes back to the
        // source, as used to take an operation away from a role.
        return ajax(UMM, "f:tabs:" + pickList, "transfer", "f:tabs:" + pickList + "_transferred", item, "f:tabs:" + pickList + "_add", "" + add,
                "f:tabs:" + pickList + (add ? "_target" : "_source"), item);
    }

    /** The values in the pick list's target, as "[a][b]". */
    private String target(String pickList) {
        // DOTALL lets the lazy match cross lines and stop at the first closing ul after the named
        // pick list's target; if it is not found, the assertion fails and shows the page.
        Matcher list = Pattern.compile("id=\"f:tabs:" + pickList + "\".*?ui-picklist-target[^>]*>(.*?)</ul>", Pattern.DOTALL).matcher(page);
        assertTrue(page, list.find());
        // Each li becomes its data-item-value in brackets, so two items a and b give "[a][b]", and
        // an empty target gives "", as asserted after removing an operation.
        return list.group(1).replaceAll("<li[^>]*data-item-value=\"([^\"]*)\"[^>]*>[^<]*</li>", "[$1]");
    }

    private static void sql(String... statements) throws Exception {
        sqlIn("uidb", statements);
    }

    private static void sqlIn(String db, String... statements) throws Exception {
        // jdbc:h2:mem with a name shares that database with every connection in the JVM, and
        // DB_CLOSE_DELAY=-1 keeps it alive after this connection closes, so the application sees
        // the rows. Statements run in order, and the first one that fails throws and skips the
        // rest.
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:" + db + ";MODE=Oracle;DB_CLOSE_DELAY=-1"); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    /**
     * The page is opened with the query, for example "?modify=ann" or "?copy=ann", so the post
     * carries that page's view state.
     */
    private void saveUser(String query, String... fields) throws Exception {
        open("/activator/jsf/umm/user.jsf" + query);
        submit("/activator/jsf/umm/user.jsf", fields);
    }

    /**
     * Used for both kind "team" and kind "role"; a duplicate name leaves an error message on page
     * instead of saving.
     */
    private void create(String kind, String name, String description) throws Exception {
        open("/activator/jsf/umm/" + kind + ".jsf");
        submit("/activator/jsf/umm/" + kind + ".jsf", "f:name", name, "f:description", description, "f:save", "");
    }

    @Test
    public void usersAreCreatedModifiedCopiedDisabledAndDeleted() throws Exception {
        browser.login("admin", "admin");
        create("team", "usersteam", "Team of the users test");
        // Saving without a password is rejected, so no user ann exists yet.
        saveUser("", "f:username", "ann", "f:realName", "Ann", "f:team", "usersteam", "f:save", "");
        assertTrue(page, page.contains("A password is required"));
        saveUser("", "f:username", "ann", "f:password", "pw1", "f:passwordConfirm", "pw1", "f:realName", "Ann", "f:team", "usersteam",
                "f:teamAdministrator", "on", "f:save", "");
        assertFalse(page, page.contains("Error"));
        // A second save with the same username is refused, even with a different password.
        saveUser("", "f:username", "ann", "f:password", "pw2", "f:passwordConfirm", "pw2", "f:team", "usersteam", "f:save", "");
        assertTrue(page, page.contains("User ann already exists"));

        // Modifying sends only the changed fields; the reopened page must show the stored company
        // and the selected team.
        saveUser("?modify=ann", "f:realName", "Ann Smith", "f:company", "ACME", "f:team", "usersteam", "f:save", "");
        assertTrue(open("/activator/jsf/umm/user.jsf?modify=ann"), page.contains("value=\"ACME\"") && page.contains("selected=\"selected\">usersteam<"));
        // Copying ann makes bea, and only the username and password are given here.
        saveUser("?copy=ann", "f:username", "bea", "f:password", "pw3", "f:passwordConfirm", "pw3", "f:save", "");
        assertTrue(open(UMM), page.contains("<td role=\"gridcell\">Ann Smith</td>") && page.contains("data-rk=\"bea\""));

        // The row is selected first so the pick list belongs to ann; the assign post then repeats
        // both the selection and the target.
        select("users", "ann");
        submit(UMM, "f:tabs:users_selection", "ann", "f:tabs:userRoles_target", "admin", "f:tabs:assignRoles", "");
        assertTrue(page, page.contains("Roles have been assigned"));
        select("users", "ann");
        // Selecting the row again re-renders the pick list from stored data, which proves the role
        // was saved.
        assertEquals("[admin]", target("userRoles"));

        // disableUser toggles the user's state: the first post disables ann, the second enables
        // her again.
        submit(UMM, "f:tabs:users_selection", "ann", "f:tabs:disableUser", "");
        assertTrue(page, page.contains("User has been disabled"));
        // A fresh session shows the effect: a disabled user's login goes to loginFailure with
        // errorType=user, and an enabled one reaches main.jsp.
        assertEquals(Console.url("/activator/jsp/loginFailure.jsp?errorType=user"), Console.location(new Console().login("ann", "pw1")));
        submit(UMM, "f:tabs:users_selection", "ann", "f:tabs:disableUser", "");
        assertTrue(page, page.contains("User has been enabled"));
        assertEquals(Console.url("/activator/jsp/main.jsp"), Console.location(new Console().login("ann", "pw1")));

        // Deleting bea also removes her row from the users table that is rendered again.
        submit(UMM, "f:tabs:users_selection", "bea", "f:tabs:deleteUser", "");
        assertTrue(page, page.contains("User has been deleted") && !page.contains("data-rk=\"bea\""));
    }

    @Test
    public void rolesGetViewTreesOperationBranchAndDiagramOperationTypes() throws Exception {
        browser.login("admin", "admin");
        create("role", "operators", "Operators");
        open("/activator/jsf/umm/role.jsf?modify=operators");
        submit("/activator/jsf/umm/role.jsf", "f:description", "Network operators", "f:save", "");
        open(UMM);
        // Renaming the description must show up in the roles table once the roles tab is rendered.
        assertTrue(tab("rolesTab", 1), page.contains("<td role=\"gridcell\">Network operators</td>"));

        // the shipped inventory tree and Network diagram, as deployed
        select("roles", "operators");
        // Transfers only change the pick lists on the page; nothing is stored until the matching
        // assign button is posted in the loop below.
        transfer("roleTrees", true, "demo__Network");
        transfer("roleOperations", true, "demo__Network__maintenance");
        transfer("roleBranches", true, "demo__Network__Element");
        transfer("roleBranches", true, "demo__Network__Network");
        transfer("roleBranches", true, "demo__Network__Site");
        transfer("roleDiagramOperations", true, "demo__Network__restart");
        // Each assign button is posted on its own, and none may render an error.
        for (String button : new String[] {"assignTrees", "assignOperations", "assignBranches", "assignDiagramOperations"}) {
            submit(UMM, "f:tabs:roles_selection", "operators", "f:tabs:" + button, "");
            assertFalse(page, page.contains("Error"));
        }
        select("roles", "operators");
        assertEquals("[demo__Network]", target("roleTrees"));
        assertEquals("[demo__Network__maintenance]", target("roleOperations"));
        assertEquals("[demo__Network__Element][demo__Network__Network][demo__Network__Site]", target("roleBranches"));
        assertEquals("[demo__Network__restart]", target("roleDiagramOperations"));
        // Moving the operation back and assigning again leaves the role with no operations, so
        // target returns "".
        transfer("roleOperations", false, "demo__Network__maintenance");
        submit(UMM, "f:tabs:roles_selection", "operators", "f:tabs:assignOperations", "");
        select("roles", "operators");
        assertEquals("", target("roleOperations"));

        // the diagram offers the granted type's operation to users of the role only (gil, of a team with the role)
        String diagram = "/activator/jsp/xmaps/diagram.jsp?name=Network&solution=demo";
        // The role goes to netteam, and gil is a member of it. The empty f:firstTimeLogin, unlike
        // cid's "on", keeps gil off the password page.
        create("team", "netteam", "Network team");
        open(UMM);
        tab("teamsTab", 2);
        select("teams", "netteam");
        submit(UMM, "f:tabs:teams_selection", "netteam", "f:tabs:teamRoles_target", "operators", "f:tabs:assignTeamRoles", "");
        saveUser("", "f:username", "gil", "f:password", "pw", "f:passwordConfirm", "pw", "f:team", "netteam", "f:firstTimeLogin", "", "f:save", "");
        open(UMM);
        // Through the team, the operators role is offered in gil's role pick list before it is
        // assigned to gil directly.
        assertTrue(tab("usersTab", 0), select("users", "gil").contains("data-item-value=\"operators\""));
        submit(UMM, "f:tabs:users_selection", "gil", "f:tabs:userRoles_target", "operators", "f:tabs:assignRoles", "");
        Console gil = new Console();
        gil.login("gil", "pw");
        // Gil's diagram must script the Restart operation with its workflow launch URL for element
        // r1.
        assertTrue(open(gil, diagram), page.contains("addOperation(\"Restart\",\"window.open('/activator/jsp/inventory/launchWorkflow.jsp?__wfname=restart_element&wfvar__ELEMENT=r1&wfvar__REASON=')\")"));
        // the inventory tree shows gil the granted branch types only, without the operations of types not granted
        String tree = "/activator/inventory/default/GetFullTreeInstanceAction.do?view=demo%7C%7CNetwork&instance=1&route=Network%7CSite%7CElement&pk=r1";
        // %7C is an encoded "|", so the view is demo||Network; gil sees the granted Element branch
        // but not Switch 5 or the Reserve and Restart operations.
        assertTrue(open(gil, tree), page.contains("Router 1 (up)") && !page.contains("Switch 5") && !page.contains(">Reserve<") && !page.contains(">Restart<"));

        open(UMM);
        assertTrue(tab("rolesTab", 1), page.contains("data-rk=\"operators\""));
        // Once the role is deleted, a fresh login for gil loses both the diagram operation and the
        // Network view in the inventory menu.
        submit(UMM, "f:tabs:roles_selection", "operators", "f:tabs:deleteRole", "");
        assertTrue(page, page.contains("Role has been deleted") && !page.contains("data-rk=\"operators\""));
        gil = new Console();
        gil.login("gil", "pw");
        assertFalse(open(gil, diagram), page.contains("\"Restart\""));
        assertFalse(open(gil, "/activator/jsp/inventory/menu.jsp"), page.contains("view=demo%7C%7CNetwork"));
    }

    @Test
    public void teamsAreCreatedModifiedGivenRolesAndDeleted() throws Exception {
        browser.login("admin", "admin");
        create("role", "auditors", "Auditors");
        create("team", "blue", "Blue");
        // A team name can be used only once, and the second create reports that it already exists.
        create("team", "blue", "Blue again");
        assertTrue(page, page.contains("Team blue already exists"));
        open("/activator/jsf/umm/team.jsf?modify=blue");
        submit("/activator/jsf/umm/team.jsf", "f:description", "Blue team", "f:save", "");
        open(UMM);
        assertTrue(tab("teamsTab", 2), page.contains("<td role=\"gridcell\">Blue team</td>"));
        select("teams", "blue");
        submit(UMM, "f:tabs:teams_selection", "blue", "f:tabs:teamRoles_target", "auditors", "f:tabs:assignTeamRoles", "");
        select("teams", "blue");
        assertEquals("[auditors]", target("teamRoles"));
        submit(UMM, "f:tabs:teams_selection", "blue", "f:tabs:deleteTeam", "");
        assertTrue(page, page.contains("Team has been deleted") && !page.contains("data-rk=\"blue\""));
    }

    @Test
    public void passwordsChangeFirstTimeAndAgainstTheDictionary() throws Exception {
        browser.login("admin", "admin");
        // With f:firstTimeLogin "on", cid must change the password at the first login.
        saveUser("", "f:username", "cid", "f:password", "first", "f:passwordConfirm", "first", "f:firstTimeLogin", "on", "f:save", "");
        open("/activator/jsf/umm/unpassword.jsf?add_upwd=true");
        // add_upwd=true is sent again with each post, and each word is added to the forbidden
        // dictionary.
        submit("/activator/jsf/umm/unpassword.jsf", "add_upwd", "true", "f:word", "Secret", "f:add", "");
        submit("/activator/jsf/umm/unpassword.jsf", "add_upwd", "true", "f:word", "Summer", "f:add", "");
        // The filter matches by substring: "ecr" lists Secret but not Summer.
        submit("/activator/jsf/umm/unpassword.jsf", "f:filter", "ecr", "f:search", "");
        assertTrue(page, page.contains("<option value=\"Secret\">") && !page.contains("<option value=\"Summer\">"));

        Console cid = new Console();
        // Until the password is changed, both the login and a later request to main.jsp are sent
        // to password.jsf.
        assertEquals(Console.url("/activator/jsf/umm/password.jsf"), Console.location(cid.login("cid", "first")));
        assertEquals(Console.url("/activator/jsf/umm/password.jsf"), Console.location(cid.get("/activator/jsp/main.jsp")));
        page = cid.get("/activator/jsf/umm/password.jsf").body();
        // Pages for cid are posted through cid's console with the f=f pair added by hand, because
        // submit always uses the admin's browser.
        page = cid.submit("/activator/jsf/umm/password.jsf", page, "f", "f", "f:oldPassword", "first", "f:newPassword", "secret",
                "f:passwordConfirm", "secret", "f:save", "").body();
        // "secret" is refused although the stored word is "Secret", so the dictionary check
        // ignores case.
        assertTrue(page, page.contains("The new password is a forbidden word"));
        page = cid.submit("/activator/jsf/umm/password.jsf", page, "f", "f", "f:oldPassword", "first", "f:newPassword", "second",
                "f:passwordConfirm", "second", "f:save", "").body();
        assertFalse(page, page.contains("Error"));
        // A successful change offers a link back to login, and cid can then log in with the new
        // password.
        assertTrue(page, page.contains("href=\"/activator/jsp/login.jsp\""));
        assertEquals(Console.url("/activator/jsp/main.jsp"), Console.location(new Console().login("cid", "second")));

        Console again = new Console();
        again.login("cid", "second");
        page = again.get("/activator/jsf/umm/password.jsf").body();
        page = again.submit("/activator/jsf/umm/password.jsf", page, "f", "f", "f:oldPassword", "wrong", "f:newPassword", "third",
                "f:passwordConfirm", "third", "f:save", "").body();
        // A wrong old password is refused even for a user who is already logged in.
        assertTrue(page, page.contains("Invalid old password"));
        page = again.submit("/activator/jsf/umm/password.jsf", page, "f", "f", "f:oldPassword", "second", "f:newPassword", "third",
                "f:passwordConfirm", "third", "f:save", "").body();
        assertFalse(page, page.contains("Error"));
        assertEquals(Console.url("/activator/jsp/main.jsp"), Console.location(new Console().login("cid", "third")));

        open("/activator/jsf/umm/unpassword.jsf");
        // Deleting Secret and then searching with an empty filter lists every remaining word,
        // which is only Summer.
        submit("/activator/jsf/umm/unpassword.jsf", "f:words", "Secret", "f:delete", "");
        submit("/activator/jsf/umm/unpassword.jsf", "f:filter", "", "f:search", "");
        assertTrue(page, !page.contains("<option value=\"Secret\">") && page.contains("<option value=\"Summer\">"));
    }

    @Test
    public void storedFiltersAndSearchesAreListedGivenToUsersAndDeleted() throws Exception {
        // The filters table uses row key solution__tree__name, so SOLUTION net, TREE links and
        // NAME down give net__links__down.
        sqlIn("inventorydb", "INSERT INTO INV_FILTER (NAME, TREE, SOLUTION, DESCRIPTION) VALUES ('down', 'links', 'net', 'Links down')",
                "INSERT INTO INV_SEARCH (NAME, TREE, SOLUTION, DESCRIPTION) VALUES ('big', 'links', 'net', 'Big links')");
        browser.login("admin", "admin");
        open(UMM);
        // dan is created in a separate admin session so that page and its view state stay on UMM;
        // the next tab change then lists dan.
        saveUserInOtherSession("dan");
        assertTrue(tab("filtersTab", 6), page.contains("<td role=\"gridcell\">Links down</td>"));
        select("filters", "net__links__down");
        assertTrue(page, page.contains("data-item-value=\"dan\""));
        // dan is put in both the filter's users and its mandatory list in a single post.
        submit(UMM, "f:tabs:filters_selection", "net__links__down", "f:tabs:filterUsers_target", "dan", "f:tabs:filterMandatory_target", "dan",
                "f:tabs:assignFilterUsers", "");
        assertTrue(page, page.contains("Users have been assigned"));
        select("filters", "net__links__down");
        assertEquals("[dan]", target("filterMandatory"));
        submit(UMM, "f:tabs:filters_selection", "net__links__down", "f:tabs:deleteFilter", "");
        assertTrue(page, page.contains("Filter has been deleted") && !page.contains("Links down"));

        // The searches tab is reached through another ajax tab change from the page left after the
        // delete.
        tab("searchesTab", 7);
        select("searches", "net__links__big");
        submit(UMM, "f:tabs:searches_selection", "net__links__big", "f:tabs:searchUsers_target", "dan", "f:tabs:assignSearchUsers", "");
        select("searches", "net__links__big");
        assertEquals("[dan]", target("searchUsers"));
        submit(UMM, "f:tabs:searches_selection", "net__links__big", "f:tabs:deleteSearch", "");
        assertTrue(page, page.contains("Advanced search has been deleted") && !page.contains("Big links"));
    }

    private void saveUserInOtherSession(String name) throws Exception {
        // A Console of its own keeps this post from replacing page or the admin's view state.
        Console admin = new Console();
        admin.login("admin", "admin");
        String form = admin.get("/activator/jsf/umm/user.jsf").body();
        admin.submit("/activator/jsf/umm/user.jsf", form, "f", "f", "f:username", name, "f:password", "pw", "f:passwordConfirm", "pw",
                "f:save", "");
    }

    @Test
    public void loginFollowsTheAssignedRolesAndTeam() throws Exception {
        browser.login("admin", "admin");
        create("team", "red", "Red");
        saveUser("", "f:username", "eve", "f:password", "pw", "f:passwordConfirm", "pw", "f:team", "red", "f:firstTimeLogin", "", "f:save", "");
        saveUser("", "f:username", "fay", "f:password", "pw", "f:passwordConfirm", "pw", "f:team", "red", "f:teamAdministrator", "on", "f:save", "");
        Console eve = new Console();
        eve.login("eve", "pw");
        // eve, a plain team member, sees neither the admin row nor her own in the users table.
        assertFalse(open(eve, UMM), page.contains("data-rk=\"admin\"") || page.contains("data-rk=\"eve\""));
        Console fay = new Console();
        fay.login("fay", "pw");
        // fay, administrator of eve's team, sees eve but not admin.
        assertTrue(open(fay, UMM), page.contains("data-rk=\"eve\"") && !page.contains("data-rk=\"admin\""));

        // page holds fay's response, so UMM is opened again in the admin's session before posting.
        open(UMM);
        submit(UMM, "f:tabs:users_selection", "eve", "f:tabs:userRoles_target", "admin", "f:tabs:assignRoles", "");
        eve = new Console();
        eve.login("eve", "pw");
        // After the admin role is assigned, eve's new login shows the full users list, including
        // admin.
        assertTrue(open(eve, UMM), page.contains("data-rk=\"admin\""));
    }
}
