/*
 * Tests the self-monitoring pages and the operator and administrator statistics forms over HTTP,
 * logged in as admin, and uses the engine's RMI WFManager to start the jobs the statistics must
 * show. Values are pulled out of the returned HTML with regular expressions, and when a pattern is
 * missing the assertion fails with the whole page as its message. QueueHistory and Tabs run in
 * child JVMs started by the tests, so that a fresh process gets its own system properties (sample
 * interval, ETC directory); the test then checks the child's printed output and exit code. The
 * poll helper drives chart preparation in a fixed order: post the form, poll while the page says
 * Preparing, fetch the prepare script, then fetch the chart page.
 */
package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFNoSuchJobException;

/**
 * Self-monitoring and statistics, as an administrator runs them. The statistics come
 * from jobs the test runs through the engine's RMI API (Quick_Task is run by this test only) and
 * from the self-monitoring timer's samples.
 */
public class MonitorTest {

    /**
     * JUnit 4 creates a new instance for each test method, so each test has its own session and
     * logs in before its first request.
     */
    private final Console browser = new Console();

    /** Starts a job through the engine's RMI API, as the console does, and waits (a few seconds at most) until it ended. */
    private static long run(WFManager engine, String workflow) throws Exception {
        // The job is polled up to 50 times, 100 ms apart, so a job gets about five seconds to end.
        long job = engine.startJob(workflow);
        for (int i = 0; i < 50; i++) {
            try {
                // A WFNoSuchJobException from this lookup is taken to mean the job has ended; any
                // other exception propagates out of run.
                engine.getRunningJob(job);
            } catch (WFNoSuchJobException ended) {
                return job;
            }
            Thread.sleep(100);
        }
        // Reached only when all 50 lookups still found the job.
        throw new AssertionError("Job " + job + " of " + workflow + " did not end");
    }

    private static String src(String page, String id) {
        // The id is put into the pattern unquoted, and the src attribute must directly follow the
        // id attribute.
        Matcher m = Pattern.compile("id=\"" + id + "\" src=\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        // Attribute values escape & as &amp;, so the entity is turned back into & to give a path
        // whose query parameters the server reads.
        return m.group(1).replace("&amp;", "&");
    }

    private void assertPng(String path) throws Exception {
        HttpResponse<String> image = browser.get(path);
        assertEquals(200, image.statusCode());
        // A missing Content-Type header becomes the empty string, so the assertion fails with an
        // empty message instead of throwing.
        assertTrue(image.headers().firstValue("Content-Type").orElse(""), image.headers().firstValue("Content-Type").orElse("").startsWith("image/png"));
        // The PNG signature starts with byte 0x89, which is not valid UTF-8, so the body decoded
        // as a string shows U+FFFD followed by "PNG".
        assertTrue(image.body().startsWith("\uFFFDPNG"));
    }

    @Test
    public void systemMonitorShowsTheNodeSamplesAndTheirHistory() throws Exception {
        browser.login("admin", "admin");
        String page = browser.get("/activator/jsf/selfmonitor/systemMonitor.jsf").body();
        assertTrue(page, page.contains("<a href=\"/activator/jsf/selfmonitor/databaseMonitor.jsf\">Database pools</a>"));
        Matcher heap = Pattern.compile("id=\"heap\">(\\d+) / (\\d+)<").matcher(page);
        assertTrue(page, heap.find());
        // The heap element holds used and max as two integers separated by " / ".
        long used = Long.parseLong(heap.group(1)), max = Long.parseLong(heap.group(2));
        assertTrue(used > 0 && max >= used);
        // The gauge image is named by the used share in tenths, using integer division: used 300
        // and max 1000 give 3, so percent_03.png; used equal to max would give percent_010.png.
        assertTrue(page, page.contains("percent_0" + (used * 10 / max) + ".png"));
        int sessions = count(page, "sessions");
        // A second Console logging in opens one more session. The count on the first browser's
        // reload must be exactly one higher, which assumes no other session opens or expires
        // between the two reads.
        new Console().login("admin", "admin");
        assertEquals(sessions + 1, count(browser.get("/activator/jsf/selfmonitor/systemMonitor.jsf").body(), "sessions"));
        // Total jobs are the jobs in the engine now: jobs that ended are not counted.
        String jobs = Console.find("id=\"jobs\">(\\d+) /", browser.getPage("/activator/jsf/selfmonitor/systemMonitor.jsf"));
        // run returns only once each job has ended, so the two Quick_Task jobs leave the job count
        // unchanged.
        run(Console.engine(), "Quick_Task");
        run(Console.engine(), "Quick_Task");
        assertEquals(jobs, Console.find("id=\"jobs\">(\\d+) /", browser.getPage("/activator/jsf/selfmonitor/systemMonitor.jsf")));
        for (String chart : new String[] { "memchart", "wtchart", "atchart", "aqschart", "tjchart", "uschart" }) {
            // Every chart image the page links to must be served as a PNG.
            assertPng(src(page, chart));
        }
        // Another granularity, kept in the session.
        page = browser.submit("/activator/jsf/selfmonitor/systemMonitor.jsf", page, "f", "f", "f:node", nodeOf(page), "f:granularity", "60", "f:go", "").body();
        assertTrue(page, page.contains("<option value=\"60\" selected=\"selected\">1 h</option>"));
        assertPng(src(page, "memchart"));
        // A plain GET still shows 60 selected, which shows that the granularity is held in the
        // session and not only in the posted form.
        assertTrue(browser.get("/activator/jsf/selfmonitor/systemMonitor.jsf").body().contains("<option value=\"60\" selected=\"selected\">"));
    }

    /**
     * Reads the integer in the element with that id and fails the test if the element is absent.
     */
    private static int count(String page, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\">(\\d+)<").matcher(page);
        assertTrue(page, m.find());
        return Integer.parseInt(m.group(1));
    }

