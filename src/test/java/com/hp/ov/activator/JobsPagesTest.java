/*
 * Drives the jobs and queues pages as a logged-in user and checks the HTML they return. Jobs are
 * started from the workflows page with start, and schedules are created by posting to the
 * scheduleJob servlet through everyTwoHours. Form fields are then posted to jobs.jsf or queues.jsf
 * through the shared Console, and the running or scheduled table body is cut out with rows before
 * asserting on it. Tests that need client-side behaviour use their own WebClient from
 * Console.browser: tab clicks, selected rows and windows opened by buttons. Those tests reach the
 * queues page through operate.
 */
package com.hp.ov.activator;

import static com.hp.ov.activator.Console.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import org.htmlunit.Page;
import org.htmlunit.WebClient;
import org.htmlunit.WebWindow;
import org.htmlunit.html.DomElement;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.html.HtmlRadioButtonInput;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs and queues pages (jobManager, queueManager) as a user runs them. jsf/jobs JobManager and
 * QueueManager take a jsf/sov SovManager.QueryFields.
 */
public class JobsPagesTest {

    private final Console browser = new Console();

    @Before
    public void logIn() throws Exception {
        browser.login("admin", "admin");
    }

    /**
     * Loads the workflows page, then submits it with the workflow selected and the start button
     * pressed. The id is taken from the "with job id N" message, and the method pauses 300 ms
     * before the id is used.
     */
    private String start(String workflow) throws Exception {
        String page = browser.get("/activator/jsf/wf/workflows.jsf").body();
        String id = find("with job id (\\d+)", browser.submit("/activator/jsf/wf/workflows.jsf", page, "f", "f", "f:wfs_selection", workflow, "f:start", "").body());
        Thread.sleep(300);
        return id;
    }

    /**
     * The (?s) flag lets . cross newlines, and the lazy .*? stops at the first </tbody>. For
     * example, "f:tabs:rj" yields only the tbody with id "f:tabs:rj_data", so rows of other tables
     * cannot satisfy an assertion.
     */
    private static String rows(String page, String table) {
        return find("(?s)(<tbody id=\"" + table + "_data\".*?</tbody>)", page);
    }

    @Test
    public void runningJobsAreListedStoppedAndChanged() throws Exception {
        String path = "/activator/jsf/jobs/jobs.jsf";
        String longJob = start("Long_Running");
        String waiting = start("Provision_Service");
        String page = browser.get(path).body();
        // The Long_Running job is expected to show up in the running table with the state Work.
        assertTrue(page, rows(page, "f:tabs:rj").contains("<td role=\"gridcell\">Work</td>"));
        // Stopping takes three steps on the same job. The first stop leaves the row in the
        // Stopping state, and the second stop only reports that the job is already stopped.
        // forceStop then drops the row, so its data-rk no longer appears.
        page = browser.submit(path, page, "f", "f", "f:tabs:rj_selection", longJob, "f:tabs:stop", "").body();
        assertTrue(page, rows(page, "f:tabs:rj").contains("<td role=\"gridcell\">Stopping</td>"));
        page = browser.submit(path, page, "f", "f", "f:tabs:rj_selection", longJob, "f:tabs:stop", "").body();
        assertTrue(page, page.contains("Job " + longJob + " is already stopped"));
        page = browser.submit(path, page, "f", "f", "f:tabs:rj_selection", longJob, "f:tabs:forceStop", "").body();
        assertFalse(page, rows(page, "f:tabs:rj").contains("data-rk=\"" + longJob + "\""));

        // priorityOf loads the job's current priority into the field, which is 5 here. Posting 11
        // is refused, and posting 3 is accepted.
        page = browser.submit(path, page, "f", "f", "f:tabs:rj_selection", waiting, "f:tabs:priorityOf", "").body();
        assertTrue(page, page.contains("name=\"f:tabs:priority\" value=\"5\""));
        page = browser.submit(path, page, "f", "f", "f:tabs:rj_selection", waiting, "f:tabs:priority", "11", "f:tabs:priorityGo", "").body();
        assertTrue(page, page.contains("Invalid priority 11"));
        page = browser.submit(path, page, "f", "f", "f:tabs:rj_selection", waiting, "f:tabs:priority", "3", "f:tabs:priorityGo", "").body();
        assertTrue(page, page.contains("Priority 3 has been set for job " + waiting));
        page = browser.submit(path, page, "f", "f", "f:tabs:rj_selection", waiting, "f:tabs:rolesOf", "").body();
        // The roles form is posted with admin for trace and default and nothing for kill.
        // Reopening the form with rolesOf must show admin selected under the trace select.
        page = browser.submit(path, page, "f", "f", "f:tabs:rj_selection", waiting, "f:tabs:trace", "admin", "f:tabs:kill", "",
                "f:tabs:default", "admin", "f:tabs:rolesGo", "").body();
        assertTrue(page, page.contains("Roles have been set for job " + waiting));
        page = browser.submit(path, page, "f", "f", "f:tabs:rj_selection", waiting, "f:tabs:rolesOf", "").body();
        // Newlines are removed so that . in matches() can span the whole page.
        assertTrue(page, page.replace("\n", "").matches(".*id=\"f:tabs:trace\".*?<option value=\"admin\" selected=\"selected\">.*"));
        // An annotation posted with annotationGo must come back as the field value when
        // annotationOf reloads it.
        page = browser.submit(path, page, "f", "f", "f:tabs:rj_selection", waiting, "f:tabs:annotation", "call back", "f:tabs:annotationGo", "").body();
        page = browser.submit(path, page, "f", "f", "f:tabs:rj_selection", waiting, "f:tabs:annotationOf", "").body();
        assertTrue(page, page.contains("name=\"f:tabs:annotation\" value=\"call back\""));

        // A Specified search with max 1 must leave exactly one row. One row splits on "data-rk="
        // into 2 pieces: the text before it and the row itself.
        page = browser.submit(path, page, "f", "f", "f:mode", "Specified", "f:max", "1", "f:search", "").body();
        assertTrue(page, rows(page, "f:tabs:rj").split("data-rk=").length == 2);
    }

