package com.hp.ov.activator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** The service order views, the activations pages and transaction tracking, as a user runs them. */
public class SovTest {

    private static final String SOV = "/activator/jsf/sov/sov.jsf", CLASSIC = "/activator/jsf/sov/servicesQuery.jsf";

    private final Console browser = new Console();
    private final String service = "s" + System.nanoTime();

    @Before
    public void logIn() throws Exception {
        browser.login("admin", "admin");
    }

    /** Starts a job of the workflow for the service through the engine stand-in; waits until it waits. */
    private long start(String workflow) throws Exception {
        Map<String, Object> cp = new HashMap<String, Object>();
        cp.put("SERVICE_ID", service);
        for (Method m : Class.forName("com.hp.ov.activator.mwfm.engine.standin.Jobs").getDeclaredMethods()) {
            if (m.getName().equals("startJob")) {
                m.setAccessible(true);
                long id = (Long) m.invoke(null, workflow, cp);
                Thread.sleep(500);
                return id;
            }
        }
        throw new NoSuchMethodException("startJob");
    }

    @Test
    public void serviceOrderView() throws Exception {
        long job = start("Provision_Service");
        String page = browser.get(SOV).body();
        String refused = browser.submit(SOV, page, "f", "f", "f:submit", "").body();
        assertTrue(refused, refused.contains("At least one of the five parameters must be specified"));
        page = browser.submit(SOV, refused, "f", "f", "f:serviceId", service, "f:submit", "").body();
        System.out.println(page);
        assertTrue(page, page.contains(">" + job + "<"));
    }

    @Test
    public void classicServiceOrderView() throws Exception {
        long job = start("Provision_Service");
        String page = browser.get(CLASSIC + "?serviceId=" + service).body();
        System.out.println(page);
        assertTrue(page, page.contains(">" + job + "<"));
        String refused = browser.submit(CLASSIC, page, "servicesQueryForm", "servicesQueryForm", "servicesQueryForm:jobId", "",
                "servicesQueryForm:serviceId", "", "servicesQueryForm:orderId", "", "servicesQueryForm:type", "", "servicesQueryForm:state", "",
                "servicesQueryForm:submit", "Search").body();
        System.out.println(refused);
        assertTrue(refused, refused.contains("At least one of the five parameters must be specified"));
    }

    @Test
    public void activationsAndTrack() throws Exception {
        long job = start("Repair_Service");
        String page = browser.get("/activator/jsf/activation/activeTransactions.jsf").body();
        System.out.println(page);
        String details = browser.get("/activator/jsf/activation/activeTransactionDetails.jsf?jobId=" + job).body();
        System.out.println(details);
        String track = browser.get("/activator/track?jobId=" + job).body();
        System.out.println(track);
        assertTrue(track, track.contains("INTERRUPTED"));
    }
}
