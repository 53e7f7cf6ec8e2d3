/*
 * Drives the business calendar and log search pages over HTTP through a Console client that logs
 * in as admin and keeps its session cookie. Each step reposts one form of the last page through
 * send, which rebuilds the fields a browser would post, overlays the test's changes and lets
 * Console.submit add the JSF view state. The returned HTML becomes the next step's page, so steps
 * must follow the order the views expect. Assertions read the rendered HTML, and the log test also
 * reads the log file the engine wrote under target/var/log.
 */
package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Business calendars and log search, as a user goes through them. */
public class CalendarTest {

    private static final String CAL = "/activator/jsf/businesscalendar/businessCalendar.jsf", LOG = "/activator/jsf/log/logSearch.jsf";
    /**
     * Read once when the class loads; every holiday date and expected label below is built from
     * this year or the next.
     */
    private static final int YEAR = LocalDate.now().getYear();

    /**
     * One client, and so one session, per test instance; the log test makes extra Console objects
     * so that each failed login has a session of its own.
     */
    private final Console browser = new Console();

    /** Posts the form as a browser does: every field of the page's form, with the given values in place of the page's. */
    private String send(String path, String page, String form, String... changes) throws Exception {
        // Narrows the HTML to the named form, from its opening tag to the first closing form tag.
        // A page without that form makes substring throw. The narrowed text is also where submit
        // looks for the view state.
        page = page.substring(page.indexOf("<form id=\"" + form + "\""));
        page = page.substring(0, page.indexOf("</form>"));
        List<String> names = new ArrayList<>();
        // Changes come as name, value pairs, so only even positions are names: ("a:x", "1",
        // "a:go", "") gives the names a:x and a:go.
        for (int i = 0; i < changes.length; i += 2) {
            names.add(changes[i]);
        }
        List<String> fields = new ArrayList<>();
        // One pattern covers three kinds of field: group 1 holds an input's attributes, groups 2
        // and 3 a select's name and its options, and groups 4 and 5 a textarea's name and its
        // text.
        Matcher m = Pattern.compile("<input([^>]*)>|<select[^>]*name=\"([^\"]*)\"[^>]*>(.*?)</select>|<textarea[^>]*name=\"([^\"]*)\"[^>]*>(.*?)</textarea>",
                Pattern.DOTALL).matcher(page);
        while (m.find()) {
            String name = m.group(1) != null ? attr(m.group(1), "name") : m.group(2) != null ? m.group(2) : m.group(4), value = null;
            // Plain inputs post their value attribute. Submit, checkbox and radio inputs and the
            // view state input fall to the next branches, so a button is posted only when the test
            // names it, and the view state comes only from Console.submit.
            if (m.group(1) != null && !m.group(1).matches(".*type=\"(submit|checkbox|radio)\".*|.*javax.faces.ViewState.*")) {
                value = attr(m.group(1), "value");
            } else if (m.group(1) != null && m.group(1).contains("checked")) {
                value = attr(m.group(1), "value") == null ? "on" : attr(m.group(1), "value");
            } else if (m.group(3) != null) {
                // Only an option written as value="..." followed by selected counts; a select with
                // no such option posts nothing.
                Matcher selected = Pattern.compile("<option value=\"([^\"]*)\" selected").matcher(m.group(3));
                value = selected.find() ? selected.group(1) : null;
            } else if (m.group(4) != null) {
                value = m.group(5);
            }
            // A field the changes name is skipped here and posted once from the changes, so the
            // test's value replaces the page's instead of being sent twice.
            if (name != null && value != null && !names.contains(name)) {
                // Undoes the page's escapes for &, < and the double quote before post encodes the
                // value again.
                fields.addAll(Arrays.asList(name, value.replace("&amp;", "&").replace("&lt;", "<").replace("&quot;", "\"")));
            }
        }
        fields.addAll(Arrays.asList(changes));
        // The form fragment is passed in place of the whole page, so the view state sent is the
        // one inside this form.
        HttpResponse<String> response = browser.submit(path, page, fields.toArray(new String[0]));
        // The body serves as the assertion message, so a failed post shows what the server
        // returned.
        assertEquals(response.body(), 200, response.statusCode());
        return response.body();
    }

    /**
     * Looks for name="..." in a tag's attribute text and returns null when it is absent. The
     * leading space stops a longer attribute name that ends in the same letters from matching.
     */
    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Logs in and fills a new calendar in two posts, first the week and then the name and time
     * zone; the page returned by the second post is where the caller carries on.
     */
    private String newCalendar(String name) throws Exception {
        browser.login("admin", "admin");
        String page = browser.get(CAL).body();
        // Four entries per day. Days 0 and 6 tick their off box, days 1 to 5 start at 09:00, and
        // every day ends at 05:00; day 1, for example, gives calendarform:week:1:start=09:00 and
        // calendarform:week:1:end=05:00.
        String[] week = new String[28];
        for (int day = 0; day < 7; day++) {
            week[4 * day] = "calendarform:week:" + day + ":" + (day == 0 || day == 6 ? "off" : "start");
            week[4 * day + 1] = day == 0 || day == 6 ? "on" : "09:00";
            week[4 * day + 2] = "calendarform:week:" + day + ":end";
            week[4 * day + 3] = "05:00";
        }
        page = send(CAL, page, "calendarform", week);
        return send(CAL, page, "calendarform", "calendarform:name_input", name, "calendarform:timezone", "(GMT-05:00) Eastern Time (US & Canada)");
    }

