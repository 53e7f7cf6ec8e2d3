/*
 * Tests the service order views, the activations pages and transaction tracking. Jobs are started
 * with a service id unique to each test instance, so every query and assertion sees only this
 * test's jobs. Before each test the session logs in and the engine is fetched; after it, every
 * running job of the service is force-killed. start and await poll the engine until a job reaches
 * a status, schedule posts a future job, and rows cuts the body of a data table out of a page. One
 * test uses an HtmlUnit WebClient instead, because its tabs and buttons work through the page's
 * scripts.
 */
package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.ov.activator.mwfm.RunningJobDescriptor;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFException;

import java.net.http.HttpResponse;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The service order views (sovManager and the classic SOV_* pages), the activations pages and
 * transaction tracking, as a user runs them. Jobs are started through the engine's RMI API, as
 * the console reaches it, with this test's service id.
 */
public class SovTest {

    private static final String SOV = "/activator/jsf/sov/sov.jsf", CLASSIC = "/activator/jsf/sov/servicesQuery.jsf";

    private final Console browser = new Console();
    /**
     * nanoTime makes the id different for each instance, and so for each test.
     */
    private final String service = "s" + System.nanoTime();
    private WFManager engine;

    @Before
    public void logIn() throws Exception {
        browser.login("admin", "admin");
        engine = Console.engine();
    }

    /** Other tests count the jobs in the queues: this test's service's jobs are stopped. */
    @After
    public void stopJobs() throws Exception {
        HashMap<String, String> ofService = new HashMap<String, String>();
        ofService.put("SERVICE_ID", service);
        // At most 100 running jobs with this SERVICE_ID are fetched and killed.
        for (RunningJobDescriptor job : engine.getRunningJobs(ofService, 100).jobs) {
            engine.forceKillJob(job.jobId);
        }
    }

    /** Starts a job of the workflow for this test's service; returns its id once it is in that state. */
    private String start(String workflow, String state) throws Exception {
        HashMap<String, Object> cp = new HashMap<String, Object>();
        // SERVICE_ID in the case packet is what makes the job show up in queries by service.
        cp.put("SERVICE_ID", service);
        long id = engine.startJob(workflow, cp);
        await(id, state);
        return String.valueOf(id);
    }

    /** Waits until the job is in that state (null: ended). */
    private void await(long id, String state) throws Exception {
        String now = "";
        // Polls up to 50 times at 100 ms. A null state is compared as "null", and a WFException
        // from the lookup is recorded as "null", so await(id, null) waits for the job to end. The
        // assertion reports the last status seen.
        for (int i = 0; i < 50 && !String.valueOf(state).equals(now); i++) {
            try {
                now = engine.getRunningJob(id).status;
            } catch (WFException e) {
                now = "null";
            }
            Thread.sleep(100);
        }
        assertEquals(String.valueOf(state), now);
    }

