/*
 * Drives the web console as a logged-in administrator and checks the licence usage figures, the
 * status bar, the cluster picture and the node status page against rows written straight into the
 * in-memory H2 database and against jobs started through the console. The constructor logs in and
 * takes the local host name and an engine handle. Each test starts with an empty PAYG_USAGE table,
 * and restore undoes the node, virtual IP, job, schedule and queue changes after it. Pages whose
 * job counts other running jobs could change are fetched through read, which leaves the count of
 * those jobs in others so the assertions can add it. text and number pull an element's text out of
 * the HTML by its id.
 */
package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hp.ov.activator.mwfm.RunningJobDescriptor;
import com.hp.ov.activator.mwfm.WFManager;

/**
 * Licence usage, the status bar and the cluster status picture, as a logged-in
 * administrator sees them. The tests write what the engines record (usage metered in past intervals,
 * cluster node states, virtual IPs) and start real jobs for the job counters and metering; never a licence.
 */
public class ClusterTest {

    /**
     * PICTURE asks for a 500 by 400 frame; the picture test checks that this comes back as a 490
     * by 220 image.
     */
    private static final String LICENCE = "/activator/jsf/license/license.jsf", BAR = "/activator/jsf/misc/statusBar.jsf",
            STATUS = "/activator/jsp/nodeStatus.jsp", PICTURE = "/activator/nodeInformation?nodeType=nodeimage&framewidth=500&frameheight=400";

    private final Console browser = new Console();
    private final String host;
    private final WFManager engine;
    /** This test's jobs, scheduled jobs and queue configuration, removed after it. */
    private final List<Long> jobs = new ArrayList<Long>(), schedules = new ArrayList<Long>();
    /**
     * Set only after statusBarCountsAndNodeStates inserts the OPERATOR queue configuration, so
     * restore deletes only a configuration this test added.
     */
    private boolean queue;
    /** The running jobs not of this test (other tests' schedules may start some) while the page was last read. */
    private int others;

    /**
     * JUnit 4 builds a new instance for each test method, so each test logs in with its own
     * session and starts with empty job and schedule lists.
     */
    public ClusterTest() throws Exception {
        browser.login("admin", "admin");
        host = InetAddress.getLocalHost().getHostName();
        engine = Console.engine();
    }

    /** The usage metered for the jobs other tests started. */
    @Before
    public void noUsage() throws Exception {
        // Totals are asserted as exact values, such as "no data" on the first load, so rows left
        // from earlier tests would change them.
        sql("DELETE FROM PAYG_USAGE");
    }

    @After
    public void restore() throws Exception {
        // Drops the virtual IPs and extra nodes the tests insert, keeps only the local host's node
        // row, and puts it back to resumed with no virtual IP, so the next test sees one online
        // node.
        sql("DELETE FROM VIRTUALIPLIST");
        sql("DELETE FROM CLUSTERNODELIST WHERE HOSTNAME <> '" + host + "'");
        sql("UPDATE CLUSTERNODELIST SET INTERNAL_SUSPEND_STATE = 0, VIRTUAL_IP = NULL");
        // The tests leave Long_Running jobs running, so they are force-killed here.
        for (long job : jobs) {
            engine.forceKillJob(job);
        }
        for (long job : schedules) {
            engine.deleteScheduledJob(job);
        }
        if (queue) {
            engine.deleteQueueConf("cluster", "OPERATOR");
        }
    }

