/*
 * Exercises, through a logged-in Console, the workflows page, scheduling through both the JSF
 * schedule form and the scheduleJob servlet with its JSP form, queue configuration, the
 * interaction JSP with sendCasePacket, and the step debugger. Jobs are started through workflows
 * and start, which returns the id from the page's message. Waiting jobs are read with interact and
 * answered with send, and both start and send pause 300 ms before returning. Most tests assert on
 * substrings of the returned HTML. One test drives a WebClient so that the form it sees is the one
 * the browser kept.
 */
package com.hp.ov.activator;

import static com.hp.ov.activator.Console.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlPage;
import org.junit.Before;
import org.junit.Test;

/** Workflows, jobs waiting in queues, scheduling, queue configuration and the step debugger, as a user runs them. */
public class JobsTest {

    private static final String WORKFLOWS = "/activator/jsf/wf/workflows.jsf";
    /**
     * A new instance per test method means a fresh session for each test.
     */
    private final Console browser = new Console();

    @Before
    public void logIn() throws Exception {
        browser.login("admin", "admin");
    }

    /** Presses a button of the workflows page with a workflow selected; returns the page. */
    private String workflows(String workflow, String button) throws Exception {
        // The page is fetched again on each call, so the submit posts against the form just
        // loaded. The reload test passes an empty workflow.
        String page = browser.get(WORKFLOWS).body();
        return browser.submit(WORKFLOWS, page, "f", "f", "f:wfs_selection", workflow, button, "").body();
    }

    private String start(String workflow, String button) throws Exception {
        // button is f:start or f:debug; the job id is read from the "with job id N" message.
        String id = find("with job id (\\d+)", workflows(workflow, button));
        Thread.sleep(300);
        return id;
    }

    private HttpResponse<String> interact(String queue, String job, int type) throws Exception {
        // The type becomes interactionType. The tests use 0 with OPERATOR and 1 with FAILURES.
        return browser.get("/activator/jsp/saInteractWithJob.jsp?queueName=" + queue + "&jobId=" + job + "&interactionType=" + type);
    }

    private HttpResponse<String> send(String... fields) throws Exception {
        // The fields are name/value pairs. The 300 ms pause before returning lets the next call
        // see the job after the answer.
        HttpResponse<String> r = browser.post("/activator/sendCasePacket", fields);
        Thread.sleep(300);
        return r;
    }

    // ---- workflows, jobs, schedules and queues ----

    @Test
    public void workflowsAreListedStartedScheduledAndReloaded() throws Exception {
        String page = browser.get(WORKFLOWS).body();
        assertTrue(page, page.contains("Provision_Service") && page.contains("Repair_Service") && page.contains("Long_Running"));
        assertTrue(page, page.contains("href=\"/activator/jsf/scheduler/schedule.jsf?workflow=Long_Running\""));
        String job = start("Provision_Service", "f:start");
        assertTrue(interact("OPERATOR", job, 0).body().contains("Provision_Service: Confirm"));
        // Reloading needs no workflow selected, so an empty selection is posted.
        assertTrue(workflows("", "f:reload").contains("Workflows have been reloaded"));
        String schedule = browser.get("/activator/jsf/scheduler/schedule.jsf?workflow=Long_Running").body();
        assertTrue(schedule, schedule.contains("Schedule Long_Running"));
    }