    @Test
    public void createEditViewCleanUpAndDeleteACalendar() throws Exception {
        String page = newCalendar("Ops");
        // The three dated holidays are added in order, so the list holds Dec 24, Dec 26 and Dec 31
        // at rows 0, 1 and 2.
        for (String day : new String[] {"12-24", "12-26", "12-31"}) {
            page = send(CAL, page, "calendarform", "calendarform:holiday_input", YEAR + "-" + day, "calendarform:addHoliday", "");
            assertTrue(page, page.contains("was added to the holidays of " + YEAR));
        }
        // Row 1 is Dec 26. Once it is removed, row 1 is Dec 31, which the next post makes
        // recurring, so it is later listed without a year.
        page = send(CAL, page, "calendarform", "calendarform:holidays:1:remove", "");
        assertTrue(page, page.contains("Dec 26, " + YEAR + " is no longer a holiday"));
        page = send(CAL, page, "calendarform", "calendarform:holidays:1:recur", "");
        page = send(CAL, page, "calendarform", "calendarform:recurringHoliday_input", YEAR + "-01-01", "calendarform:addRecurring", "");
        page = send(CAL, page, "calendarform", "calendarform:save", "");
        assertTrue(page, page.contains("Calendar Ops was created"));

        // Reloads the saved calendar to check that each field survived the save: time zone, start
        // hours, weekend boxes, and the dated and recurring holidays.
        page = send(CAL, page, "calendarform", "calendarform:option", "EDIT", "calendarform:name_input", "Ops", "calendarform:load", "");
        assertTrue(page, page.contains("selected=\"selected\">(GMT-05:00) Eastern Time"));
        assertTrue(page, page.contains("name=\"calendarform:week:1:start\" value=\"09:00\""));
        assertTrue(page, page.contains("name=\"calendarform:week:6:off\" checked"));
        assertTrue(page, page.contains("<td>Dec 24, " + YEAR + "</td>") && !page.contains("Dec 26, " + YEAR));
        assertTrue(page, page.contains("<td>Dec 31</td>") && page.contains("<td>Jan 1</td>"));
        // In next year's view, this year's dated holiday is not listed.
        page = send(CAL, page, "calendarform", "calendarform:year_input", String.valueOf(YEAR + 1), "calendarform:showYear", "");
        assertFalse(page, page.contains("<td>Dec 24, "));

        // After cleanup and a reload of the current year, the recurring Dec 31 is still there and
        // the dated Dec 24 is gone.
        page = send(CAL, page, "calendarform", "calendarform:cleanup", "");
        page = send(CAL, page, "calendarform", "calendarform:year_input", String.valueOf(YEAR), "calendarform:load", "");
        assertTrue(page, page.contains("<td>Dec 31</td>") && !page.contains("<td>Dec 24, "));

        // After delete, loading the same name reports that no calendar has it.
        page = send(CAL, page, "calendarform", "calendarform:delete", "");
        page = send(CAL, page, "calendarform", "calendarform:option", "EDIT", "calendarform:name_input", "Ops", "calendarform:load", "");
        assertTrue(page, page.contains("There is no business calendar named Ops"));
    }

    @Test
    public void removingPastHolidaysKeepsTheHolidaysOfLaterYears() throws Exception {
        String page = newCalendar("Keep");
        // One dated holiday this year and one, Jan 2, entered in next year's view. After cleanup
        // and save, next year's holiday must still be listed.
        page = send(CAL, page, "calendarform", "calendarform:holiday_input", YEAR + "-12-24", "calendarform:addHoliday", "");
        page = send(CAL, page, "calendarform", "calendarform:year_input", String.valueOf(YEAR + 1), "calendarform:showYear", "");
        page = send(CAL, page, "calendarform", "calendarform:holiday_input", (YEAR + 1) + "-01-02", "calendarform:addHoliday", "");
        page = send(CAL, page, "calendarform", "calendarform:save", "");
        assertTrue(page, page.contains("Calendar Keep was created"));
        page = send(CAL, page, "calendarform", "calendarform:option", "EDIT", "calendarform:name_input", "Keep", "calendarform:load", "");
        page = send(CAL, page, "calendarform", "calendarform:cleanup", "");
        page = send(CAL, page, "calendarform", "calendarform:save", "");
        page = send(CAL, page, "calendarform", "calendarform:option", "EDIT", "calendarform:name_input", "Keep", "calendarform:load", "");
        page = send(CAL, page, "calendarform", "calendarform:year_input", String.valueOf(YEAR + 1), "calendarform:showYear", "");
        assertTrue(page, page.contains("<td>Jan 2, " + (YEAR + 1) + "</td>"));
    }

