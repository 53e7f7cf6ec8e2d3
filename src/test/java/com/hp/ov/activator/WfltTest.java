/*
 * Drives the classic inventory pages as a logged-in user: the service tree, the workflow launch
 * and job check actions, message deletion and the extended attribute actions. Plain requests go
 * through Console, and an HtmlUnit WebClient is used where frames or page scripts matter. launch
 * always adds the inventory data source and returns the job id parsed from the response. until and
 * finished then poll the check action until the job page shows a given text. Each test uses its
 * own service ids so they don't see each other's inventory.
 */
package com.hp.ov.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.ov.activator.mwfm.servlet.Replacer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlAnchor;
import org.htmlunit.html.HtmlForm;
import org.htmlunit.html.HtmlPage;
import org.junit.Before;
import org.junit.Test;

/** Classic catalog tree, workflow launch actions and extended attributes, as a user works them. */
public class WfltTest {

    /**
     * The resource bean class the tests pass as __wfServiceName and as beanClassName.
     */
    private static final String RESOURCE = "com.hp.ov.activator.inventory.standin.Resource";
    private static final String EXT = "/activator/extAttribute/";

    private final Console browser = new Console();

    @Before
    public void logIn() throws Exception {
        browser.login("admin", "admin");
    }

    /** Launches the workflow through the case packet composer; the job id. */
    private String launch(String... fields) throws Exception {
        // Puts the datasource pair first, then the caller's name and value pairs. For example,
        // launch("__wfname", "x") posts datasource=dataSourceInventory and __wfname=x.
        String[] all = new String[fields.length + 2];
        all[0] = "datasource";
        all[1] = "dataSourceInventory";
        System.arraycopy(fields, 0, all, 2, fields.length);
        Matcher m = Pattern.compile("<span id=\"jobId\">(\\d+)</span>").matcher(browser.postPage("/activator/wflt/CasePacketComposerAction.do", all));
        assertTrue(m.find());
        return m.group(1);
    }

    private String check(String... fields) throws Exception {
        // fields are name and value pairs, posted in order.
        return browser.postPage("/activator/wflt/GenericCheckJobAction.do", fields);
    }

    /** Checks the job until it is finished. */
    private String finished(String job) throws Exception {
        return until(job, "finished");
    }

    /** Checks the job until the page shows the text. */
    private String until(String job, String text) throws Exception {
        // 100 tries 100 ms apart give the job about ten seconds.
        for (int i = 0; i < 100; i++) {
            String page = check("__wfJobId", job);
            if (page.contains(text)) return page;
            Thread.sleep(100);
        }
        throw new AssertionError("job " + job + " never showed " + text);
    }

    /** The href of the link whose text or image follows, unescaped. */
    private static String link(String page, String what) {
        // Matches an anchor, which may hold only an image, then the node's icon image and the
        // label text. The href is returned under /activator/ with &amp; turned back into & so it
        // can be requested.
        Matcher m = Pattern.compile("href=\"([^\"]*)\"[^>]*>(<img[^>]*>)?</a>\\s*<img src=\"[^\"]*\"[^>]*>\\s*" + Pattern.quote(what)).matcher(page);
        assertTrue(what + " in " + page, m.find());
        return "/activator/" + m.group(1).replace("&amp;", "&");
    }