    @Test
    public void scheduledJobsAreRunNowAndDeleted() throws Exception {
        String path = "/activator/jsf/jobs/jobs.jsf";
        DateFormat format = DateFormat.getDateTimeInstance();
        // One hour ahead (3600000 ms), in the default-locale date-time format that the scheduleJob
        // servlet parses.
        String later = format.format(new Date(System.currentTimeMillis() + 3600000L));
        String id = find("JobId:(\\d+)", everyTwoHours("", "new", later));
        String page = browser.get(path).body();
        assertTrue(page, rows(page, "f:tabs:sj").contains("href=\"/activator/jsf/scheduler/schedule.jsf?jobId=" + id + "\""));
        // f:tabs_activeIndex 1 is posted along with runNow on the scheduled tab. After 2 s, the
        // running table must contain a job with the service id NOW-1 that everyTwoHours sets.
        page = browser.submit(path, page, "f", "f", "f:tabs:sj_selection", id, "f:tabs:runNow", "", "f:tabs_activeIndex", "1").body();
        Thread.sleep(2000);
        page = browser.get(path).body();
        assertTrue(page, rows(page, "f:tabs:rj").contains("NOW-1"));
        // a repeating schedule started a little in the past runs now, as Run now's start is once the clock has ticked
        everyTwoHours(id, "edit", format.format(new Date(System.currentTimeMillis() - 5000L)));
        // The edited schedule starts 5 s in the past, so after 2 s a second NOW-1 job is running.
        // Two occurrences split the tbody into 3 pieces. Because the schedule repeats, it is still
        // listed in the scheduled table.
        Thread.sleep(2000);
        page = browser.get(path).body();
        assertEquals(page, 3, rows(page, "f:tabs:rj").split("NOW-1").length);
        assertTrue(page, rows(page, "f:tabs:sj").contains("data-rk=\"" + id + "\""));

        // A one-off schedule an hour ahead with no reoccurrence_end; deleting it from the
        // scheduled tab must remove its row.
        id = find("JobId:(\\d+)", browser.post("/activator/scheduleJob", "workflow", "Provision_Service", "id", "", "operation", "new",
                "schedule_time", later, "reoccurrence_end", "", "handle_past_schedulings", "false", "reoccurrence_type", "1").body());
        page = browser.get(path).body();
        page = browser.submit(path, page, "f", "f", "f:tabs:sj_selection", id, "f:tabs:delete", "", "f:tabs_activeIndex", "1").body();
        assertFalse(page, rows(page, "f:tabs:sj").contains("data-rk=\"" + id + "\""));
    }

