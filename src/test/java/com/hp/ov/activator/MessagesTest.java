package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * Message queues, the audit trail and the CSV exports, as a user runs them. Jobs are not started
 * here: the engine stand-in's own functions (Messages.post, Audits.record) stand in for a job
 * having posted messages and written audit records.
 */
public class MessagesTest {

    private static final String MESSAGES = "/activator/jsf/messages/messages.jsf", AUDIT = "/activator/jsf/audit/audit.jsf";

    private final Console browser = new Console();
    private final String unique = "t" + System.nanoTime();

    @Before
    public void logIn() throws Exception {
        browser.login("admin", "admin");
    }

    /** Calls a package-private function of the engine stand-in. */
    private static Object engine(String type, String function, Object... args) throws Exception {
        for (Method m : Class.forName("com.hp.ov.activator.mwfm.engine.standin." + type).getDeclaredMethods()) {
            if (m.getName().equals(function)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(function);
    }

    private long post(String queue, long jobId, String message) throws Exception {
        return (Long) engine("Messages", "post", queue, null, jobId, "svc" + jobId, "ord" + jobId, "wf", "type", "state", "step", message);
    }

    private long audit(String event, long jobId, Map<String, String> parameters) throws Exception {
        return (Long) engine("Audits", "record", event, "operator", jobId, "wf", "step" + jobId, unique, "ord", "type", "state",
                "Job", "job " + jobId + " says \"hi\"", parameters);
    }

    /** The cells of the table rows in the HTML, one "|"-joined string a row. */
    private static List<String> rows(String html) {
        List<String> rows = new ArrayList<String>();
        Matcher row = Pattern.compile("<tr [^>]*data-rk[^>]*>(.*?)</tr>").matcher(html);
        while (row.find()) {
            rows.add(row.group(1).replaceAll("</td><td[^>]*>", "|").replaceAll("<[^>]+>", ""));
        }
        return rows;
    }

    /** An ajax request of a PrimeFaces component, as its script sends it. */
    private String ajax(String path, String page, String source, String... fields) throws Exception {
        List<String> all = new ArrayList<String>(List.of("f", "f", "javax.faces.partial.ajax", "true", "javax.faces.source", source,
                "javax.faces.partial.execute", source, "javax.faces.partial.render", source, source + "_encodeFeature", "true"));
        all.addAll(List.of(fields));
        return browser.submit(path, page, all.toArray(new String[0])).body();
    }

    private String tabIndex(String page, String queue) {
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
        String queue = unique + "q";
        post(queue, 100, "first");
        long second = post(queue, 101, "second");
        post(queue, 102, "third");
        String page = browser.get(MESSAGES).body();
        assertTrue(page, page.contains(queue + " (3)"));
        String table = "f:tabs:" + tabIndex(page, queue) + ":table";

        ajax(MESSAGES, page, table, table + "_pagination", "true", table + "_first", "0", table + "_rows", "2");
        String sorted = ajax(MESSAGES, page, table, table + "_sorting", "true", table + "_sortKey", table + ":cols:0", table + "_sortDir", "-1");
        assertEquals(2, rows(sorted).size());
        assertTrue(sorted, rows(sorted).get(0).startsWith("102|") && rows(sorted).get(1).startsWith("101|"));
        String secondPage = ajax(MESSAGES, page, table, table + "_pagination", "true", table + "_first", "2", table + "_rows", "2");
        assertEquals(1, rows(secondPage).size());
        assertTrue(secondPage, rows(secondPage).get(0).startsWith("100|"));

        openQueue(page, queue);
        String deleted = browser.submit(MESSAGES, page, "f", "f", table + "_selection", String.valueOf(second), table.replace("table", "delete"), "").body();
        assertTrue(deleted, deleted.contains(queue + " (2)"));
        assertFalse(deleted, deleted.contains("second"));

        String emptied = browser.submit(MESSAGES, deleted, "f", "f", table.replace("table", "deleteAll"), "").body();
        assertFalse(emptied, emptied.contains(queue));
    }

    @Test
    public void auditTrailIsFilteredSortedAndShowsDetails() throws Exception {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("SERVICE", "dsl");
        parameters.put("BANDWIDTH", "x".repeat(1200));
        long started = audit("JOB_START", 1, parameters);
        audit("JOB_END", 1, null);
        audit("JOB_START", 2, null);

        String page = browser.get(AUDIT).body();
        assertTrue(page, page.contains(">User Name<") && page.contains(">Class Name<") && page.contains(">Audit Id<"));
        assertTrue("login is audited", page.contains("User admin logged in"));

        String filtered = browser.submit(AUDIT, page, "f", "f", "f:serviceId", unique, "f:eventType", "JOB_START", "f:apply", "").body();
        List<String> rows = rows(filtered);
        assertEquals(filtered, 2, rows.size());
        assertTrue(rows.toString(), rows.get(0).startsWith(started + "|"));
        String table = "f:table";
        String sorted = ajax(AUDIT, filtered, table, table + "_sorting", "true", table + "_sortKey", table + ":cols:5", table + "_sortDir", "-1");
        assertTrue(sorted, rows(sorted).get(0).contains("|operator|2|"));

        String detail = browser.get("/activator/jsf/audit/auditDetail.jsf?audit_id=" + started).body();
        assertTrue(detail, detail.contains("<td>SERVICE</td>\n<td>dsl</td>"));
        assertTrue(detail, detail.contains("<td>BANDWIDTH</td>\n<td>" + "x".repeat(1000) + "...</td>"));

        String outOfRange = browser.submit(AUDIT, page, "f", "f", "f:serviceId", unique, "f:startDate", "2000-01-01",
                "f:endDate", "2000-12-31", "f:apply", "").body();
        assertEquals(0, rows(outOfRange).size());
    }

    @Test
    public void invalidDatesAreReported() throws Exception {
        String page = browser.get(AUDIT).body();
        String invalid = browser.submit(AUDIT, page, "f", "f", "f:serviceId", unique, "f:startDate", "2026-13-45", "f:apply", "").body();
        assertTrue(invalid, invalid.contains("ui-messages-error"));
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
        assertTrue(saved, saved.contains("<td>sol/" + unique + "</td>"));
        String again = browser.submit(AUDIT, saved, "f", "f", "f:name", unique, "f:solution", "sol", "f:save", "").body();
        assertTrue(again, again.contains("A filter with the same name and solution already exists"));

        String fresh = browser.get(AUDIT).body();
        String loaded = browser.submit(AUDIT, fresh, "f", "f", "f:name", unique, "f:solution", "sol", "f:load", "").body();
        assertTrue(loaded, loaded.contains("name=\"f:workflow\" value=\"wf\""));
        assertTrue(loaded, loaded.contains("name=\"f:startTime\" value=\"08:30\""));

        String deleted = browser.submit(AUDIT, loaded, "f", "f", "f:name", unique, "f:solution", "sol", "f:delete", "").body();
        assertTrue(deleted, deleted.contains("The filter " + unique + "sol has been deleted"));
        assertFalse(deleted, deleted.contains("<td>sol/" + unique + "</td>"));
    }

    @Test
    public void exportsTheQueueAndTheAppliedAuditFilterAsCsv() throws Exception {
        String queue = unique + "x";
        post(queue, 7, "say \"yes\"");
        post(unique + "y", 8, "elsewhere");
        openQueue(browser.get(MESSAGES).body(), queue);
        String[] csv = browser.get("/activator/msgs/Exporter?formType=messages").body().split("\r?\n");
        assertEquals(2, csv.length);
        assertTrue(csv[0], csv[0].startsWith("Message Id,Hostname,Queue Name,Role Name,Job Id"));
        assertTrue(csv[1], csv[1].contains(",\"" + queue + "\",\"\",\"7\",\"svc7\",\"wf\",\"step\",\"say \"\"yes\"\"\","));

        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("A", "1");
        long withParameters = audit("JOB_START", 3, parameters);
        audit("JOB_END", 3, null);
        String page = browser.get(AUDIT).body();
        browser.submit(AUDIT, page, "f", "f", "f:serviceId", unique, "f:apply", "");
        csv = browser.get("/activator/msgs/Exporter?formType=auditMessages").body().split("\r?\n");
        assertEquals(3, csv.length);
        assertTrue(csv[0], csv[0].endsWith(",Class,ParamName0,ParamValue0"));
        assertTrue(csv[2], csv[2].startsWith("\"" + withParameters + "\",") && csv[2].endsWith(",\"Job\",\"A\",\"1\","));
        assertTrue(csv[1], csv[1].contains("\"job 3 says \"\"hi\"\"\""));
    }
}