    @Test
    public void scheduleFormCreatesAndModifiesAScheduleAndReportsBadInput() throws Exception {
        // The JSF schedule form takes and shows times as yyyy-MM-dd HH:mm:ss. The servlet tests
        // instead use the default-locale DateFormat.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String path = "/activator/jsf/scheduler/schedule.jsf";
        String form = browser.get(path + "?workflow=Long_Running").body();
        String later = format.format(new Date(System.currentTimeMillis() + 3600000L));
        // A one-off schedule with an empty period; the job id comes from the "has been scheduled"
        // message.
        String saved = browser.submit(path, form, "f", "f", "f:time_input", later, "f:period", "", "f:unit", "1", "f:type", "1",
                "f:description", "nightly", "f:save", "").body();
        String id = find("Long_Running has been scheduled with job id (\\d+)", saved);

        form = browser.get(path + "?jobId=" + id).body();
        assertTrue(form, form.contains("value=\"nightly\"") && form.contains(later));
        // The same schedule is changed to period 2, unit 3, type 2, with an end one day ahead, and
        // the new description must be shown when the job is reopened.
        String modified = browser.submit(path, form, "f", "f", "f:time_input", later, "f:period", "2", "f:unit", "3", "f:type", "2",
                "f:end_input", format.format(new Date(System.currentTimeMillis() + 86400000L)), "f:description", "twice", "f:save", "").body();
        assertTrue(modified, modified.contains("Scheduled job Long_Running has been modified"));
        assertTrue(browser.get(path + "?jobId=" + id).body().contains("value=\"twice\""));

        form = browser.get(path + "?workflow=Long_Running").body();
        // An unparseable time and an empty time must both produce error messages and no schedule.
        String refused = browser.submit(path, form, "f", "f", "f:time_input", "tomorrow", "f:save", "").body();
        assertFalse(refused, refused.contains("has been scheduled"));
        assertTrue(refused, refused.contains("ui-messages-error"));
        String missing = browser.submit(path, form, "f", "f", "f:time_input", "", "f:save", "").body();
        assertFalse(missing, missing.contains("has been scheduled"));
        assertTrue(missing, missing.contains("ui-messages-error"));
    }

    @Test
    public void scheduleServletCreatesAndEditsASchedule() throws Exception {
        DateFormat format = DateFormat.getDateTimeInstance();
        String later = format.format(new Date(System.currentTimeMillis() + 3600000L));
        // The servlet reports the new id as "JobId:N" in its body.
        String created = browser.post("/activator/scheduleJob", "workflow", "Long_Running", "id", "", "operation", "new",
                "schedule_time", later, "reoccurrence_end", "", "handle_past_schedulings", "false", "reoccurrence_type", "1", "description", "servlet").body();
        String id = find("JobId:(\\d+)", created);
        assertTrue(created, created.contains("Workflow successfully scheduled"));

        String form = browser.get("/activator/jsp/saShowScheduledJob.jsp?jobId=" + id + "&operation=edit").body();
        assertTrue(form, form.contains("value=\"servlet\"") && form.contains("Schedule Long_Running"));
        String edited = browser.post("/activator/scheduleJob", "workflow", "Long_Running", "id", id, "operation", "edit",
                "schedule_time", later, "reoccurrence_end", "", "handle_past_schedulings", "true", "reoccurrence_type", "2", "description", "edited").body();
        assertTrue(edited, edited.contains("Scheduled job successfully modified") && edited.contains("JobId:" + id));
        assertTrue(browser.get("/activator/jsf/scheduler/schedule.jsf?jobId=" + id).body().contains("value=\"edited\""));
    }

    @Test
    public void scheduleServletSendsBadInputBackToTheForm() throws Exception {
        String refused = browser.post("/activator/scheduleJob", "workflow", "Long_Running", "id", "", "operation", "new",
                "schedule_time", "soon", "reoccurrence_end", "", "handle_past_schedulings", "false").body();
        // A refused post is answered with the JSP form's address and the message in Msg. Loading
        // that address must show the message and keep handle_past_schedulings at false.
        assertTrue(refused, refused.contains("jsp/saShowScheduledJob.jsp?Msg=Schedule time format is wrong"));
        String missing = browser.post("/activator/scheduleJob", "workflow", "Long_Running", "id", "", "operation", "new",
                "schedule_time", "", "reoccurrence_end", "", "handle_past_schedulings", "false").body();
        assertTrue(missing, missing.contains("Msg=Schedule time is not specified"));
        String form = browser.get("/activator/jsp/saShowScheduledJob.jsp?Msg=Schedule+time+is+not+specified&jobId=&workflow=Long_Running&operation=new").body();
        assertTrue(form, form.contains("Schedule time is not specified") && form.contains("name=\"handle_past_schedulings\" value=\"false\""));
    }