    private static String nodeOf(String page) {
        // Takes the first selected option in document order, which the tests treat as the node
        // list's choice.
        Matcher m = Pattern.compile("<option value=\"([^\"]*)\" selected=\"selected\">").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /**
     * With a sample every 100 ms, a job waits for an operator (in the activation queue) over a few
     * samples and is stopped; prints the system monitor's answers at 5 min and 1 h.
     */
    public static class QueueHistory {
        /**
         * Runs in a child JVM started with a 100 ms sample interval. Provision_Service is left
         * running for one second, about ten samples, then killed, and one more second lets further
         * samples be taken.
         */
        public static void main(String[] args) throws Exception {
            try {
                WFManager engine = Console.engine();
                long job = engine.startJob("Provision_Service");
                Thread.sleep(1000);
                engine.killJob(job);
                Thread.sleep(1000);
                Console browser = new Console();
                browser.login("admin", "admin");
                // Both submits reuse the form state of this same page, so each granularity is
                // asked for from the same starting point.
                String path = "/activator/jsf/selfmonitor/systemMonitor.jsf", page = browser.getPage(path);
                for (String minutes : new String[] { "5", "60" }) {
                    System.out.println(minutes + " min: " + browser.submit(path, page, "f", "f", "f:node", nodeOf(page), "f:granularity", minutes, "f:go", "").statusCode());
                }
            } catch (Throwable e) {
                e.printStackTrace();
                System.exit(1);
            }
            // System.exit ends the JVM even when non-daemon threads are still alive.
            System.exit(0);
        }
    }

    @Test
    public void fractionalQueueHistoryIsCharted() throws Exception {
        // The child JVM uses the same java binary and class path as the test. Errors go to the
        // same stream as output, so a failure message includes any stack trace.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dselfmonitor.sample.ms=100", "-cp",
                System.getProperty("java.class.path"), QueueHistory.class.getName()).redirectErrorStream(true).start();
        // All output is read until the child closes the stream before waitFor is called, so the
        // child cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        // Both status lines must be 200 and must appear in this order, each ending with a newline.
        assertTrue(output, output.contains("5 min: 200\n60 min: 200\n"));
    }