    @Test
    public void wrongHoursDuplicateAndMissingNamesAreRefused() throws Exception {
        String page = newCalendar("Lab");
        // Start PM and end AM make 09:00 PM to 05:00 AM, which the save refuses; switching them to
        // AM and PM is accepted.
        page = send(CAL, page, "calendarform", "calendarform:week:1:startAmPm", "PM", "calendarform:week:1:endAmPm", "AM", "calendarform:save", "");
        assertTrue(page, page.contains("The end of the business hours is before their start"));
        page = send(CAL, page, "calendarform", "calendarform:week:1:startAmPm", "AM", "calendarform:week:1:endAmPm", "PM", "calendarform:save", "");
        assertTrue(page, page.contains("Calendar Lab was created"));
        // A second save under the same name is refused, and so is a save with an empty name.
        page = send(CAL, page, "calendarform", "calendarform:name_input", "Lab", "calendarform:save", "");
        assertTrue(page, page.contains("A calendar with the same name already exists in the system"));
        page = send(CAL, page, "calendarform", "calendarform:name_input", "", "calendarform:save", "");
        assertTrue(page, page.contains("Enter the name of the calendar"));
    }

    @Test
    public void simpleAndAdvancedLogSearchAndTheLogFileOfAnEntry() throws Exception {
        // 51 failed logins, each from a fresh Console, give the warning search more matches than
        // the 50 a page shows.
        for (int i = 0; i < 51; i++) {
            new Console().login("admin", "wrong" + i);
        }
        browser.login("admin", "admin");
        String page = browser.get(LOG).body(), today = LocalDate.now().toString();
        page = send(LOG, page, "simple", "simple:message", "logged", "simple:levels", "INFORMATIVE", "simple:modules", "ENGINE",
                "simple:component", "Authentication", "simple:fromDate_input", today, "simple:toDate_input", today, "simple:search", "");
        // The simple form's fields come back joined into one query, with the date written using
        // dots. The message and level leave out the failures, so only the successful login is
        // listed.
        assertTrue(page, page.contains("Message:logged AND Level:INFORMATIVE AND Module:ENGINE AND Date:[" + today.replace('-', '.') + "# TO "));
        assertTrue(page, page.contains("<td>User admin logged in</td>") && !page.contains("Failed login"));
        // An empty warning paragraph means the search raised no warning.
        assertTrue(page, page.contains("<p id=\"warning\"></p>"));

        page = send(LOG, page, "advanced", "advanced:query", "Level:WARNING AND Message:(failed login)", "advanced:reverse", "on", "advanced:search", "");
        // The pattern 5\d accepts any count from 50 to 59, not only this test's 51.
        assertTrue(page, Pattern.compile("Showing the first 50 of 5\\d matching entries").matcher(page).find());
        assertTrue(page, page.indexOf("Failed login of admin") > 0 && !page.contains("logged in</td>"));
        // Selecting the first entry shows the log file and the host that hold it.
        page = send(LOG, page, "results", "results:entries:0:select", "");
        assertTrue(page, page.contains("log file ENGINE_active.log.xml on host " + java.net.InetAddress.getLocalHost().getHostName()));

        // The key taken from the log file link and the entry number shown on that page are both
        // checked against the file on disk.
        Matcher key = Pattern.compile("logFile.jsf\\?key=(\\d+)").matcher(page);
        assertTrue(page, key.find());
        page = browser.get("/activator/jsf/log/logFile.jsf?key=" + key.group(1)).body();
        Matcher no = Pattern.compile("<span id=\"no\">(\\d+)</span>").matcher(page);
        assertTrue(page, page.contains("<span id=\"name\">ENGINE/ENGINE_active.log.xml</span>") && no.find());
        String file = new String(Files.readAllBytes(Paths.get("target/var/log/ENGINE_active.log.xml")), "UTF-8");
        // The pattern has no DOTALL flag, so the entry number, the key and the failed login
        // message must all stand on one line of the file.
        assertTrue(file, Pattern.compile("<LogEntry no=\"" + no.group(1) + "\">.*<Key>" + key.group(1) + "</Key>.*Failed login of admin").matcher(file).find());
        // Key 0 matches no entry.
        assertTrue(browser.get("/activator/jsf/log/logFile.jsf?key=0").body().contains("No log entry has this key."));
    }

    @Test
    public void invalidQueryGivesNoResults() throws Exception {
        browser.login("admin", "admin");
        // An unbalanced parenthesis is echoed back as the query and lists no log rows.
        String page = send(LOG, browser.get(LOG).body(), "advanced", "advanced:query", "Level:(ERROR", "advanced:search", "");
        assertTrue(page, page.contains("<p id=\"query\">Level:(ERROR</p>") && !page.contains("<td>User admin"));
    }
}
