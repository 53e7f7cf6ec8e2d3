/*
 * Drives the messages page, the audit trail page and the CSV Exporter as a logged-in admin, with
 * each test logging in first in @Before. Jobs are started straight through the engine by run,
 * tagged with this test's SERVICE_ID, and polled until they end. The pages are then fetched and
 * read with regular expressions (rows, messageOf, tabIndex). JSF form posts and PrimeFaces ajax
 * requests go through browser.submit. The Exporter requests depend on what earlier requests in the
 * same session set up, namely the open queue tab and the applied audit filter.
 */
package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFNoSuchJobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * Message queues, the audit trail and the CSV exports, as a user runs them. Jobs are started
 * through the engine's RMI API: Notify_Operators posts to the NOTICES and ALERTS queues, and every
 * job writes audit records, the one of its first step with its case packet as parameters.
 */
public class MessagesTest {

    private static final String MESSAGES = "/activator/jsf/messages/messages.jsf", AUDIT = "/activator/jsf/audit/audit.jsf";
    private static final String NOTIFY = "Notify_Operators", QUEUE = "NOTICES";

    private final Console browser = new Console();
    /**
     * Differs for each test instance and serves as the SERVICE_ID and the filter name, keeping
     * this test's rows apart from those of other tests and runs.
     */
    private final String unique = "t" + System.nanoTime();

    @Before
    public void logIn() throws Exception {
        browser.login("admin", "admin");
    }

    /** Starts a job of the workflow with the case packet values (name, value, ...) for this test's service; waits for its end. */
    private long run(String workflow, String... values) throws Exception {
        // Values are taken as name/value pairs, so an odd count fails with an index error.
        // SERVICE_ID goes in first, so a "SERVICE_ID" pair in values replaces it.
        WFManager engine = Console.engine();
        HashMap<String, Object> cp = new HashMap<String, Object>();
        cp.put("SERVICE_ID", unique);
        for (int i = 0; i < values.length; i += 2) {
            cp.put(values[i], values[i + 1]);
        }
        long job = engine.startJob(workflow, cp);
        // getRunningJob throws WFNoSuchJobException once the job is gone. With 50 tries 100 ms
        // apart, a job that still runs after about five seconds fails the test.
        for (int i = 0; i < 50; i++) {
            try {
                engine.getRunningJob(job);
                Thread.sleep(100);
            } catch (WFNoSuchJobException ended) {
                return job;
            }
        }
        throw new AssertionError("Job " + job + " did not end");
    }

    /** The id (row key) of the message of the job in the table HTML. */
    private static String messageOf(String html, long job) {
        // Captures the data-rk key of the row whose first cell is exactly the job id; for example,
        // `data-rk="17" class="r"><td>42</td>` gives "17" for job 42.
        Matcher row = Pattern.compile("data-rk=\"(\\d+)\"[^>]*><td[^>]*>" + job + "</td>").matcher(html);
        assertTrue(html, row.find());
        return row.group(1);
    }

    /** The cells of the table rows in the HTML, one "|"-joined string a row. */
    private static List<String> rows(String html) {
        List<String> rows = new ArrayList<String>();
        // The non-greedy group stops at the first </tr>. Cell boundaries then become "|" and the
        // remaining tags are dropped, so "<td>5</td><td class=x>a</td>" becomes "5|a" and an empty
        // cell leaves "||".
        Matcher row = Pattern.compile("<tr [^>]*data-rk[^>]*>(.*?)</tr>").matcher(html);
        while (row.find()) {
            rows.add(row.group(1).replaceAll("</td><td[^>]*>", "|").replaceAll("<[^>]+>", ""));
        }
        return rows;
    }

    /** An ajax request of a PrimeFaces component, as its script sends it. */
    private String ajax(String path, String page, String source, String... fields) throws Exception {
        // Sends the form id "f" as both name and value, the way a JSF form posts itself. The
        // source component is also the one executed and rendered, and the caller's fields follow
        // these.
        List<String> all = new ArrayList<String>(List.of("f", "f", "javax.faces.partial.ajax", "true", "javax.faces.source", source,
                "javax.faces.partial.execute", source, "javax.faces.partial.render", source, source + "_encodeFeature", "true"));
        all.addAll(List.of(fields));
        return browser.submit(path, page, all.toArray(new String[0])).body();
    }

    private String tabIndex(String page, String queue) {
        // Matches the tab link whose label is the queue name followed by " (" and its count, and
        // takes the tab index from an href such as "#f:tabs:1:...".
        Matcher tab = Pattern.compile("<a href=\"#f:tabs:(\\d+):[^\"]*\"[^>]*>" + queue + " \\(").matcher(page);
        assertTrue(page, tab.find());
        return tab.group(1);
    }

    /** Opens the queue's tab on the messages page. */
    private void openQueue(String page, String queue) throws Exception {
        String index = tabIndex(page, queue);
        ajax(MESSAGES, page, "f:tabs", "javax.faces.behavior.event", "tabChange", "javax.faces.partial.event", "tabChange",
                "f:tabs_newTab", "f:tabs:" + index, "f:tabs_tabindex", index);
    }