    private String schedule() throws Exception {
        // One hour ahead, formatted in the default locale's date-time style.
        String later = DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis() + 3600000L));
        // The reply must carry JobId: followed by the new scheduled job's id.
        Matcher m = Pattern.compile("JobId:(\\d+)").matcher(browser.post("/activator/scheduleJob", "workflow", "Provision_Service", "id", "",
                "operation", "new", "schedule_time", later, "reoccurrence_end", "", "handle_past_schedulings", "false",
                "reoccurrence_type", "1", "service_id", service).body());
        assertTrue(m.find());
        return m.group(1);
    }

    /** The rows (data-rk keys and cells) of the table with that client id. */
    private static String rows(String page, String table) {
        // The table id is quoted because it contains colons. The match stops at the first
        // </tbody>; without DOTALL the rows must sit on one line, and a missing table gives "".
        Matcher m = Pattern.compile("id=\"" + Pattern.quote(table) + "_data\"[^>]*>(.*?)</tbody>").matcher(page);
        return m.find() ? m.group(1) : "";
    }

    @Test
    public void serviceOrderViewQueriesAndActsOnJobs() throws Exception {
        // Provision_Service stops in Waiting while Long_Running stays Running, so the running
        // table has both kinds of job.
        String waiting = start("Provision_Service", "Waiting"), running = start("Long_Running", "Running");
        String page = browser.get(SOV).body();
        String refused = browser.submit(SOV, page, "f", "f", "f:submit", "").body();
        assertTrue(refused, refused.contains("At least one of the five parameters must be specified"));
        refused = browser.submit(SOV, page, "f", "f", "f:jobId", waiting, "f:serviceId", service, "f:submit", "").body();
        assertTrue(refused, refused.contains("Job Id cannot be combined with any other parameter"));

        page = browser.submit(SOV, page, "f", "f", "f:jobId", "", "f:serviceId", service, "f:submit", "").body();
        assertTrue(page, rows(page, "f:tabs:rj").contains("data-rk=\"" + waiting + "\"") && rows(page, "f:tabs:rj").contains("data-rk=\"" + running + "\""));
        // The first submit opens the priority input for the selected job; the second sets the
        // priority to 7.
        page = browser.submit(SOV, page, "f", "f", "f:serviceId", service, "f:tabs:rj_selection", running, "f:tabs:priorityOf", "").body();
        page = browser.submit(SOV, page, "f", "f", "f:serviceId", service, "f:tabs:rj_selection", running, "f:tabs:priority", "7", "f:tabs:priorityGo", "").body();
        Object priority = engine.getCasePacketForJob(Long.parseLong(running)).getCPVariableValue("PRIORITY");
        // The engine must hold the value as a Long, since equals(7L) fails for an Integer 7.
        assertTrue(String.valueOf(priority), priority.equals(7L));
        page = browser.submit(SOV, page, "f", "f", "f:serviceId", service, "f:tabs:rj_selection", running, "f:tabs:forceStop", "").body();
        // A new query after the force stop must no longer list the stopped job.
        page = browser.submit(SOV, page, "f", "f", "f:serviceId", service, "f:submit", "").body();
        assertFalse(page, rows(page, "f:tabs:rj").contains("data-rk=\"" + running + "\""));

        // the queues tab, as the tab view's script asks for it
        browser.submit(SOV, page, "f", "f", "f:serviceId", service, "javax.faces.partial.ajax", "true", "javax.faces.source", "f:tabs",
                "javax.faces.partial.execute", "f:tabs", "javax.faces.partial.render", "f", "javax.faces.behavior.event", "tabChange",
                "f:tabs_newTab", "f:tabs:QUEUES", "f:tabs_tabindex", "1", "f:tabs_activeIndex", "1");
        // The page fetched after the tab change shows the queues tab, so the chosen tab is kept in
        // the session.
        page = browser.get(SOV).body();
        assertTrue(page, page.contains("OPERATOR") && page.contains("data-rk=\"" + waiting + "\""));
    }

    /** Clicks the element (a tab's link, a row, a button) and waits for the page's scripts; returns the page now shown. */
    private static HtmlPage click(WebClient web, HtmlElement element) throws Exception {
        element.click();
        // Waits up to five seconds for the scripts the click started before reading the page.
        web.waitForBackgroundJavaScript(5000);
        return (HtmlPage) web.getCurrentWindow().getEnclosedPage();
    }

    @Test
    public void jobTypeAndStateAreAuditedAndQueriedAndItsMessagesDeletedByQueue() throws Exception {
        // The type is unique to this test, so the audit and the message queries match only this
        // test's job.
        String type = "vpn-" + service;
        try (WebClient web = Console.browser("admin", "admin")) {
            // Each wfvar__ parameter sets a case packet variable of the launched job.
            HtmlPage page = web.getPage(Console.url("/activator/jsp/inventory/launchWorkflow.jsp?__wfname=Notify_Operators&wfvar__SERVICE_ID="
                    + service + "&wfvar__TYPE=" + type + "&wfvar__STATE=ordered"));
            page = click(web, page.getForms().get(0).getInputByValue("Launch"));
            String job = page.getHtmlElementById("jobId").getTextContent();
            // Waits until the job has ended, so its JOB_END audit entry exists.
            await(Long.parseLong(job), null);

            page = web.getPage(Console.url("/activator/jsf/audit/audit.jsf"));
            page.getHtmlElementById("f:type").type(type);
            page.getHtmlElementById("f:state").type("ordered");
            page = click(web, page.getHtmlElementById("f:apply"));
            assertTrue(page.asNormalizedText(), page.asNormalizedText().contains("Job " + job + " of Notify_Operators ended: Finished"));

            page = web.getPage(Console.url(SOV));
            page.getHtmlElementById("f:type").type(type);
            page.getHtmlElementById("f:state").type("ordered");
            page = click(web, page.getHtmlElementById("f:submit"));
            page = click(web, page.getAnchorByText("Audit"));
            String audit = page.getHtmlElementById("f:tabs:audit").asNormalizedText();
            // The audit tab's text has tab-separated columns. The line must hold the job, the
            // service, the type, the state ordered and JOB_END in that order.
            assertTrue(audit, Pattern.compile("\t" + job + "\t" + service + "\t.*\t" + type + "\tordered\t.*\tJOB_END\t").matcher(audit).find());

            // the messages of the query, a tab a queue: Delete deletes the message chosen in the queue chosen
            page = click(web, page.getAnchorByText("Messages"));
            for (int i = 0; i < 2; i++) { // and after the Messages tab is left and opened again
                page = click(web, page.getAnchors().stream().filter(a -> a.getTextContent().startsWith("NOTICES (")).findFirst().get());
                page = click(web, page.getAnchorByText("Audit"));
                page = click(web, page.getAnchorByText("Messages"));
            }
            // Delete acts on the queue shown: a message chosen in the first queue is not deleted from the second
            page = click(web, page.getFirstByXPath("//tr[@data-rk]/td[.='Copy of the notice']"));
            page = click(web, page.getAnchors().stream().filter(a -> a.getTextContent().startsWith("NOTICES (")).findFirst().get());
            page = click(web, page.getHtmlElementById("f:tabs:deleteMessage"));
            String messages = page.getHtmlElementById("f:tabs:MESSAGES").asNormalizedText();
            // After this Delete each queue still holds one message, and no "not found" error is
            // shown.
            assertTrue(page.asNormalizedText(), messages.contains("ALERTS (1)") && messages.contains("NOTICES (1)") && !page.asNormalizedText().contains("not found"));
            page = click(web, page.getAnchors().stream().filter(a -> a.getTextContent().startsWith("ALERTS (")).findFirst().get());
            // Takes the copy in the alerts queue, which the earlier Delete left in place.
            page = click(web, page.getFirstByXPath("//tr[@data-rk]/td[.='Copy of the notice']"));
            page = click(web, page.getHtmlElementById("f:tabs:deleteMessage"));
            // the emptied queue's tab goes; Delete again, with no message chosen, deletes nothing and the page goes on
            page = click(web, page.getHtmlElementById("f:tabs:deleteMessage"));
            messages = page.getHtmlElementById("f:tabs:MESSAGES").asNormalizedText();
            assertTrue(page.asNormalizedText(), messages.contains("NOTICES (1)") && !messages.contains("ALERTS (") && page.getHtmlElementById("f:msgs").asNormalizedText().isEmpty());
            page = click(web, page.getAnchors().stream().filter(a -> a.getTextContent().startsWith("NOTICES (")).findFirst().get());
            // Deleting the last notice empties that queue too, so its tab must go.
            page = click(web, page.getFirstByXPath("//tr[@data-rk]/td[.='Service \"ready\"']"));
            page = click(web, page.getHtmlElementById("f:tabs:deleteMessage"));
            assertFalse(page.asNormalizedText(), page.getHtmlElementById("f:tabs:MESSAGES").asNormalizedText().contains("NOTICES ("));
        }
    }

    @Test
    public void classicServiceOrderViewOpensOnTheUrlQuery() throws Exception {
        // The Repair_Service job waits in FAILURES and the Provision_Service job in OPERATOR;
        // later is a job scheduled an hour ahead.
        String waiting = start("Provision_Service", "Waiting"), failed = start("Repair_Service", "Waiting"), later = schedule();
        String page = browser.get(CLASSIC + "?serviceId=" + service).body();
        assertTrue(page, rows(page, "resultsTabs:runningForm:rj").contains("data-rk=\"" + waiting + "\""));
        // The queue button is labelled with its count of this service's jobs.
        assertTrue(page, page.contains("value=\"OPERATOR (1)\""));
        assertTrue(page, rows(page, "resultsTabs:txForm:tx").contains(service));

        // each queue's button shows that queue's job, and the job is interacted with
        for (String[] queue : new String[][] {{"FAILURES", failed, waiting}, {"OPERATOR", waiting, failed}}) {
            // Each queue button's name is looked up by its label, such as "FAILURES (1)", with the
            // parentheses escaped in the pattern.
            page = browser.submit(CLASSIC, page, "resultsTabs:queueSelectForm", "resultsTabs:queueSelectForm",
                    Console.find("name=\"([^\"]+)\" value=\"" + queue[0] + " \\(1\\)\"", page), queue[0] + " (1)").body();
            String jobs = rows(page, "resultsTabs:queueForm:qj");
            // A queue's table must list its own job and not the other queue's job.
            assertTrue(page, jobs.contains("data-rk=\"" + queue[1] + "\"") && !jobs.contains("data-rk=\"" + queue[2] + "\""));
        }
        page = browser.submit(CLASSIC, page, "resultsTabs:queueForm", "resultsTabs:queueForm", "resultsTabs:queueForm:qj_selection", waiting,
                "resultsTabs:queueForm:interact", "Interact").body();
        // Interact leads to the interaction page for the OPERATOR queue and the selected job.
        assertTrue(page, page.contains("saInteractWithJob.jsp?queueName=OPERATOR&amp;jobId=" + waiting + "&amp;interactionType=0"));
        // a new search, whose one queue is FAILURES, starts with no queue chosen: it shows that queue's job
        page = browser.submit(CLASSIC, page, "servicesQueryForm", "servicesQueryForm", "servicesQueryForm:jobId", failed, "servicesQueryForm:serviceId", "",
                "servicesQueryForm:orderId", "", "servicesQueryForm:type", "", "servicesQueryForm:state", "", "servicesQueryForm:submit", "Search").body();
        // The search by failed's job id finds only the FAILURES queue, so that queue's job is
        // shown even though no queue was chosen.
        assertTrue(page, page.contains("Queue FAILURES") && rows(page, "resultsTabs:queueForm:qj").contains("data-rk=\"" + failed + "\"") && !page.contains("No Jobs found"));
        String running = rows(page, "resultsTabs:runningForm:rj"), scheduled = rows(page, "resultsTabs:scheduledForm:sj");
        // The running table holds only the searched job, and the scheduled table does not hold
        // this service's scheduled job.
        assertTrue(page, running.contains("data-rk=\"" + failed + "\"") && !running.contains("data-rk=\"" + waiting + "\"") && !scheduled.contains("data-rk=\"" + later + "\""));

        String empty = browser.submit(CLASSIC, page, "servicesQueryForm", "servicesQueryForm", "servicesQueryForm:jobId", "",
                "servicesQueryForm:serviceId", "", "servicesQueryForm:orderId", "", "servicesQueryForm:type", "", "servicesQueryForm:state", "",
                "servicesQueryForm:submit", "Search").body();
        // An empty search shows the message and no result tabs.
        assertTrue(empty, empty.contains("At least one of the five parameters must be specified") && !empty.contains("resultsTabs"));
    }

    @Test
    public void classicServiceOrderViewRunsSchedulesAndDeletesMessages() throws Exception {
        // Two jobs scheduled an hour ahead: one to start at once through the page, one to delete.
        String now = schedule(), gone = schedule();
        // a gold service, once confirmed, posts "Service activated" for its service and ends
        long posting = Long.parseLong(start("Provision_Service", "Waiting"));
        // An empty case packet sent to the OPERATOR queue confirms the waiting job, which then
        // goes on and ends.
        engine.sendCasePacket("OPERATOR", posting, new HashMap<String, Object>());
        await(posting, null);
        String page = browser.submit(CLASSIC, browser.get(CLASSIC).body(), "servicesQueryForm", "servicesQueryForm", "servicesQueryForm:jobId", "",
                "servicesQueryForm:serviceId", service, "servicesQueryForm:orderId", "", "servicesQueryForm:type", "", "servicesQueryForm:state", "",
                "servicesQueryForm:submit", "Search").body();
        assertTrue(page, rows(page, "resultsTabs:scheduledForm:sj").contains("data-rk=\"" + now + "\""));
        assertTrue(page, rows(page, "resultsTabs:messagesForm:msgs").contains("Service activated"));

        page = browser.submit(CLASSIC, page, "resultsTabs:scheduledForm", "resultsTabs:scheduledForm", "resultsTabs:scheduledForm:sj_selection", now,
                "resultsTabs:scheduledForm:start", "Run now").body();
        // Run now starts the scheduled job at once and takes it out of the schedule.
        assertTrue(page, page.contains("Scheduled job " + now + " was started"));
        page = browser.submit(CLASSIC, page, "resultsTabs:scheduledForm", "resultsTabs:scheduledForm", "resultsTabs:scheduledForm:sj_selection", gone,
                "resultsTabs:scheduledForm:delete", "Delete").body();
        assertTrue(page, page.contains("Scheduled job " + gone + " was deleted"));
        // Delete all removes every message found by the current query, including "Service
        // activated".
        page = browser.submit(CLASSIC, page, "resultsTabs:messagesForm", "resultsTabs:messagesForm", "resultsTabs:messagesForm:deleteAll", "Delete all").body();
        assertTrue(page, page.contains("The messages of the query were deleted"));
        // Reloads up to 50 times at 100 ms until the job started by Run now is listed as running;
        // page keeps the last reload.
        for (int i = 0; i < 50 && !rows(page = browser.get(CLASSIC + "?serviceId=" + service).body(), "resultsTabs:runningForm:rj").contains(service); i++) {
            Thread.sleep(100);
        }
        // No scheduled job remains: one was started and the other deleted.
        assertFalse(page, rows(page, "resultsTabs:scheduledForm:sj").contains("data-rk"));
        assertFalse(page, rows(page, "resultsTabs:messagesForm:msgs").contains("Service activated"));
        assertTrue(page, rows(page, "resultsTabs:runningForm:rj").contains(service));
    }

    @Test
    public void activationsShowTheOperationsOfTheOngoingTransactions() throws Exception {
        // Both jobs wait in the middle of a transaction, so both are listed as active.
        String failed = start("Repair_Service", "Waiting"), done = start("Provision_Service", "Waiting");
        String page = browser.get("/activator/jsf/activation/activeTransactions.jsf").body();
        // Within the done job's row, without crossing </tr>, captures the activeTransactionId used
        // later to track the transaction by sequence.
        Matcher seq = Pattern.compile(">" + done + "</td>(?:(?!</tr>).)*activeTransactionId=(\\d+)").matcher(rows(page, "f:tx"));
        assertTrue(page, rows(page, "f:tx").contains(">" + failed + "<") && rows(page, "f:tx").contains("router-1") && seq.find());

        page = browser.get("/activator/jsf/activation/activeTransactionDetails.jsf?jobId=" + failed).body();
        // The failed job's transaction shows its steps undone, step 2 Activate interrupted, and
        // the transaction rolled back.
        assertTrue(page, page.contains("class=\"UNDO\">Undone (success) </span>") && page.contains("class=\"INTERRUPTED\">2: Activate"));
        assertTrue(page, page.contains("class=\"INTERRUPTED\">Interrupted</span>") && page.contains("Rolled back"));
        page = browser.get("/activator/jsf/activation/activeTransactionDetails.jsf?jobId=" + done).body();
        assertTrue(page, page.contains("class=\"DONE\">Done (success) </span>"));

        // Tracking by job id shows the undone step and the interrupted state.
        String track = browser.get("/activator/track?jobId=" + failed).body();
        assertTrue(track, track.contains("<td class=\"UNDO\"><a name=\"end\">Undone") && track.contains("<td class=\"INTERRUPTED\">Interrupted"));
        track = browser.get("/activator/track?transactionSeqId=" + seq.group(1)).body();
        // Tracking by sequence id shows an Active transaction and a page that refreshes itself.
        assertTrue(track, track.contains("http-equiv=\"refresh\"") && track.contains("<td class=\"STATE\">Active</td>") && track.contains("<td class=\"DONE\">Done"));
        HttpResponse<String> list = browser.get("/activator/track");
        // With no parameter, the tracking URL redirects to the active transactions list.
        assertTrue(Console.location(list), Console.location(list).endsWith("/activator/jsf/activation/activeTransactions.jsf"));
        // A job id with no transaction gives a message instead of an error.
        assertTrue(browser.get("/activator/track?jobId=999999").body().contains("No Active transaction"));

    }
}