    @Test
    public void classicTreeExpandsCollapsesShowsOperationsAndInstances() throws Exception {
        // The finished check_element job puts svc-tree with element e1 into the inventory, but the
        // collapsed catalog does not show it yet.
        finished(launch("__wfname", "check_element", "wfvar__SERVICE_ID", "svc-tree", "wfvar__ELEMENT", "e1"));
        String tree = browser.getPage("/activator/servicetree?order=collapse&name=Catalog");
        assertTrue(tree, tree.contains("Service catalog") && !tree.contains("svc-tree"));
        // the catalog's operation with its image, and the merged tree file's operation below
        assertTrue(tree, tree.contains("<a href=\"jsp/inventory/ExtAttributes.jsp?datasource=inventoryDB&beanClassName=" + RESOURCE
                + "\"target=\"invSubmit\"><img src=\"images/inventory/16/extattr.gif\""));
        // Each expand link fetched returns the whole tree, one level deeper.
        tree = browser.getPage(link(tree, "Service catalog"));
        tree = browser.getPage(link(tree, "Services"));
        assertTrue(tree, tree.contains("jsp/inventory/launchWorkflow.jsp?__wfname=Repair_Service&wfvar__SERVICE_ID=svc-tree")
                && tree.contains("__wfname=Provision_Service&wfvar__SERVICE_ID=svc-tree\"target=\"invSubmit\"><img src=\"images/inventory/16/provision.gif\""));
        tree = browser.getPage(link(tree, "Service svc-tree"));
        assertTrue(tree, tree.contains("ELEMENT e1") && tree.contains("SERVICE_ID svc-tree"));
        // A refresh keeps the expanded state, so the element is still listed.
        assertTrue(browser.getPage("/activator/servicetree?refresh=true").contains("ELEMENT e1"));
        // Turning the Services expand link into collapse hides the instance again.
        tree = browser.getPage(link(tree, "Services").replace("expand", "collapse"));
        assertFalse(tree, tree.contains("svc-tree"));

        // In the instance view the instance links to its details and removal pages. After
        // RemoveInventory the instance is gone from the tree.
        tree = browser.getPage("/activator/servicetree?displayType=instance");
        tree = browser.getPage(link(tree, "Service Instances"));
        assertTrue(tree, tree.contains("<a href=\"jsp/inventory/QueryInstallation.jsp?serviceID=svc-tree\""));
        assertTrue(browser.getPage("/activator/jsp/inventory/QueryInstallation.jsp?serviceID=svc-tree").contains("<td>ELEMENT</td><td>e1</td>"));
        assertTrue(tree, tree.contains("jsp/inventory/RemoveInventory.jsp?serviceID=svc-tree"));
        assertTrue(browser.getPage("/activator/jsp/inventory/RemoveInventory.jsp?serviceID=svc-tree").contains("svc-tree removed"));
        assertFalse(browser.getPage("/activator/servicetree?displayType=instance").contains("svc-tree"));
    }

    @Test
    public void classicTreeOpensInItsFramesAndRemovesAnInstanceFromThere() throws Exception {
        finished(launch("__wfname", "check_element", "wfvar__SERVICE_ID", "svc-frames", "wfvar__ELEMENT", "e2"));
        // svc-o'neil has an apostrophe in its id and is removed through the link's onclick script
        // later. The confirm handler answers yes to the removal prompt.
        finished(launch("__wfname", "check_element", "wfvar__SERVICE_ID", "svc-o'neil", "wfvar__ELEMENT", "e9"));
        try (WebClient web = Console.browser("admin", "admin")) {
            web.setConfirmHandler((page, message) -> true);
            // main.jsp's Service instances link opens the frame set, and the first anchor in
            // invTree expands the instances.
            HtmlPage frames = ((HtmlPage) web.getPage(Console.url("/activator/jsp/main.jsp"))).getAnchorByText("Service instances").click();
            HtmlPage tree = ((HtmlPage) frames.getFrameByName("invTree").getEnclosedPage()).getAnchors().get(0).click();
            // Remove: the link's script opens RemoveInventory.jsp in the frame invSubmit of invMain
            ((HtmlAnchor) tree.getFirstByXPath("//a[@target='messageLine'][contains(@onclick, 'svc-frames')]")).click();
            // The removal result lands in the frame invSubmit nested inside invMain, so it is read
            // from there.
            HtmlPage invMain = (HtmlPage) frames.getFrameByName("invMain").getEnclosedPage();
            String removed = ((HtmlPage) invMain.getFrameByName("invSubmit").getEnclosedPage()).asNormalizedText();
            assertTrue(removed, removed.contains("Service instance svc-frames removed"));
            ((HtmlAnchor) tree.getFirstByXPath("//a[@target='messageLine'][contains(@onclick, 'neil')]")).click();
            removed = ((HtmlPage) invMain.getFrameByName("invSubmit").getEnclosedPage()).asNormalizedText();
            assertTrue(removed, removed.contains("Service instance svc-o'neil removed"));
        }
    }