    @Test
    public void messageQueueIsPagedSortedAndItsMessagesDeleted() throws Exception {
        Matcher count = Pattern.compile(QUEUE + " \\((\\d+)\\)").matcher(browser.get(MESSAGES).body());
        // A queue with no messages has no tab label at all, as the end of the first test shows, so
        // a missing count is taken as 0.
        int before = count.find() ? Integer.parseInt(count.group(1)) : 0;
        long first = run(NOTIFY), second = run(NOTIFY), third = run(NOTIFY);
        String page = browser.get(MESSAGES).body();
        assertTrue(page, page.contains(QUEUE + " (" + (before + 3) + ")"));
        String table = "f:tabs:" + tabIndex(page, QUEUE) + ":table";

        // Sets the page size to 2 from row 0, then sorts column 0, the job id, in descending
        // order. The newest jobs, third and then second, fill the first page.
        ajax(MESSAGES, page, table, table + "_pagination", "true", table + "_first", "0", table + "_rows", "2");
        String sorted = ajax(MESSAGES, page, table, table + "_sorting", "true", table + "_sortKey", table + ":cols:0", table + "_sortDir", "-1");
        assertEquals(2, rows(sorted).size());
        assertTrue(sorted, rows(sorted).get(0).startsWith(third + "|") && rows(sorted).get(1).startsWith(second + "|"));
        // Row 2 starts the second page, which puts the first job on top, since the three jobs just
        // run have the highest ids.
        String secondPage = ajax(MESSAGES, page, table, table + "_pagination", "true", table + "_first", "2", table + "_rows", "2");
        assertTrue(secondPage, rows(secondPage).get(0).startsWith(first + "|"));

        openQueue(page, QUEUE);
        String message = messageOf(sorted, second);
        // A full post selecting the row by its key and pressing the delete button, whose id is the
        // table id with "table" replaced, for example "f:tabs:1:delete". The count drops by one.
        String deleted = browser.submit(MESSAGES, page, "f", "f", table + "_selection", message, table.replace("table", "delete"), "").body();
        assertTrue(deleted, deleted.contains(QUEUE + " (" + (before + 2) + ")"));
        assertFalse(deleted, deleted.contains("data-rk=\"" + message + "\""));

        // After deleteAll the NOTICES tab disappears, while ALERTS, which Notify_Operators also
        // posts to, keeps its tab.
        String emptied = browser.submit(MESSAGES, deleted, "f", "f", table.replace("table", "deleteAll"), "").body();
        assertFalse(emptied, emptied.contains(QUEUE + " ("));
        assertTrue(emptied, emptied.contains("ALERTS ("));
    }

    @Test
    public void auditTrailIsFilteredSortedAndShowsDetails() throws Exception {
        // The first job carries a 1200-character BANDWIDTH value, which the detail page has to cut
        // short. The second job has only the SERVICE_ID.
        long first = run("check_element", "SERVICE", "dsl", "BANDWIDTH", "x".repeat(1200)), second = run("check_element");

        String page = browser.get(AUDIT).body();
        assertTrue(page, page.contains(">User Name<") && page.contains(">Class Name<") && page.contains(">Audit Id<"));
        // The login in @Before writes an audit record of its own.
        assertTrue("login is audited", page.contains("User admin logged in"));

        // Each job has one STEP_START record at step Check, so two rows remain.
        String filtered = browser.submit(AUDIT, page, "f", "f", "f:serviceId", unique, "f:step", "Check", "f:eventType", "STEP_START",
                "f:apply", "").body();
        List<String> rows = rows(filtered);
        assertEquals(filtered, 2, rows.size());
        // An empty cell comes before the job id cell, hence the "||" prefix. The first row of the
        // default order belongs to the first job.
        assertTrue(rows.toString(), rows.get(0).contains("||" + first + "|"));
        // The first cell of the row is the audit id that the detail page takes.
        String started = rows.get(0).substring(0, rows.get(0).indexOf('|'));
        String table = "f:table";
        String sorted = ajax(AUDIT, filtered, table, table + "_sorting", "true", table + "_sortKey", table + ":cols:5", table + "_sortDir", "-1");
        assertTrue(sorted, rows(sorted).get(0).contains("||" + second + "|"));

        String detail = browser.get("/activator/jsf/audit/auditDetail.jsf?audit_id=" + started).body();
        assertTrue(detail, detail.contains("<td>SERVICE</td>\n<td>dsl</td>"));
        // Parameter values are shown at 1000 characters followed by "...", so the 1200 x's are
        // cut.
        assertTrue(detail, detail.contains("<td>BANDWIDTH</td>\n<td>" + "x".repeat(1000) + "...</td>"));

        // A date range long before the jobs ran leaves no rows. It is posted against the
        // unfiltered page.
        String outOfRange = browser.submit(AUDIT, page, "f", "f", "f:serviceId", unique, "f:startDate", "2000-01-01",
                "f:endDate", "2000-12-31", "f:apply", "").body();
        assertEquals(0, rows(outOfRange).size());
    }