    @Test
    public void scheduleFormShowsTheJobEditedAfterARefusedPost() throws Exception {
        String path = Console.url("/activator/jsp/saShowScheduledJob.jsp");
        try (WebClient web = Console.browser("admin", "admin")) {
            // A schedule is first saved with the description "kept".
            HtmlForm form = ((HtmlPage) web.getPage(path + "?workflow=Long_Running&operation=new")).getForms().get(0);
            form.getInputByName("schedule_time").setValue(DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis() + 3600000L)));
            form.getInputByName("description").setValue("kept");
            String id = find("JobId:(\\d+)", ((HtmlPage) form.getInputByValue("Schedule").click()).asNormalizedText());
            form = ((HtmlPage) web.getPage(path + "?workflow=Long_Running&operation=new")).getForms().get(0);
            // Then a new form is submitted with a bad time. The refused page must still hold
            // "soon", and opening the first job for edit must still show its own title and
            // description.
            form.getInputByName("schedule_time").setValue("soon");
            form.getInputByValue("Schedule").click();
            HtmlPage refused = (HtmlPage) web.getCurrentWindow().getEnclosedPage();
            assertEquals("soon", refused.getForms().get(0).getInputByName("schedule_time").getValue());
            HtmlPage edit = web.getPage(path + "?jobId=" + id + "&operation=edit");
            assertEquals(edit.asXml(), "Schedule Long_Running", edit.getTitleText());
            assertEquals("kept", edit.getForms().get(0).getInputByName("description").getValue());
        }
    }

    @Test
    public void scheduledJobStartsWhenItsTimeComes() throws Exception {
        String now = DateFormat.getDateTimeInstance().format(new Date());
        // The schedule is set for now with handle_past_schedulings true, so it fires at once.
        // After 2.5 s, the started job is looked up under the id one above the schedule's id. It
        // must wait in OPERATOR with SVC-9, and the one-off schedule must be gone.
        String created = browser.post("/activator/scheduleJob", "workflow", "Provision_Service", "id", "", "operation", "new",
                "schedule_time", now, "reoccurrence_end", "", "handle_past_schedulings", "true", "reoccurrence_type", "1", "service_id", "SVC-9").body();
        long id = Long.parseLong(find("JobId:(\\d+)", created));
        Thread.sleep(2500);
        String waiting = interact("OPERATOR", String.valueOf(id + 1), 0).body();
        assertTrue(waiting, waiting.contains("Provision_Service: Confirm") && waiting.contains("SVC-9"));
        String gone = browser.get("/activator/jsf/scheduler/schedule.jsf?jobId=" + id).body();
        assertTrue(gone, gone.contains("Job " + id + " not found"));
        SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Truncated to whole seconds, for example 12345678 ms becomes 12345000. Differences from
        // the next run time are then whole seconds, because that time is parsed from a yyyy-MM-dd
        // HH:mm:ss string.
        Date first = new Date((System.currentTimeMillis() / 1000) * 1000);
        String repeating = browser.post("/activator/scheduleJob", "workflow", "Long_Running", "id", "", "operation", "new",
                "schedule_time", DateFormat.getDateTimeInstance().format(first), "reoccurrence_period", "2", "reoccurrence_period_unit", "1",
                "reoccurrence_end", DateFormat.getDateTimeInstance().format(new Date(first.getTime() + 3600000L)),
                "handle_past_schedulings", "true", "reoccurrence_type", "2").body();
        String again = find("JobId:(\\d+)", repeating);
        // After 3.5 s the schedule must have moved on: its shown next time is at least 4000 ms
        // after first and a multiple of 2000 ms. For example, if first is T, the time shown may be
        // T+4000, and 4000 % 2000 is 0.
        Thread.sleep(3500);
        Date next = shown.parse(find("name=\"f:time_input\" type=\"text\" value=\"([^\"]*)\"",
                browser.get("/activator/jsf/scheduler/schedule.jsf?jobId=" + again).body()));
        assertTrue(next + " after " + first, next.getTime() - first.getTime() >= 4000 && (next.getTime() - first.getTime()) % 2000 == 0);
        // Deleting the schedule through the engine stops it from starting more jobs until its end,
        // an hour after first.
        Console.engine()
                .deleteScheduledJob(Long.parseLong(again));
    }

    @Test
    public void queueConfigurationIsCreatedUpdatedLockedKilledAndDeleted() throws Exception {
        String job = start("Repair_Service", "f:start");
        String path = "/activator/jsf/wfm/queues/queues.jsf";
        // create=true opens an empty queue editor (form "e"). Saving FAILURES under solution "sol"
        // must list it as "sol - FAILURES".
        String page = browser.get(path + "?create=true").body();
        page = browser.submit(path, page, "e", "e", "e:name", "FAILURES", "e:solution", "sol", "e:description", "orders",
                "e:threads", "1", "e:max", "10", "e:class", "FIFO", "e:ttl", "0", "e:cached", "100", "e:save", "").body();
        assertTrue(page, page.contains("sol - FAILURES"));

        page = browser.get(path).body();
        // The row's button prefix, such as f:tabs:0:q:N, comes from the first edit button. The
        // queue's node id is the 'id':'N' parameter after its name, with newlines replaced so that
        // .*? can reach it.
        String row = find("id=\"(f:tabs:0:q:\\d+):edit\"", page);
        String node = find("sol - FAILURES</td>.*?'id':'(\\d+)'", page.replace("\n", " "));
        page = browser.submit(path, page, "f", "f", row + ":edit", "", "id", node).body();
        page = browser.submit(path, page, "e", "e", "e:name", "FAILURES", "e:solution", "sol", "e:description", "all orders",
                "e:threads", "2", "e:max", "5", "e:class", "FIFO", "e:ttl", "0", "e:cached", "100", "e:save", "").body();
        assertFalse(page, page.contains("ui-messages-error"));

        page = browser.get(path).body();
        // Every submit replaces the page, so the node id is read again before each action.
        node = find("sol - FAILURES</td>.*?'id':'(\\d+)'", page.replace("\n", " "));
        page = browser.submit(path, page, "f", "f", row + ":lockIn", "", "id", node).body();
        // The flag cells that follow the name must change from true,false after lockIn to
        // true,true after lockOut. After lockOut the next cell shows 1.
        assertTrue(page, page.replace("\n", "").contains("sol - FAILURES</td><td></td><td>true</td><td>false</td>"));
        node = find("sol - FAILURES</td>.*?'id':'(\\d+)'", page.replace("\n", " "));
        page = browser.submit(path, page, "f", "f", row + ":lockOut", "", "id", node).body();
        assertTrue(page, page.replace("\n", "").contains("sol - FAILURES</td><td></td><td>true</td><td>true</td><td>1</td>"));
        // With the queue's output locked, answering the waiting job is refused with this message.
        String locked = send("id", job, "queue", "FAILURES", "workflow", "Repair_Service", "interaction_type", "1", "choice", "abort").body();
        assertTrue(locked, locked.contains("The output of queue FAILURES is locked"));
        node = find("sol - FAILURES</td>.*?'id':'(\\d+)'", page.replace("\n", " "));
        // kill removes the waiting job, so the FAILURES dialog then reports no such job. delete
        // removes the queue row.
        page = browser.submit(path, page, "f", "f", row + ":kill", "", "id", node).body();
        assertFalse(page, page.contains("ui-messages-error"));
        assertTrue(interact("FAILURES", job, 1).body().contains("No such job: " + job));
        node = find("sol - FAILURES</td>.*?'id':'(\\d+)'", page.replace("\n", " "));
        page = browser.submit(path, page, "f", "f", row + ":delete", "", "id", node).body();
        assertFalse(page, page.contains("sol - FAILURES"));
    }

    // ---- interaction and debugging ----

    @Test
    public void waitingJobIsAnsweredThroughItsFormAndGoesOn() throws Exception {
        String job = start("Provision_Service", "f:start");
        String form = interact("OPERATOR", job, 0).body();
        // The form lists the field together with its type, offers silver among the tiers, and
        // posts to sendCasePacket.
        assertTrue(form, form.contains("value=\"bandwidth,Integer\"") && form.contains("<option >silver</option>")
                && form.contains("action=\"sendCasePacket\""));
        // A non-integer bandwidth is refused. The job keeps waiting, so its page still opens with
        // status 200.
        String refused = send("id", job, "queue", "OPERATOR", "workflow", "Provision_Service", "bandwidth", "lots").body();
        assertTrue(refused, refused.contains("The value &#39;lots&#39; of bandwidth is not of type Integer"));
        assertEquals(200, interact("OPERATOR", job, 0).statusCode());
        String taken = send("id", job, "queue", "OPERATOR", "workflow", "Provision_Service", "bandwidth", "20", "tier", "silver").body();
        // A valid answer returns a script that closes the window. Afterwards the job does not
        // exist, and the message is not shown as escaped HTML.
        assertTrue(taken, taken.contains("window.close();"));
        String gone = interact("OPERATOR", job, 0).body();
        assertTrue(gone, gone.contains("Job " + job + " does not exist") && !gone.contains("&lt;html&gt;"));
    }

    @Test
    public void jobWaitingAfterAFailureShowsItsDialogAndTakesTheChoice() throws Exception {
        String job = start("Repair_Service", "f:start");
        String dialog = interact("FAILURES", job, 1).body();
        assertTrue(dialog, dialog.contains("<td>router-1</td>") && dialog.contains("Device did not answer the activation request"));
        assertTrue(dialog, dialog.contains("device=router-1") && dialog.contains("name=\"choice\" value=\"abort\""));
        // After retry the job is in FAILURES again, and its id appears in exactly 2 cells. Split
        // minus 1 counts the occurrences. abort then removes it.
        send("id", job, "queue", "FAILURES", "workflow", "Repair_Service", "interaction_type", "1", "choice", "retry");
        dialog = interact("FAILURES", job, 1).body();
        assertEquals(dialog, 2, dialog.split("<td>" + job + "</td>").length - 1);
        send("id", job, "queue", "FAILURES", "workflow", "Repair_Service", "interaction_type", "1", "choice", "abort");
        String gone = interact("FAILURES", job, 1).body();
        assertTrue(gone, gone.contains("No such job: " + job));
    }

    @Test
    public void debuggedJobStopsAtItsBreakPoints() throws Exception {
        String job = start("Provision_Service", "f:debug");
        String path = "/activator/jsf/debugGUI/saDebugUI.jsf";
        String page = browser.get(path + "?jobId=" + job + "&queueName=debug").body();
        assertTrue(page, page.contains("at step <span id=\"debugform:step\">Start</span>"));
        // The picture's src is unescaped and must be served as a PNG image. Posting zoom 50 must
        // leave 50 selected.
        String image = find("id=\"debugform:picture\" src=\"([^\"]*)\"", page).replace("&amp;", "&");
        HttpResponse<String> png = browser.get(image);
        assertTrue(png.headers().firstValue("Content-Type").orElse("").startsWith("image/png"));
        page = browser.submit(path, page, "debugform", "debugform", "debugform:zoom", "50", "debugform:zoomGo", "").body();
        assertTrue(page, page.contains("<option value=\"50\" selected=\"selected\">"));

        // The input id in the row for the String variable customer is found, and an Ajax keyup
        // request sets it to BETA. Then a breakpoint is added at Is_Gold and the job proceeds.
        String customer = find("<td>customer</td>\\s*<td>String</td>\\s*<td><input id=\"([^\"]*)\"", page);
        browser.submit(path, page, "javax.faces.partial.ajax", "true", "javax.faces.source", customer, "javax.faces.partial.execute", customer,
                "javax.faces.behavior.event", "keyup", "javax.faces.partial.event", "keyup", "debugform", "debugform", customer, "BETA");
        browser.submit(path, page, "debugform", "debugform", "debugform:bpOption", "Add", "debugform:bp", "Is_Gold", "debugform:proceed", "");
        Thread.sleep(300);
        String form = interact("OPERATOR", job, 0).body();
        // The job then waits in OPERATOR with customer BETA. Answering tier gold makes it stop at
        // Is_Gold.
        assertTrue(form, form.contains("name=\"customer\" value=\"BETA\""));
        send("id", job, "queue", "OPERATOR", "workflow", "Provision_Service", "tier", "gold");

        page = browser.get(path + "?jobId=" + job + "&queueName=debug").body();
        assertTrue(page, page.contains("at step <span id=\"debugform:step\">Is_Gold</span>"));
        // Close where the window stays open (one the script may not close): the page again, without the picture
        HttpResponse<String> closed = browser.submit(path, page, "debugform", "debugform", "debugform:close", "");
        assertEquals(closed.body(), 200, closed.statusCode());
        assertFalse(closed.body(), closed.body().contains("debugform:picture"));
        page = browser.get(path + "?jobId=" + job + "&queueName=debug").body();
        // Removing the breakpoint "STOP AT EVERY NODE" and proceeding lets the job run to its end,
        // after which the debugger reports no such job.
        browser.submit(path, page, "debugform", "debugform", "debugform:bpOption", "Remove", "debugform:bp", "STOP AT EVERY NODE", "debugform:proceed", "");
        Thread.sleep(300);
        page = browser.get(path + "?jobId=" + job + "&queueName=debug").body();
        assertTrue(page, page.contains("No such job: " + job));
    }
}