    @Test
    public void launchStoresTheJobOnTheServiceRecordAndChecksItFromThere() throws Exception {
        // The launch form is prefilled from the query parameters and carries the inventory data
        // source as a hidden field.
        String page = browser.getPage("/activator/jsp/inventory/launchWorkflow.jsp?__wfname=restart_element&wfvar__ELEMENT=r2&__wfServiceName=" + RESOURCE + "&__wfServicePk=r2");
        assertTrue(page, page.contains("name=\"wfvar__ELEMENT\" value=\"r2\"") && page.contains("name=\"datasource\" value=\"dataSourceInventory\""));
        String job = launch("__wfname", "restart_element", "wfvar__ELEMENT", "r2", "wfvar__REASON", "test",
                "__wfServiceName", RESOURCE, "__wfServicePk", "r2");
        // the check finds the job through the service record, while its step runs
        page = check("__wfServiceName", RESOURCE, "__wfServicePk", "r2", "__wfDatasource", "dataSourceInventory");
        assertTrue(page, page.contains("Job " + job + "</h1>") && page.contains("<span id=\"status\">Running</span>"));

        // Error cases: an unknown workflow, no datasource, and a primary key with no resource,
        // whose quotes come back HTML-escaped.
        page = browser.postPage("/activator/wflt/CasePacketComposerAction.do", "__wfname", "no_such_workflow", "datasource", "dataSourceInventory");
        assertTrue(page, page.contains("Exception detected launching workflow: No such workflow: no_such_workflow"));
        page = browser.postPage("/activator/wflt/CasePacketComposerAction.do", "__wfname", "check_element");
        assertTrue(page, page.contains("Datasource Parameter empty"));
        page = browser.postPage("/activator/wflt/CasePacketComposerAction.do", "__wfname", "check_element", "datasource", "dataSourceInventory",
                "__wfServiceName", RESOURCE, "__wfServicePk", "no-such-resource");
        assertTrue(page, page.contains("with primary key &quot;no-such-resource&quot; not found"));
    }

    @Test
    public void waitingJobIsAnsweredThenItsMessagesAreShownAndDeleted() throws Exception {
        // Provision_Service waits in OPERATOR with tier defaulting to gold.
        String job = launch("__wfname", "Provision_Service", "wfvar__SERVICE_ID", "svc-wflt");
        String page = until(job, "<span id=\"queue\">OPERATOR</span>");
        assertTrue(page, page.contains("name=\"tier\" value=\"gold\""));
        // bandwidth "many" is refused and the page shows the value and the field. The answer of 20
        // with tier gold is taken, and the job finishes with its activation message.
        page = browser.postPage("/activator/wfltSendCasePacket", "id", job, "queue", "OPERATOR", "bandwidth", "many");
        assertTrue(page, page.contains("many") && page.contains("bandwidth"));
        page = browser.postPage("/activator/wfltSendCasePacket", "id", job, "queue", "OPERATOR", "bandwidth", "20", "tier", "gold");
        assertTrue(page, page.contains("No response returned."));
        page = finished(job);
        assertTrue(page, page.contains("<td>ACTIVATIONS</td>") && page.contains("<td>Service activated</td>"));

        // Deleting shows the messages removed, and the job's check no longer lists ACTIVATIONS.
        // Without __wfJobId the action reports a null job id.
        page = browser.postPage("/activator/wflt/DeleteMessages.do", "__wfJobId", job);
        assertTrue(page, page.contains("Deleted messages of job " + job) && page.contains("<td>Service activated</td>"));
        assertFalse(finished(job).contains("<td>ACTIVATIONS</td>"));
        page = browser.postPage("/activator/wflt/DeleteMessages.do");
        assertTrue(page, page.contains("Exception detected deleting service messages: JobId null"));
    }

    @Test
    public void jobWaitingInAFailureDialogIsSentItsFirstOptionByDefault() throws Exception {
        String job;
        try (WebClient web = Console.browser("admin", "admin")) {
            HtmlPage page = web.getPage(Console.url("/activator/jsp/inventory/launchWorkflow.jsp?__wfname=Repair_Service&wfvar__SERVICE_ID=svc-dialog"));
            page = page.getForms().get(0).getInputByValue("Launch").click();
            job = page.getHtmlElementById("jobId").getTextContent();
            // Clicks "Check the job" up to 50 times, 100 ms apart, until the page shows the job's
            // queue.
            for (int i = 0; i < 50 && page.getElementById("queue") == null; i++) {
                Thread.sleep(100);
                page = page.getForms().get(0).getInputByValue("Check the job").click();
            }
            assertEquals("FAILURES", page.getHtmlElementById("queue").getTextContent());
            HtmlForm form = page.getForms().get(0);
            // the answer reloads the opener, which this window has not; its window.onerror hides that
            web.getOptions().setThrowExceptionOnScriptError(false);
            page = form.getInputByValue("Send").click();
            assertTrue(page.asNormalizedText(), page.asNormalizedText().contains("No response returned."));
        }
        // sent with no change, the first option (retry) is answered: the job fails again into the dialog
        until(job, "<span id=\"queue\">FAILURES</span>");
        // Answering abort lets the job finish, so it does not keep waiting in FAILURES.
        browser.postPage("/activator/wfltSendCasePacket", "id", job, "queue", "FAILURES", "choice", "abort");
        finished(job);
    }