    @Test
    public void invalidDatesAreReported() throws Exception {
        String page = browser.get(AUDIT).body();
        // Month 13 and day 45 make the start date invalid, which shows up as a PrimeFaces error
        // message block.
        String invalid = browser.submit(AUDIT, page, "f", "f", "f:serviceId", unique, "f:startDate", "2026-13-45", "f:apply", "").body();
        assertTrue(invalid, invalid.contains("ui-messages-error"));
        // An end date before the start date refuses the save, so no list cell for a solution-less
        // filter of this name appears.
        String reversed = browser.submit(AUDIT, page, "f", "f", "f:name", unique, "f:startDate", "2026-02-01",
                "f:endDate", "2026-01-01", "f:save", "").body();
        assertTrue(reversed, reversed.contains("The end of the date/time range is before its beginning"));
        assertFalse(reversed, reversed.contains("<td>#NoSolution#" + unique + "</td>"));
    }

    @Test
    public void auditFilterIsSavedLoadedAndDeleted() throws Exception {
        String page = browser.get(AUDIT).body();
        String saved = browser.submit(AUDIT, page, "f", "f", "f:name", unique, "f:solution", "sol", "f:role", "admin",
                "f:workflow", "wf", "f:startTime", "08:30", "f:save", "").body();
        // Saved filters are listed as solution/name.
        assertTrue(saved, saved.contains("<td>sol/" + unique + "</td>"));
        String again = browser.submit(AUDIT, saved, "f", "f", "f:name", unique, "f:solution", "sol", "f:save", "").body();
        assertTrue(again, again.contains("A filter with the same name and solution already exists"));

        // Loads from a fresh page, so the workflow and start time shown come from the stored
        // filter and not from the form just posted.
        String fresh = browser.get(AUDIT).body();
        String loaded = browser.submit(AUDIT, fresh, "f", "f", "f:name", unique, "f:solution", "sol", "f:load", "").body();
        assertTrue(loaded, loaded.contains("name=\"f:workflow\" value=\"wf\""));
        assertTrue(loaded, loaded.contains("name=\"f:startTime\" value=\"08:30\""));

        String deleted = browser.submit(AUDIT, loaded, "f", "f", "f:name", unique, "f:solution", "sol", "f:delete", "").body();
        // The message joins name and solution with no separator, for example "t123sol".
        assertTrue(deleted, deleted.contains("The filter " + unique + "sol has been deleted"));
        assertFalse(deleted, deleted.contains("<td>sol/" + unique + "</td>"));
    }

    @Test
    public void exportsTheQueueAndTheAppliedAuditFilterAsCsv() throws Exception {
        long notified = run(NOTIFY);
        // Opens the NOTICES tab, because the messages export covers only the open queue, as the
        // check below confirms.
        openQueue(browser.get(MESSAGES).body(), QUEUE);
        String[] csv = browser.get("/activator/msgs/Exporter?formType=messages").body().split("\r?\n");
        assertTrue(csv[0], csv[0].startsWith("Message Id,Hostname,Queue Name,Role Name,Job Id"));
        // Fields are quoted, the role is empty, and the quotes inside the message text are
        // doubled, so Service "ready" becomes "Service ""ready""".
        String line = ",\"" + QUEUE + "\",\"\",\"" + notified + "\",\"" + unique + "\",\"" + NOTIFY + "\",\"Notify\",\"Service \"\"ready\"\"\",";
        assertTrue(String.join("\n", csv), List.of(csv).stream().anyMatch(l -> l.contains(line)));
        assertTrue("only the open queue", List.of(csv).stream().skip(1).allMatch(l -> l.contains(",\"" + QUEUE + "\",")));

        // Replaces SERVICE_ID with unique + "a", so that the filter matches this job alone and not
        // the earlier ones of this test.
        long checked = run("check_element", "SERVICE_ID", unique + "a", "ELEMENT", "e1", "A", "1");
        String page = browser.get(AUDIT).body();
        browser.submit(AUDIT, page, "f", "f", "f:serviceId", unique + "a", "f:apply", "");
        csv = browser.get("/activator/msgs/Exporter?formType=auditMessages").body().split("\r?\n");
        // A header plus three audit records of the job. csv[1] holds the end record and csv[3] the
        // step record, so the newest come first.
        assertEquals(4, csv.length);
        // The header has room for five parameter name/value pairs, numbered 0 to 4.
        assertTrue(csv[0], csv[0].contains(",Class,ParamName0,ParamValue0,") && csv[0].endsWith(",ParamName4,ParamValue4"));
        // The step record lists the case packet in name order, including JOB_ID and PRIORITY,
        // which the test never set.
        assertTrue(csv[3], csv[3].contains("\"Job " + checked + " of check_element reached step Check\"")
                && csv[3].endsWith(",\"A\",\"1\",\"ELEMENT\",\"e1\",\"JOB_ID\",\"" + checked + "\",\"PRIORITY\",\"5\",\"SERVICE_ID\",\"" + unique + "a\","));
        assertTrue(csv[1], csv[1].contains("\"Job " + checked + " of check_element ended: Finished\""));
    }
}