    private String everyTwoHours(String id, String operation, String start) throws Exception {
        // With an empty id and "new" this creates a schedule, and with an existing id and "edit"
        // it changes one. The repetition ends a day after now (86400000 ms), the period is "2"
        // with unit "3", and every run carries the service id NOW-1.
        return browser.post("/activator/scheduleJob", "workflow", "Provision_Service", "id", id, "operation", operation, "schedule_time", start,
                "reoccurrence_end", DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis() + 86400000L)), "reoccurrence_period", "2",
                "reoccurrence_period_unit", "3", "handle_past_schedulings", "false", "reoccurrence_type", "1", "service_id", "NOW-1").body();
    }

    @Test
    public void queuesPageOpensTheWaitingJob() throws Exception {
        String path = "/activator/jsf/jobs/queues.jsf";
        String job = start("Repair_Service");
        String page = browser.get(path).body();
        // The FAILURES tab header is its name followed by " (".
        assertTrue(page, page.contains("FAILURES ("));
        page = browser.submit(path, page, "f", "f", "f:tabs:0:jobs_selection", job, "f:tabs:0:interact", "").body();
        // The href is HTML-escaped, so &amp; is turned back into & before the URL is compared and
        // fetched.
        String url = find("<a id=\"f:open\"[^>]*href=\"([^\"]*)\"", page).replace("&amp;", "&");
        assertTrue(url, url.endsWith("/jsp/saInteractWithJob.jsp?queueName=FAILURES&jobId=" + job + "&interactionType=1"));
        assertTrue(browser.get(url).body().contains("Repair_Service: Failure"));
        // track answers with a link to the track servlet for the selected job.
        page = browser.submit(path, page, "f", "f", "f:tabs:0:jobs_selection", job, "f:tabs:0:track", "").body();
        assertTrue(page, page.contains("href=\"/activator/track?jobId=" + job + "\""));
    }

    /**
     * In the browser: the queues page; for each queue and job, opens the queue's tab by its header and selects the
     * job's row; presses the operation's button (Interact, Debug) if it is there and returns the window it opens, or null.
     */
    private static HtmlPage operate(WebClient web, String button, String... queueJobs) throws Exception {
        // queueJobs holds pairs: even indexes are queue names and odd indexes are job ids. For
        // each pair, the tab whose header starts with "NAME (" is clicked, and the job's row is
        // clicked.
        HtmlPage page = web.getPage(Console.url("/activator/jsf/jobs/queues.jsf"));
        for (int i = 0; i < queueJobs.length; i += 2) {
            ((HtmlElement) page.getFirstByXPath("//ul[@role='tablist']/li[starts-with(., '" + queueJobs[i] + " (')]")).click();
            // The tab switch runs in JavaScript, so the client waits up to 3000 ms for it. The
            // page is then read again from the current window, so the row lookup runs on the page
            // after the switch.
            web.waitForBackgroundJavaScript(3000);
            page = (HtmlPage) web.getCurrentWindow().getEnclosedPage();
            ((HtmlElement) page.getFirstByXPath("//tr[@data-rk='" + queueJobs[i + 1] + "']/td")).click();
        }
        // The button is matched by an id that starts with "f:tabs:" and contains ":" plus the
        // button name. A missing button yields null, which queuesPageOffersTheDebuggerFromLoginOn
        // checks.
        HtmlElement press = page.getFirstByXPath("//button[starts-with(@id, 'f:tabs:') and contains(@id, ':" + button + "')]");
        if (press == null) {
            return null;
        }
        // The window is noted before the click, so the first other top-level window is the one the
        // button opened. If no other window exists, an AssertionError is thrown.
        WebWindow opener = web.getCurrentWindow();
        press.click();
        for (WebWindow w : web.getTopLevelWindows()) {
            if (w != opener) {
                return (HtmlPage) w.getEnclosedPage();
            }
        }
        throw new AssertionError("no window opened by " + button);
    }

    @Test
    public void queuesPageActsOnTheJobChosenInTheTabShown() throws Exception {
        // The id of this first Repair_Service job is unused. It only ensures that the job being
        // acted on is not the first row of the FAILURES tab.
        start("Repair_Service");
        String failed = start("Repair_Service"), waiting = start("Provision_Service");
        try (WebClient web = Console.browser("admin", "admin")) {
            // the job chosen is not the first of its tab, which the tab left would post
            String form = operate(web, "interact", "OPERATOR", waiting, "FAILURES", failed).getUrl().toString();
            // The trailing & stops a longer id from matching: "jobId=12&" is not in "jobId=123&".
            assertTrue(form, form.contains("jobId=" + failed + "&"));
        }
    }

    @Test
    public void waitingJobIsAnsweredInTheWindowOfTheQueuesPage() throws Exception {
        String job = start("Provision_Service");
        try (WebClient web = Console.browser("admin", "admin")) {
            HtmlForm form = operate(web, "interact", "OPERATOR", job).getForms().get(0);
            form.getInputByName("bandwidth").setValue("20");
            form.getInputByValue("Submit").click();
            assertEquals("the answered window closes", 1, web.getTopLevelWindows().size());
        }
        // Once answered, the job is gone from OPERATOR, so the interaction page reports that it
        // does not exist.
        assertTrue(browser.get("/activator/jsp/saInteractWithJob.jsp?queueName=OPERATOR&jobId=" + job + "&interactionType=0").body()
                .contains("Job " + job + " does not exist"));
    }

    @Test
    public void answerToAJobAnsweredMeanwhileFindsItsStylesheet() throws Exception {
        String job = start("Provision_Service");
        try (WebClient web = Console.browser("admin", "admin")) {
            HtmlForm form = operate(web, "interact", "OPERATOR", job).getForms().get(0);
            // another operator answers first: the answer page stays, with the engine's reply
            Console.engine().sendCasePacket("OPERATOR", Long.parseLong(job), new HashMap<String, Object>());
            HtmlPage answer = form.getInputByValue("Submit").click();
            // Either reply is accepted. Each stylesheet linked from the answer page is then
            // resolved against the page's URL and must contain the .invField rule.
            assertTrue(answer.asNormalizedText(), answer.asNormalizedText().matches("(?s).*(No such job: " + job + "|Job " + job + " is not waiting).*"));
            for (DomElement link : answer.getElementsByTagName("link")) {
                Page css = web.getPage(answer.getFullyQualifiedUrl(link.getAttribute("href")));
                assertTrue(css.getWebResponse().getContentAsString().contains(".invField"));
            }
        }
    }

    @Test
    public void queuesPageOffersTheDebuggerFromLoginOn() throws Exception {
        String page = browser.get("/activator/jsf/wf/workflows.jsf").body();
        // Pressing f:debug instead of f:start puts the job in the debug queue, which operate opens
        // by its tab "debug".
        String job = find("with job id (\\d+)", browser.submit("/activator/jsf/wf/workflows.jsf", page, "f", "f", "f:wfs_selection", "Provision_Service", "f:debug", "").body());
        Thread.sleep(300);
        try (WebClient web = Console.browser("admin", "admin")) {
            HtmlPage debugger = operate(web, "debug", "debug", job);
            assertNotNull("no Debug button", debugger);
            assertTrue(debugger.asNormalizedText(), debugger.asNormalizedText().contains("Job " + job + " at step Start"));
        }
    }

    @Test
    public void dialogDataIsOpenedByItsTabs() throws Exception {
        String job = start("Repair_Service");
        try (WebClient web = Console.browser("admin", "admin")) {
            HtmlPage dialog = operate(web, "interact", "FAILURES", job);
            // The case packet block data1 starts with the class hidden. Clicking the tab cell
            // whose id starts with "tab" and whose text is "Case packet" switches it to unhidden.
            DomElement details = dialog.getElementById("data1");
            assertEquals("hidden", details.getAttribute("class"));
            HtmlElement tab = dialog.getFirstByXPath("//td[starts-with(@id, 'tab') and . = 'Case packet']");
            assertNotNull(dialog.asXml(), tab);
            tab.click();
            assertEquals("unhidden", details.getAttribute("class"));
            assertTrue(details.getTextContent(), details.getTextContent().contains("device=router-1"));
            HtmlForm form = dialog.getFormByName("form");
            ((HtmlRadioButtonInput) form.getInputByValue("abort")).setChecked(true);
            form.getInputByValue("Submit").click();
            assertEquals("the answered window closes", 1, web.getTopLevelWindows().size());
        }
        assertTrue(browser.get("/activator/jsp/saInteractWithJob.jsp?queueName=FAILURES&jobId=" + job + "&interactionType=1").body()
                .contains("No such job: " + job));
    }
}
