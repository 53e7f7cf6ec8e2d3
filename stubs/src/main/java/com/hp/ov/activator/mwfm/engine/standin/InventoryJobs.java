package com.hp.ov.activator.mwfm.engine.standin;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in engine: the jobs that the inventory tree's workflow operations start, kept in memory
 * until the engine's job module takes them over. A job records who started which workflow with
 * which case packet; waiting for a job gives back its case packet with its id.
 */
class InventoryJobs {

    private static final AtomicLong ids = new AtomicLong();
    static final Map<Long, HashMap<Object, Object>> jobs = new ConcurrentHashMap<Long, HashMap<Object, Object>>();

    static long start(String user, String workflow, Map<?, ?> casePacket) {
        long id = ids.incrementAndGet();
        HashMap<Object, Object> job = new HashMap<Object, Object>();
        if (casePacket != null) job.putAll(casePacket);
        job.put("JOB_ID", id);
        job.put("WORKFLOW", workflow);
        job.put("USER", user);
        jobs.put(id, job);
        return id;
    }

    static HashMap<Object, Object> run(String user, String workflow, Map<?, ?> casePacket) {
        return new HashMap<Object, Object>(jobs.get(start(user, workflow, casePacket)));
    }
}