    @Test
    public void replacerEscapesForHtml() throws Exception {
        // Replacer.main prints to standard output, so output goes to a UTF-8 buffer and the stream
        // is restored in finally. <, > and & are escaped, and single quotes are left as they are.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, "UTF-8"));
        try {
            Replacer.main(new String[] {"<a href='x'>&</a>"});
        } finally {
            System.setOut(out);
        }
        assertEquals("&lt;a href='x'&gt;&amp;&lt;/a&gt;", bytes.toString("UTF-8").trim());
    }

    @Test
    public void extendedAttributesAreListedCreatedRefusedAndDeleted() throws Exception {
        String keys = "?datasource=inventoryDB&beanClassName=" + RESOURCE;
        assertTrue(browser.getPage(EXT + "SearchFormExtAttributeClassAction.do" + keys).contains("value=\"" + RESOURCE + "\""));
        String page = browser.getPage(EXT + "CreationFormExtAttributeClassAction.do" + keys);
        assertTrue(page, page.contains("New extended attribute of " + RESOURCE));
        page = browser.postPage(EXT + "CreationCommitExtAttributeClassAction.do" + keys, "name", "colour", "description", "Paint colour");
        assertTrue(page, page.contains("<span id=\"name\">colour</span> created"));
        page = browser.getPage(EXT + "SearchCommitExtAttributeClassAction.do" + keys);
        assertTrue(page, page.contains("<td>colour</td><td>Paint colour</td>"));

        // Refusals: Status is already a column of the bean, the 21-letter name is over the
        // 20-character limit, and an empty name is required.
        page = browser.postPage(EXT + "CreationCommitExtAttributeClassAction.do" + keys, "name", "Status", "description", "d");
        assertTrue(page, page.contains("The bean &lt;b&gt;" + RESOURCE + "&lt;/b&gt; already have column &lt;b&gt;Status"));
        page = browser.postPage(EXT + "CreationCommitExtAttributeClassAction.do" + keys, "name", "abcdefghijklmnopqrstu", "description", "d");
        assertTrue(page, page.contains("The name is longer than 20 characters."));
        page = browser.postPage(EXT + "CreationCommitExtAttributeClassAction.do" + keys, "name", "", "description", "d");
        assertTrue(page, page.contains("A name is required."));
        // The ServiceInstance bean shows the supportExtendAttibute check on the form, and creating
        // an attribute on it is refused.
        assertTrue(browser.getPage(EXT + "CreationFormExtAttributeClassAction.do?datasource=inventoryDB&beanClassName=com.hp.ov.activator.inventory.standin.ServiceInstance")
                .contains("supportExtendAttibute"));
        page = browser.postPage(EXT + "CreationCommitExtAttributeClassAction.do?datasource=inventoryDB&beanClassName=com.hp.ov.activator.inventory.standin.ServiceInstance",
                "name", "colour", "description", "d");
        // refused by the support check, before the class is instantiated
        assertTrue(page, page.contains("could not be created") && page.contains("ServiceInstance.supportExtendAttibute()"));

        page = browser.postPage(EXT + "DeleteCommitExtAttributeClassAction.do" + keys, "_pk_", "colour");
        assertTrue(page, page.contains("Extended attribute colour deleted"));
        assertFalse(browser.getPage(EXT + "SearchCommitExtAttributeClassAction.do" + keys).contains("colour"));
        // Deleting the same attribute again reports that there is none. A search with no
        // datasource is refused.
        page = browser.postPage(EXT + "DeleteCommitExtAttributeClassAction.do" + keys, "_pk_", "colour");
        assertTrue(page, page.contains("No extended attribute colour"));
        assertTrue(browser.getPage(EXT + "SearchCommitExtAttributeClassAction.do?beanClassName=x").contains("No data source was given."));
    }
}