    @Test
    public void databaseMonitorChartsThePools() throws Exception {
        browser.login("admin", "admin");
        String page = browser.get("/activator/jsf/selfmonitor/databaseMonitor.jsf").body();
        // The page must list the uiDB datasource's pool.
        assertTrue(page, page.contains("<td>java:/hpsa/jdbc/uiDB</td>"));
        assertPng(src(page, "dbpchart"));
    }

    @Test
    public void threadDumpOfTheNode() throws Exception {
        browser.login("admin", "admin");
        String page = browser.get("/activator/jsf/selfmonitor/threadDump.jsf").body();
        assertTrue(page, page.contains("Full thread dump of "));
        // The dump must include the self-monitoring timer thread.
        assertTrue(page, page.contains("\"self-monitoring\" Id="));
        assertTrue(page, page.contains("at java.base"));
    }

    @Test
    public void operatorStatisticsChartTableExportAndPurge() throws Exception {
        WFManager engine = Console.engine();
        // Only jobs started after this moment fall in the queried range.
        Date from = new Date();
        List<Long> quick = List.of(run(engine, "Quick_Task"), run(engine, "Quick_Task"), run(engine, "Quick_Task"));
        long other = run(engine, "check_element");
        // The end is one minute ahead, so the minute-precision end time still covers the current
        // minute.
        Date to = new Date(System.currentTimeMillis() + 60000);
        browser.login("admin", "admin");
        // Both formats use the default time zone, the same one the form fields are read in.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), minute = new SimpleDateFormat("HH:mm");
        // Repeated keys such as selectedTableHeader are sent as several values of one parameter;
        // range is later reused for the purge and the second show.
        String[] range = { "beginDate", day.format(from), "beginTime", minute.format(from), "endDate", day.format(to), "endTime",
                minute.format(to), "timeUnit", "12", "selectedWorkflows", "Quick_Task", "selectedTableHeader", "24", "selectedTableHeader", "1" };
        String page = poll("operator", concat(range, "action", "show", "displayChart", "on", "workflowActivations", "on", "durationTime", "on"));
        // The export is fetched in the same session right after the show request.
        String csv = browser.get("/activator/stats/Exporter?formType=operator").body();
        assertTrue(csv, csv.startsWith("hostname,job_id,date_time,workflow_name,duration_time,"));
        // The chart counts the selected workflow's jobs per minute of their start; the table their number and mean duration.
        Map<String, Integer> perMinute = new TreeMap<>();
        long total = 0;
        int rows = 0;
        String otherWorkflow = null;
        for (String row : csv.split("\n")) {
            String[] f = row.split(",");
            // Data rows start with a quoted hostname; the header row does not, so it is skipped.
            // rows counts every data row, including other tests' jobs, because the purge count is
            // checked against it.
            if (!f[0].startsWith("\"")) {
                continue;
            }
            rows++;
            // The check_element job must appear in the export, but it must not appear in the
            // table, where only Quick_Task is selected.
            if (Long.parseLong(f[1]) == other) {
                otherWorkflow = f[3];
            } else if (quick.contains(Long.parseLong(f[1]))) {
                assertEquals(row, "Quick_Task", f[3]);
                // The leading quote is dropped and the rest URL-decoded. parse reads only as far
                // as the pattern needs, so trailing text such as seconds or a closing quote is
                // ignored.
                Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(URLDecoder.decode(f[2].substring(1), StandardCharsets.UTF_8));
                // Jobs are keyed by their start minute in the chart's label format, so two jobs in
                // the same minute give a count of 2 for that label.
                perMinute.merge(new SimpleDateFormat("M/d/yy h:mm a").format(start), 1, Integer::sum);
                // Durations are summed as milliseconds, the unit in which the mean is formatted
                // below.
                total += Long.parseLong(f[4]);
            }
        }
        assertEquals(csv, "check_element", otherWorkflow);
        // A total of 3 means all three Quick_Task jobs were found in the export.
        assertEquals(csv, 3, perMinute.values().stream().mapToInt(Integer::intValue).sum());
        perMinute.forEach((time, jobs) -> assertTrue(page, page.contains("Quick_Task:Completed Jobs: (" + time + ", " + jobs + ")")));
        SimpleDateFormat duration = new SimpleDateFormat("HH:mm:ss:SSS");
        // Formatting in GMT makes a Date built from a millisecond count read as a plain duration:
        // a total of 3500 gives round(1166.67) = 1167, shown as 00:00:01:167.
        duration.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertTrue(page, page.contains("<td>Quick_Task</td><td>3 &nbsp;</td><td>" + duration.format(new Date(Math.round(total / 3.0))) + " HH:mm:ss:SSS</td>"));
        assertTrue(page, !page.contains("<td>check_element</td>"));
        // The renderer draws the chart bean left in the session by the last chart page.
        assertPng("/activator/stats/ChartRenderer?bean=operatorStats");
        // The purge takes the same range as the show request, so it must delete exactly the
        // records the export listed.
        String reply = browser.post("/activator/jsp/stats/stats.jsp?type=operator", concat(range, "action", "purge")).body();
        assertTrue(reply, reply.contains("id=\"message\">" + rows + " records deleted<"));
        reply = browser.post("/activator/jsp/stats/stats.jsp?type=operator", concat(range, "action", "show")).body();
        // After the purge, a show request still renders the table element, now without a
        // Quick_Task row.
        assertTrue(reply, reply.contains("<table id=\"table\"") && !reply.contains("<td>Quick_Task</td>"));
    }