    /**
     * Opens a new connection for each statement to the named in-memory database, which
     * DB_CLOSE_DELAY=-1 keeps alive between connections, so these writes are what the console
     * reads. Values are bound in order to parameters 1, 2 and so on.
     */
    private static void sql(String statement, Object... values) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:uidb;MODE=Oracle;DB_CLOSE_DELAY=-1");
             PreparedStatement ps = c.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.execute();
        }
    }

    /** Starts a job from the workflows page. */
    private void start(String workflow) throws Exception {
        // The workflows page is fetched first and handed to submit, which then selects the
        // workflow and presses start. The job id is parsed from the "with job id N" message and
        // recorded for restore.
        String page = browser.get("/activator/jsf/wf/workflows.jsf").body();
        page = browser.submit("/activator/jsf/wf/workflows.jsf", page, "f", "f", "f:wfs_selection", workflow, "f:start", "").body();
        Matcher m = Pattern.compile("with job id (\\d+)").matcher(page);
        assertTrue(page, m.find());
        jobs.add(Long.valueOf(m.group(1)));
    }

    private int othersRunning() throws Exception {
        int n = 0;
        // A job counts only if it is neither in Waiting status nor one of this test's jobs.
        for (RunningJobDescriptor job : engine.getRunningJobs((String[]) null).jobs) {
            n += "Waiting".equals(job.status) || jobs.contains(job.jobId) ? 0 : 1;
        }
        return n;
    }

    /** Reads the page while the running jobs not of this test stay as many (a few seconds at most). */
    private String read(String path) throws Exception {
        // The page is kept only if the count of other running jobs is the same before and after
        // the fetch, so others matches what the page shows. There are at most 50 tries.
        for (int i = 0; i < 50; i++) {
            others = othersRunning();
            String page = browser.get(path).body();
            if (others == othersRunning()) {
                return page;
            }
        }
        throw new AssertionError("Other jobs kept starting");
    }

    private static int number(String page, String id) {
        // A text that is not a number, such as "no data", throws NumberFormatException here.
        return Integer.parseInt(text(page, id));
    }

    /** An interval the engine metered: its start, requests, and threshold; one hour long. */
    private static void metered(Timestamp start, long requests, long threshold) throws Exception {
        // The interval length is fixed at 3600000 ms, one hour, which the licence page shows as "1
        // hour".
        sql("INSERT INTO PAYG_USAGE (INTERVAL_START, INTERVAL_MS, REQUESTS, THRESHOLD) VALUES (?, 3600000, ?, ?)", start, requests, threshold);
    }

    private static String text(String page, String id) {
        // Captures the text between the element with exactly that id and the next tag, so
        // id="u:total" ...>330< gives "330". If the id is absent, the test fails and prints the
        // whole page.
        Matcher m = Pattern.compile("id=\"" + Pattern.quote(id) + "\"[^>]*>([^<]*)<").matcher(page);
        assertTrue(id + " in " + page, m.find());
        return m.group(1).trim();
    }

    private byte[] bytes(HttpRequest request) throws Exception {
        // Takes Console's private http client by reflection, so the request carries the logged-in
        // session and the raw bytes of a zip file or an image come back. Any status other than 200
        // fails the test.
        Field f = Console.class.getDeclaredField("http");
        f.setAccessible(true);
        HttpResponse<byte[]> response = ((HttpClient) f.get(browser)).send(request, HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, response.statusCode());
        return response.body();
    }

    private BufferedImage picture() throws Exception {
        return ImageIO.read(new ByteArrayInputStream(bytes(HttpRequest.newBuilder(URI.create(Console.url(PICTURE))).build())));
    }

    @Test
    public void licenceAndPayAsYouGoUsage() throws Exception {
        // With no usage rows, the page reports no valid licence and a total of "no data".
        String page = browser.get(LICENCE).body();
        assertTrue(page, page.contains("There is no valid licence."));
        assertEquals("no data", text(page, "u:total"));

        // Adds three hourly intervals from the start of this month with 50, 150 and 120 requests
        // against a threshold of 100, plus one interval four months back with 10. Total 330 =
        // 50+150+120+10, average 82.50 = 330/4, maximum 150, and 2 violations because 150 and 120
        // exceed 100.
        Timestamp month = Timestamp.valueOf(LocalDate.now().withDayOfMonth(1).atStartOfDay());
        metered(month, 50, 100);
        metered(new Timestamp(month.getTime() + 3600000), 150, 100);
        metered(new Timestamp(month.getTime() + 7200000), 120, 100);
        metered(Timestamp.valueOf(LocalDate.now().withDayOfMonth(1).minusMonths(4).atStartOfDay()), 10, 100);
        page = browser.get(LICENCE).body();
        assertTrue(page.contains("There is no valid licence."));
        assertEquals("82.50", text(page, "u:average"));
        assertEquals("150.00", text(page, "u:maximum"));
        assertEquals("330", text(page, "u:total"));
        assertEquals("100", text(page, "u:threshold"));
        assertEquals("2", text(page, "u:violations"));
        assertEquals("1 hour", text(page, "u:interval"));

        // The zipped report of the last 3 months leaves out the interval 4 months back.
        Matcher state = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]*)\"").matcher(page);
        assertTrue(state.find());
        // Posts period 3 and the download button with the page's view state. The report leaves out
        // the old interval, so this month's line reads 320 requests over 3 intervals, maximum 150,
        // 2 violations.
        String form = "u=u&u%3Aperiod=3&u%3Adownload=&javax.faces.ViewState=" + URLEncoder.encode(state.group(1), StandardCharsets.UTF_8);
        byte[] zip = bytes(HttpRequest.newBuilder(URI.create(Console.url(LICENCE))).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build());
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("usage_report_3_months.txt", entry.getName());
            String report = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(report, report.contains(LocalDate.now().toString().substring(0, 7) + "\t320\t3\t150\t2\n"));
            assertTrue(report, report.contains("Total\t320\t3\t150\t2\n"));
        }

        // Resetting the threshold clears only the violation count, and the total stays 330.
        // Resetting the counters empties the total and average but keeps the threshold at 100.
        page = browser.submit(LICENCE, page, "u", "u", "u:period", "1", "u:resetThreshold", "").body();
        assertEquals("0", text(page, "u:violations"));
        assertEquals("330", text(page, "u:total"));
        page = browser.submit(LICENCE, page, "u", "u", "u:period", "1", "u:resetCounters", "").body();
        assertEquals("0", text(page, "u:total"));
        assertEquals("no data", text(page, "u:average"));
        assertEquals("100", text(page, "u:threshold"));
    }

    @Test
    public void jobsStartedAreMeteredInTheCurrentInterval() throws Exception {
        // The threshold of 1 holds only while the two jobs start and is cleared in finally so
        // other tests keep the default. Two jobs in one interval give total 2, maximum 2.00 and
        // one violation.
        System.setProperty("payg.threshold", "1");
        try {
            start("Long_Running");
            start("Long_Running");
        } finally {
            System.clearProperty("payg.threshold");
        }
        String page = browser.get(LICENCE).body();
        assertEquals("2", text(page, "u:total"));
        assertEquals("2.00", text(page, "u:maximum"));
        assertEquals("1", text(page, "u:threshold"));
        assertEquals("1", text(page, "u:violations"));
        assertEquals("1 hour", text(page, "u:interval"));
    }

    @Test
    public void statusBarCountsAndNodeStates() throws Exception {
        // Jobs waiting in OPERATOR count as activations once it is a configured queue.
        engine.insertQueueConf("cluster", "OPERATOR", "status bar", 1, 10, "FIFO", 0, 100, false, false);
        queue = true;
        String page = browser.get(BAR).body();
        // Baselines are read before any job starts, and later assertions compare against them,
        // because other tests may leave scheduled or waiting jobs.
        int scheduled = number(page, "scheduled"), waiting = number(page, "waiting"), activations = number(page, "activations");
        // The three Long_Running jobs stay running. Per the assertions, the two Provision_Service
        // jobs wait in OPERATOR and add 2 activations, and with the Repair_Service job waiting in
        // FAILURES they add 3 waiting jobs.
        for (String workflow : new String[] {"Long_Running", "Long_Running", "Long_Running", "Provision_Service", "Provision_Service", "Repair_Service"}) {
            start(workflow);
        }
        // Schedules one Long_Running job an hour ahead through the scheduleJob servlet, with the
        // time in the default date format. Its id is parsed from "JobId:N" and recorded for
        // deletion, and it raises the scheduled count by 1.
        String later = DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis() + 3600000L));
        Matcher id = Pattern.compile("JobId:(\\d+)").matcher(browser.post("/activator/scheduleJob", "workflow", "Long_Running", "id", "",
                "operation", "new", "schedule_time", later, "reoccurrence_end", "", "handle_past_schedulings", "false", "reoccurrence_type", "1").body());
        assertTrue(id.find());
        schedules.add(Long.valueOf(id.group(1)));
        // Polls up to 50 times, 100 ms apart, until the three new waiting jobs show. It re-reads
        // through read so others fits the running count asserted next.
        for (int i = 0; i < 50 && number(page, "waiting") != waiting + 3; i++) {
            Thread.sleep(100);
            page = read(BAR);
        }
        assertEquals(others + 3, number(page, "running"));
        assertEquals(scheduled + 1, number(page, "scheduled"));
        assertEquals("Waiting in OPERATOR and FAILURES", waiting + 3, number(page, "waiting"));
        assertEquals(activations + 2, number(page, "activations"));
        assertEquals("Node is online", text(page, "status"));
        assertTrue(page, page.contains("/activator/images/greenOrb.gif"));

        // A metered interval today with 101 requests over a threshold of 100, plus an offline
        // node2, turns the orb yellow with the threshold mark. The running count is unchanged
        // because only online nodes are counted.
        metered(Timestamp.valueOf(LocalDate.now().atStartOfDay()), 101, 100);
        sql("INSERT INTO CLUSTERNODELIST (HOSTNAME, ONLINE_STATE) VALUES ('node2', 0)");
        page = read(BAR);
        assertEquals("One cluster node is offline or internally suspended - Usage threshold was violated 1 time", text(page, "status"));
        assertTrue(page, page.contains("/activator/images/yellowThresOrb.gif"));
        assertEquals("Counters of online nodes only", others + 3, number(page, "running"));

        // Suspending every node row gives the red orb. A plain get is enough because no job count
        // is checked.
        sql("UPDATE CLUSTERNODELIST SET INTERNAL_SUSPEND_STATE = 1");
        page = browser.get(BAR).body();
        assertTrue(page, text(page, "status").startsWith("All cluster nodes are offline or internally suspended"));
        assertTrue(page, page.contains("/activator/images/redThresOrb.gif"));
    }

    @Test
    public void messageCountsAndAnUnreadableDatabase() throws Exception {
        // made records which of the three tables this test created, so finally drops only those
        // and leaves tables that already existed.
        boolean[] made = new boolean[3];
        String[] tables = {"MESSAGES", "DATABASE_MESSAGE", "AUDIT_RECORD"};
        try (Connection c = DriverManager.getConnection("jdbc:h2:mem:uidb;MODE=Oracle;DB_CLOSE_DELAY=-1"); Statement s = c.createStatement()) {
            for (int i = 0; i < 3; i++) {
                // getTables returns no row when the table is absent, so made[i] becomes true.
                made[i] = !c.getMetaData().getTables(null, null, tables[i], null).next();
                s.execute("CREATE TABLE IF NOT EXISTS " + tables[i] + " (ID INT)");
            }
        }
        try {
            String page = browser.get(BAR).body();
            assertTrue(page, text(page, "messages").matches("Messages: [\\d,]+, DB Messages: [\\d,]+, Audit Messages: [\\d,]+"));
            // With MESSAGES renamed, the count query fails and the bar shows the read error and
            // the warning icon. The table is renamed back in finally.
            sql("ALTER TABLE MESSAGES RENAME TO MESSAGES_OFF");
            try {
                page = browser.get(BAR).body();
                assertEquals("Could not read from system database", text(page, "messages"));
                assertTrue(page, page.contains("/activator/images/warning.gif"));
            } finally {
                sql("ALTER TABLE MESSAGES_OFF RENAME TO MESSAGES");
            }
        } finally {
            for (int i = 0; i < 3; i++) {
                if (made[i]) {
                    sql("DROP TABLE " + tables[i]);
                }
            }
        }
    }

    @Test
    public void clusterPictureFromTheDatabaseAndOverRmi() throws Exception {
        // Three running jobs on the local node appear in the status page's job column as others+3.
        for (int i = 0; i < 3; i++) {
            start("Long_Running");
        }
        BufferedImage image = picture();
        assertEquals(490, image.getWidth());
        assertEquals(220, image.getHeight());
        // nodeX = (int) 19.6 + (int) 450.8 / 2 - 20 = 19 + 225 - 20 = 224. The title pixel is
        // sampled at x = 21, y = 5.
        int nodeX = (int) (0.04 * 490) + (int) (0.92 * 490) / 2 - 20;
        assertEquals("site title", 0x0096d6, image.getRGB((int) (0.04 * 490) + 2, 5) & 0xffffff);
        assertEquals("online node", 0x00a000, image.getRGB(nodeX, 60) & 0xffffff);
        // Suspending the node turns its pixel at nodeX from green to red.
        sql("UPDATE CLUSTERNODELIST SET INTERNAL_SUSPEND_STATE = 1");
        assertEquals("internally suspended node", 0xff0000, picture().getRGB(nodeX, 60) & 0xffffff);
        // A zero frame size is not taken: the picture, and the status page after it, keep the last size.
        URI zero = URI.create(Console.url(PICTURE.replace("=500", "=0").replace("=400", "=0")));
        assertEquals(490, ImageIO.read(new ByteArrayInputStream(bytes(HttpRequest.newBuilder(zero).build()))).getWidth());

        sql("UPDATE CLUSTERNODELIST SET VIRTUAL_IP = '192.0.2.1'");
        sql("INSERT INTO CLUSTERNODELIST (HOSTNAME, SITENAME, SITE_STATE, ONLINE_STATE, VIRTUAL_IP) VALUES ('node2', 'standby', 0, 1, '192.0.2.2')");
        sql("INSERT INTO VIRTUALIPLIST VALUES ('node2', ?, 'eth0')", host);
        String page = read(STATUS);
        assertFalse(page, page.contains("id=\"dbFailure\""));
        assertTrue(page, page.contains("<td>main</td><td>primary</td>\n<td>" + host + "</td><td>1</td><td>0</td><td>0</td>\n<td>Suspended</td><td>" + (others + 3) + "</td><td>0</td>\n<td>192.0.2.1</td><td>eth0#192.0.2.2</td>"));
        assertTrue(page, page.contains("<td>standby</td><td>standby</td>\n<td>node2</td><td>1</td><td>0</td><td>0</td>\n<td>Resumed</td><td>0</td><td>0</td>\n<td>192.0.2.2</td><td></td>"));

        // The node table cannot be read: the nodes answer over RMI, as last seen.
        sql("ALTER TABLE CLUSTERNODELIST RENAME TO CLUSTERNODELIST_OFF");
        try {
            // The table is renamed back in finally, so restore's statements on CLUSTERNODELIST
            // still work if an assertion fails.
            page = read(STATUS);
            assertTrue(page, page.contains("<p id=\"dbFailure\">DB connection failed, showing status information from each cluster node via RMI</p>"));
            assertTrue(page, page.contains("<td>" + host + "</td><td>1</td><td>0</td><td>0</td>\n<td>Suspended</td><td>" + (others + 3) + "</td>"));
            assertTrue(page, page.contains("<td>node2</td><td>1</td><td>0</td><td>0</td>\n<td>Resumed</td><td>0</td>"));
        } finally {
            sql("ALTER TABLE CLUSTERNODELIST_OFF RENAME TO CLUSTERNODELIST");
        }
    }
}
