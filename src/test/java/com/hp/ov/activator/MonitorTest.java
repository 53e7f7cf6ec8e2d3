package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Self-monitoring and statistics (issue 11), as an administrator runs them. Finished jobs are
 * stood in for by the engine function that records them (Monitor.jobFinished), which the job
 * engine calls.
 */
public class MonitorTest {

    private final Console browser = new Console();

    private static Object engine(String method, Class<?>[] types, Object... args) throws Exception {
        Method m = Class.forName("com.hp.ov.activator.mwfm.engine.standin.Monitor").getDeclaredMethod(method, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    private static void jobFinished(long id, String workflow, String start, long durationMs) throws Exception {
        Date begin = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(start);
        engine("jobFinished", new Class<?>[] { long.class, String.class, Date.class, Date.class, long.class, long.class,
                long.class, long.class, long.class }, id, workflow, begin, new Date(begin.getTime() + durationMs), 10L,
                durationMs - 10, 0L, 0L, 0L);
    }

    private static String src(String page, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\" src=\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    private void assertPng(String path) throws Exception {
        HttpResponse<String> image = browser.get(path);
        assertEquals(200, image.statusCode());
        assertTrue(image.headers().firstValue("Content-Type").orElse(""), image.headers().firstValue("Content-Type").orElse("").startsWith("image/png"));
        assertTrue(image.body().startsWith("\uFFFDPNG"));
    }

    @Test
    public void systemMonitorShowsTheNodeSamplesAndTheirHistory() throws Exception {
        browser.login("admin", "admin");
        String page = browser.get("/activator/jsf/selfmonitor/systemMonitor.jsf").body();
        assertTrue(page, page.contains("<a href=\"/activator/jsf/selfmonitor/databaseMonitor.jsf\">Database pools</a>"));
        Matcher heap = Pattern.compile("id=\"heap\">(\\d+) / (\\d+)<").matcher(page);
        assertTrue(page, heap.find());
        long used = Long.parseLong(heap.group(1)), max = Long.parseLong(heap.group(2));
        assertTrue(used > 0 && max >= used);
        assertTrue(page, page.contains("percent_0" + (used * 10 / max) + ".png"));
        int sessions = count(page, "sessions");
        new Console().login("admin", "admin");
        assertEquals(sessions + 1, count(browser.get("/activator/jsf/selfmonitor/systemMonitor.jsf").body(), "sessions"));
        for (String chart : new String[] { "memchart", "wtchart", "atchart", "aqschart", "tjchart", "uschart" }) {
            assertPng(src(page, chart));
        }
        // Another granularity, kept in the session.
        page = browser.submit("/activator/jsf/selfmonitor/systemMonitor.jsf", page, "f", "f", "f:node", nodeOf(page), "f:granularity", "60", "f:go", "").body();
        assertTrue(page, page.contains("<option value=\"60\" selected=\"selected\">1 h</option>"));
        assertPng(src(page, "memchart"));
        assertTrue(browser.get("/activator/jsf/selfmonitor/systemMonitor.jsf").body().contains("<option value=\"60\" selected=\"selected\">"));
    }

    private static int count(String page, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\">(\\d+)<").matcher(page);
        assertTrue(page, m.find());
        return Integer.parseInt(m.group(1));
    }

    private static String nodeOf(String page) {
        Matcher m = Pattern.compile("<option value=\"([^\"]*)\" selected=\"selected\">").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void databaseMonitorChartsThePools() throws Exception {
        browser.login("admin", "admin");
        String page = browser.get("/activator/jsf/selfmonitor/databaseMonitor.jsf").body();
        assertTrue(page, page.contains("<td>java:/hpsa/jdbc/uiDB</td>"));
        assertPng(src(page, "dbpchart"));
    }

    @Test
    public void threadDumpOfTheNode() throws Exception {
        browser.login("admin", "admin");
        String page = browser.get("/activator/jsf/selfmonitor/threadDump.jsf").body();
        assertTrue(page, page.contains("Full thread dump of "));
        assertTrue(page, page.contains("\"self-monitoring\" Id="));
        assertTrue(page, page.contains("at java.base"));
    }

    @Test
    public void operatorStatisticsChartTableExportAndPurge() throws Exception {
        jobFinished(1, "Provision", "2026-01-10 10:05", 2000);
        jobFinished(2, "Provision", "2026-01-10 10:20", 4000);
        jobFinished(3, "Provision", "2026-01-10 11:10", 6000);
        jobFinished(4, "Audit", "2026-01-10 10:30", 1000);
        browser.login("admin", "admin");
        String[] range = { "beginDate", "2026-01-10", "endDate", "2026-01-10", "timeUnit", "11", "selectedWorkflows", "Provision",
                "selectedTableHeader", "24", "selectedTableHeader", "1" };
        String page = poll("operator", concat(range, "action", "show", "displayChart", "on", "workflowActivations", "on", "durationTime", "on"));
        assertTrue(page, page.contains("Provision:Completed Jobs: (1/10/26 10:00 AM, 2)"));
        assertTrue(page, page.contains("Provision:Completed Jobs: (1/10/26 11:00 AM, 1)"));
        assertTrue(page, page.contains("<td>Provision</td><td>3 &nbsp;</td><td>00:00:04:000 HH:mm:ss:SSS</td>"));
        assertPng("/activator/stats/ChartRenderer?bean=operatorStats");
        String csv = browser.get("/activator/stats/Exporter?formType=operator").body();
        assertTrue(csv, csv.startsWith("hostname,job_id,date_time,workflow_name,duration_time,"));
        assertEquals(csv, 5, csv.split("\n").length);
        assertTrue(csv, csv.contains(",3,\"2026-01-10+11%3A10%3A00"));
        page = browser.post("/activator/jsp/stats/stats.jsp?type=operator", concat(range, "action", "purge")).body();
        assertTrue(page, page.contains("id=\"message\">4 records deleted<"));
        page = browser.post("/activator/jsp/stats/stats.jsp?type=operator", concat(range, "action", "show")).body();
        assertTrue(page, page.contains("<table id=\"table\"") && !page.contains("<td>Provision</td>"));
    }

    @Test
    public void administratorStatisticsOfTheEngineSamples() throws Exception {
        engine("sample", new Class<?>[0]);
        engine("sample", new Class<?>[0]);
        browser.login("admin", "admin");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String[] range = { "beginDate", today, "endDate", today, "timeUnit", "5", "selectedTableHeader", "1", "selectedTableHeader", "13" };
        String page = poll("admin", concat(range, "action", "show", "displayChart", "on", "workerThreadsInUse", "on", "logedInUsers", "on"));
        assertTrue(page, page.contains("<MAP NAME=\"chart\">"));
        Matcher workers = Pattern.compile("<tr><td>([\\d.,]+) &nbsp;</td><td>([\\d.,]+) &nbsp;</td></tr>").matcher(page);
        assertTrue(page, workers.find());
        assertTrue(page, Double.parseDouble(workers.group(1).replace(",", "")) > 0);
        assertPng("/activator/stats/ChartRenderer?bean=adminStats");
        String csv = browser.get("/activator/stats/Exporter?formType=admin").body();
        assertTrue(csv, csv.startsWith("hostname,date_time,num_worker_threads,num_activation_threads,num_run_wf,num_users\n\""));
        int rows = csv.split("\n").length - 1;
        page = browser.post("/activator/jsp/stats/stats.jsp?type=admin", concat(range, "action", "purge")).body();
        assertTrue(page, page.contains("id=\"message\">" + rows + " records deleted<") || page.contains("id=\"message\">" + (rows + 1) + " records deleted<"));
    }

    @Test
    public void invalidDatesAreReported() throws Exception {
        browser.login("admin", "admin");
        String page = browser.post("/activator/jsp/stats/stats.jsp?type=operator", "action", "show", "beginDate", "2026-02-30", "timeUnit", "5").body();
        assertTrue(page, page.contains("id=\"message\">Invalid date or time"));
        page = browser.post("/activator/jsp/stats/stats.jsp?type=admin", "action", "purge", "beginDate", "2026-02-01", "beginTime", "25:00", "timeUnit", "5").body();
        assertTrue(page, page.contains("id=\"message\">Invalid date or time"));
    }

    /** Prints the monitor tabs that MonitorConfiguration reads from the ETC directory of -DMWFM_ETC. */
    public static class Tabs {
        public static void main(String[] args) throws Exception {
            for (com.hp.ov.activator.mwfm.servlet.menus.MonitorMenuBean tab : com.hp.ov.activator.mwfm.servlet.menus.MonitorConfiguration.getTabs()) {
                System.out.println("tab " + tab.getId() + "|" + tab.getLabel() + "|" + tab.getUrl() + "|" + tab.getSolutionName() + "|" + tab.getRole());
            }
        }
    }

    @Test
    public void solutionMenusAddMonitorTabs() throws Exception {
        Path etc = Files.createTempDirectory("etc");
        Files.createDirectories(etc.resolve("config/menus"));
        for (String file : new String[] { "menu.xml", "menu.dtd", "menus/solutionmenu.dtd" }) {
            Files.copy(Paths.get("src/main/etc/config", file), etc.resolve("config").resolve(file));
        }
        Files.writeString(etc.resolve("config/menus/acme.xml"), "<?xml version=\"1.0\"?><!DOCTYPE Menu SYSTEM \"solutionmenu.dtd\"><Menu>"
                + "<SelfManagement><SelfMonitor><Item><Id>5</Id><Label>Acme probes</Label><Url>/acme/probes.jsp</Url><Role>acme</Role>"
                + "</Item></SelfMonitor></SelfManagement></Menu>");
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-DMWFM_ETC=" + etc, "-cp",
                System.getProperty("java.class.path"), Tabs.class.getName()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        assertTrue(output, output.contains("tab 1|System|/activator/jsf/selfmonitor/systemMonitor.jsf|CORE|null\ntab 2|"));
        assertTrue(output, output.contains("tab 3|Thread dump|/activator/jsf/selfmonitor/threadDump.jsf|CORE|null\ntab 5|Acme probes|/acme/probes.jsp|acme|acme"));
    }

    private static String[] concat(String[] a, String... b) {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** Posts the statistics form; when a chart is asked for, polls the producer and draws the chart as a browser does. */
    private String poll(String type, String... fields) throws Exception {
        String path = "/activator/jsp/stats/stats.jsp?type=" + type;
        String page = browser.post(path, fields).body();
        for (int i = 0; i < 60 && page.contains("id=\"progress\">Preparing"); i++) {
            Thread.sleep(500);
            page = browser.get(path + "&action=poll").body();
        }
        Matcher script = Pattern.compile("<script type=\"text/javascript\" src=\"([^\"]*prepare=1[^\"]*)\"").matcher(page);
        assertTrue(page, script.find());
        String js = browser.get(script.group(1).replace("&amp;", "&")).body();
        assertEquals("location.href='" + path + "&action=chart';", js.trim());
        return browser.get(path + "&action=chart").body();
    }
}