    @Test
    public void administratorStatisticsOfTheEngineSamples() throws Exception {
        // The self-monitoring timer took a sample at the engine's start (and one each selfmonitor.sample.ms after).
        browser.login("admin", "admin");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The range is today's date at both ends; no times are sent.
        String[] range = { "beginDate", today, "endDate", today, "timeUnit", "5", "selectedTableHeader", "1", "selectedTableHeader", "13" };
        String page = poll("admin", concat(range, "action", "show", "displayChart", "on", "workerThreadsInUse", "on", "logedInUsers", "on"));
        assertTrue(page, page.contains("<MAP NAME=\"chart\">"));
        // The first table row of two numeric cells; grouping commas are removed before parsing,
        // and the first cell must be above zero.
        Matcher workers = Pattern.compile("<tr><td>([\\d.,]+) &nbsp;</td><td>([\\d.,]+) &nbsp;</td></tr>").matcher(page);
        assertTrue(page, workers.find());
        assertTrue(page, Double.parseDouble(workers.group(1).replace(",", "")) > 0);
        assertPng("/activator/stats/ChartRenderer?bean=adminStats");
        String csv = browser.get("/activator/stats/Exporter?formType=admin").body();
        // At least one data row must follow the header.
        assertTrue(csv, csv.startsWith("hostname,date_time,num_worker_threads,num_activation_threads,num_run_wf,num_users\n\""));
        // split drops trailing empty strings, so a final newline does not add a row.
        int rows = csv.split("\n").length - 1;
        page = browser.post("/activator/jsp/stats/stats.jsp?type=admin", concat(range, "action", "purge")).body();
        // The timer may take one more sample between the export and the purge, so one extra
        // deleted record is accepted.
        assertTrue(page, page.contains("id=\"message\">" + rows + " records deleted<") || page.contains("id=\"message\">" + (rows + 1) + " records deleted<"));
    }

    @Test
    public void invalidInputIsReported() throws Exception {
        browser.login("admin", "admin");
        // The begin date names a day that does not exist in its month.
        String page = browser.post("/activator/jsp/stats/stats.jsp?type=operator", "action", "show", "beginDate", "2026-02-30", "timeUnit", "5").body();
        assertTrue(page, page.contains("id=\"message\">Invalid date or time"));
        // With a chart and workflowActivations asked for but no selectedWorkflows, the page must
        // show the message and neither the progress element nor the table, so no chart preparation
        // starts.
        page = browser.postPage("/activator/jsp/stats/stats.jsp?type=operator", "action", "show", "timeUnit", "12", "displayChart", "on",
                "workflowActivations", "on", "selectedTableHeader", "1");
        assertTrue(page, page.contains("id=\"message\">Choose at least one workflow<") && !page.contains("id=\"progress\"") && !page.contains("id=\"table\""));
        // An hour of 25 is refused by the purge action as well.
        page = browser.post("/activator/jsp/stats/stats.jsp?type=admin", "action", "purge", "beginDate", "2026-02-01", "beginTime", "25:00", "timeUnit", "5").body();
        assertTrue(page, page.contains("id=\"message\">Invalid date or time"));
    }

    /** Prints the monitor tabs that MonitorConfiguration reads from the ETC directory of -DMWFM_ETC. */
    public static class Tabs {
        public static void main(String[] args) throws Exception {
            // Prints one line per tab, in the order getTabs returns: id, label, URL, solution name
            // and role, separated by "|".
            for (com.hp.ov.activator.mwfm.servlet.menus.MonitorMenuBean tab : com.hp.ov.activator.mwfm.servlet.menus.MonitorConfiguration.getTabs()) {
                System.out.println("tab " + tab.getId() + "|" + tab.getLabel() + "|" + tab.getUrl() + "|" + tab.getSolutionName() + "|" + tab.getRole());
            }
        }
    }

    @Test
    public void solutionMenusAddMonitorTabs() throws Exception {
        // The temporary ETC directory holds the core menu and both DTDs. They are copied from a
        // path relative to the working directory, which must therefore be the project root.
        Path etc = Files.createTempDirectory("etc");
        Files.createDirectories(etc.resolve("config/menus"));
        for (String file : new String[] { "menu.xml", "menu.dtd", "menus/solutionmenu.dtd" }) {
            Files.copy(Paths.get("src/main/etc/config", file), etc.resolve("config").resolve(file));
        }
        // The solution menu adds one SelfMonitor item with id 5 and role acme.
        Files.writeString(etc.resolve("config/menus/acme.xml"), "<?xml version=\"1.0\"?><!DOCTYPE Menu SYSTEM \"solutionmenu.dtd\"><Menu>"
                + "<SelfManagement><SelfMonitor><Item><Id>5</Id><Label>Acme probes</Label><Url>/acme/probes.jsp</Url><Role>acme</Role>"
                + "</Item></SelfMonitor></SelfManagement></Menu>");
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DMWFM_ETC=" + etc, "-cp",
                System.getProperty("java.class.path"), Tabs.class.getName()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        // The core System tab has solution CORE and a null role, and tab 2 follows it.
        assertTrue(output, output.contains("tab 1|System|/activator/jsf/selfmonitor/systemMonitor.jsf|CORE|null\ntab 2|"));
        // The solution tab is listed directly after the core tab 3.
        assertTrue(output, output.contains("tab 3|Thread dump|/activator/jsf/selfmonitor/threadDump.jsf|CORE|null\ntab 5|Acme probes|/acme/probes.jsp|acme|acme"));
    }

    private static String[] concat(String[] a, String... b) {
        // Returns a new array with a's elements followed by b's, so the shared range array can be
        // reused with different actions.
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** Posts the statistics form; when a chart is asked for, polls the producer and draws the chart as a browser does. */
    private String poll(String type, String... fields) throws Exception {
        String path = "/activator/jsp/stats/stats.jsp?type=" + type;
        String page = browser.post(path, fields).body();
        // Polls every 500 ms, at most 60 times, about 30 seconds. When the limit is reached the
        // loop ends anyway, and the script lookup below then decides.
        for (int i = 0; i < 60 && page.contains("id=\"progress\">Preparing"); i++) {
            Thread.sleep(500);
            page = browser.get(path + "&action=poll").body();
        }
        // The script with prepare=1 in its URL is the one a browser loads once the chart is ready.
        Matcher script = Pattern.compile("<script type=\"text/javascript\" src=\"([^\"]*prepare=1[^\"]*)\"").matcher(page);
        assertTrue(page, script.find());
        String js = browser.get(script.group(1).replace("&amp;", "&")).body();
        // The script only redirects to the chart action; the test follows that redirect itself.
        assertEquals("location.href='" + path + "&action=chart';", js.trim());
        return browser.get(path + "&action=chart").body();
    }
}
