package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.AttributeDescriptor;
import com.hp.ov.activator.mwfm.CasePacket;
import com.hp.ov.activator.mwfm.CountResponseDescriptor;
import com.hp.ov.activator.mwfm.JobDescriptor;
import com.hp.ov.activator.mwfm.JobRequestDescriptor;
import com.hp.ov.activator.mwfm.JobResponseDescriptor;
import com.hp.ov.activator.mwfm.ListQueuesResponseDescriptor;
import com.hp.ov.activator.mwfm.QueueDescriptor;
import com.hp.ov.activator.mwfm.QueueInfo;
import com.hp.ov.activator.mwfm.QueueResponseDescriptor;
import com.hp.ov.activator.mwfm.QueueRuntimeInfo;
import com.hp.ov.activator.mwfm.QueueingInfoDescriptor;
import com.hp.ov.activator.mwfm.RunningJobDescriptor;
import com.hp.ov.activator.mwfm.ScheduleInfo;
import com.hp.ov.activator.mwfm.ScheduledJobDescriptor;
import com.hp.ov.activator.mwfm.WorkflowDescriptor;
import com.hp.ov.activator.mwfm.comparator.ComparatorException;
import com.hp.ov.activator.mwfm.component.WFAlreadyKilledException;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.component.WFInvalidAttributeTypeException;
import com.hp.ov.activator.mwfm.component.WFInvalidPriorityException;
import com.hp.ov.activator.mwfm.component.WFInvalidRoleException;
import com.hp.ov.activator.mwfm.component.WFLockedException;
import com.hp.ov.activator.mwfm.component.WFNoSuchJobException;
import com.hp.ov.activator.mwfm.component.WFNoSuchMessageException;
import com.hp.ov.activator.mwfm.component.WFNoSuchQueueException;
import com.hp.ov.activator.mwfm.component.WFNotAuthorizedException;
import com.hp.ov.activator.mwfm.component.WFSchedulingException;
import com.hp.ov.activator.mwfm.component.WFValidationException;
import com.hp.ov.activator.mwfm.component.WFWorkflowException;
import com.hp.ov.activator.util.DatabaseMessagesDescriptor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in engine: workflows, the jobs started from them, the queues where jobs wait for an
 * operator, scheduled jobs and queue configurations. Workflows are read from
 * {@code <MWFM_ETC>/config/workflows.txt} (the README describes the format). Jobs run their steps
 * on the engine's own thread; a job at an "ask", "dialog" or debug break point waits in a queue
 * until a case packet is sent to it.
 */
final class Jobs {

    static final String DEBUG_QUEUE = "debug";
    static final String BREAK_POINT = "BREAK_POINT";
    static final int MIN_PRIORITY = 1, MAX_PRIORITY = 10, DEFAULT_PRIORITY = 5;

    /** A variable of a workflow's case packet. */
    static final class Var {
        String name, type, value, description;
        String[] values;
        boolean editable;
    }

    /** A step (node) of a workflow. Kinds: action, ask, dialog, rule, end. */
    static final class Step {
        String name, kind;
        Map<String, String> args = new HashMap<String, String>();

        String arg(String key) {
            return args.get(key);
        }
    }

    static final class Workflow {
        String name, description, text;
        LinkedHashMap<String, Var> vars = new LinkedHashMap<String, Var>();
        LinkedHashMap<String, Step> steps = new LinkedHashMap<String, Step>();
    }

    static final class Job {
        long id;
        Workflow wf;
        Step step;
        String status;
        Date start, postDate;
        String queue;
        /** The step reached while the job stops at a break point, not yet run. */
        boolean atBreakPoint;
        boolean killing;
        /** The wait of the current step is over: the operator answered it, or its delay ran out. */
        boolean answered;
        /** The database message of the current dialog step. */
        Long messageId;
        /** The file (under MWFM_VAR) with the case packet of the current dialog step. */
        String detailsFile;
        HashMap<String, Object> cp = new HashMap<String, Object>();
        String traceRole, killRole, defaultRole;
        HashMap<String, String> requestRoles = new HashMap<String, String>();
        /** Completed with the final case packet when the job ends. */
        final CompletableFuture<HashMap<Object, Object>> end = new CompletableFuture<HashMap<Object, Object>>();
    }

    static final class Scheduled {
        long id, next;
        String workflow;
        HashMap<String, Object> cp;
        ScheduleInfo info;
    }

    private static final ScheduledExecutorService engine = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "engine-jobs");
        t.setDaemon(true);
        return t;
    });
    private static long lastId;
    private static LinkedHashMap<String, Workflow> workflows;
    private static final TreeMap<Long, Job> jobs = new TreeMap<Long, Job>();
    private static final TreeMap<Long, Scheduled> scheduled = new TreeMap<Long, Scheduled>();
    private static final TreeMap<Integer, QueueInfo> queueConfs = new TreeMap<Integer, QueueInfo>();
    /** The job order each user's manager asked for: field key and direction. */
    private static final Map<Object, Object[]> comparators = new WeakHashMap<Object, Object[]>();

    private Jobs() {
    }

    /** Engine start: the scheduler looks for due scheduled jobs every second. */
    static void start() {
        engine.scheduleWithFixedDelay(() -> {
            try {
                runDueSchedules();
            } catch (RuntimeException e) {
                // a failure must not stop the scheduler
                e.printStackTrace();
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    // ---- hook points: audit, messages and statistics are wired here ----

    /**
     * A job reached a step (before running it): it is logged and audited (the first step with the case
     * packet the job started with as the record's parameters), and a step with post=QUEUE
     * posts its message= text (_ for spaces) to that message queue.
     */
    static void onStep(Job job, Step step) {
        TreeMap<String, String> parameters = null;
        if (job.step == null) {
            Monitor.activeJobs.incrementAndGet();
            Monitor.totalJobs.incrementAndGet();
            Usage.meter();
            parameters = new TreeMap<String, String>();
            for (Map.Entry<String, Object> e : job.cp.entrySet()) {
                parameters.put(e.getKey(), string(e.getValue()));
            }
        }
        job.step = step;
        String service = string(job.cp.get("SERVICE_ID")), order = string(job.cp.get("ORDER_ID"));
        String type = string(job.cp.get("TYPE")), state = string(job.cp.get("STATE"));
        String text = "Job " + job.id + " of " + job.wf.name + " reached step " + step.name;
        EngineLog.log(EngineLog.INFORMATIVE, "ENGINE", "Jobs", job.wf.name, step.name, service, String.valueOf(job.id), text);
        try {
            Audits.record("STEP_START", null, job.id, job.wf.name, step.name, service, order, type, state, Jobs.class.getName(), text, parameters);
            if (step.arg("post") != null) {
                Messages.post(step.arg("post"), null, job.id, service, order, job.wf.name, type, state, step.name,
                        String.valueOf(step.arg("message")).replace('_', ' '));
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** A job ended: finished, stopped or killed. It is logged, audited and counted in the statistics. */
    static void onFinish(Job job, String how) {
        job.status = how;
        HashMap<Object, Object> result = new HashMap<Object, Object>(job.cp);
        result.put("JOB_ID", job.id);
        job.end.complete(result);
        Activations.end(job);
        if ("Finished".equals(how)) ServiceInstances.record(string(job.cp.get("SERVICE_ID")), job.cp);
        Monitor.activeJobs.decrementAndGet();
        Monitor.totalJobs.decrementAndGet();
        String service = string(job.cp.get("SERVICE_ID"));
        String text = "Job " + job.id + " of " + job.wf.name + " ended: " + how;
        EngineLog.log(EngineLog.INFORMATIVE, "ENGINE", "Jobs", job.wf.name, job.step.name, service, String.valueOf(job.id), text);
        try {
            Audits.record("JOB_END", null, job.id, job.wf.name, job.step.name, service, string(job.cp.get("ORDER_ID")), string(job.cp.get("TYPE")),
                    string(job.cp.get("STATE")), Jobs.class.getName(), text, null);
            Date end = new Date();
            Monitor.jobFinished(job.id, job.wf.name, job.start, end, 0, end.getTime() - job.start.getTime(), 0, 0, 0);
        } catch (RemoteException | SQLException e) {
            e.printStackTrace();
        }
    }

    /** Starts a job and waits until it ends: its final case packet, with its JOB_ID. */
    static HashMap<Object, Object> startAndWait(String workflow, Map<?, ?> given) throws WFException {
        CompletableFuture<HashMap<Object, Object>> end;
        synchronized (Jobs.class) {
            end = jobs.get(startJob(workflow, given)).end;
        }
        try {
            return end.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new WFException("Waiting for the job failed: " + e, e);
        }
    }

    /** The counters of the status bar: jobs running, and jobs waiting by queue. */
    static synchronized int running() {
        return (int) jobs.values().stream().filter(j -> j.queue == null).count();
    }

    static synchronized Map<String, Integer> waiting() {
        Map<String, Integer> waiting = new TreeMap<String, Integer>();
        for (Job j : jobs.values()) {
            if (j.queue != null) {
                waiting.merge(j.queue, 1, Integer::sum);
            }
        }
        return waiting;
    }

    static synchronized int scheduledCount() {
        return scheduled.size();
    }

    /** Jobs waiting in the configured (activation) queues, as getQueueingInfo counts them. */
    static synchronized int queued() {
        int n = 0;
        for (QueueInfo q : queueConfs.values()) {
            for (Job j : jobs.values()) {
                n += q.name.equals(j.queue) ? 1 : 0;
            }
        }
        return n;
    }

    // ---- workflows ----

    private static synchronized Map<String, Workflow> workflows() throws WFWorkflowException {
        if (workflows == null) {
            load();
        }
        return workflows;
    }

    static synchronized void load() throws WFWorkflowException {
        String etc = System.getProperty("MWFM_ETC", "src/main/etc");
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(etc, "config", "workflows.txt"), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new WFWorkflowException("Unable to read the workflow definitions: " + e);
        }
        LinkedHashMap<String, Workflow> read = new LinkedHashMap<String, Workflow>();
        Workflow wf = null;
        for (String line : lines) {
            String l = line.trim();
            if (l.isEmpty() || l.startsWith("#")) {
                continue;
            }
            String[] w = l.split("\\s+");
            if (w[0].equals("workflow")) {
                wf = new Workflow();
                wf.name = w[1];
                wf.description = l.substring(l.indexOf(w[1]) + w[1].length()).trim();
                wf.text = "";
                read.put(wf.name, wf);
            } else if (wf == null) {
                throw new WFWorkflowException("A definition line comes before any workflow: " + l);
            } else if (w[0].equals("var") && w.length >= 4) {
                Var v = new Var();
                v.name = w[1];
                v.type = w[2];
                v.value = w[3].equals("-") ? null : w[3];
                for (int i = 4; i < w.length; i++) {
                    if (w[i].equals("editable")) {
                        v.editable = true;
                    } else if (w[i].startsWith("values=")) {
                        v.values = w[i].substring(7).split(",");
                    }
                }
                wf.vars.put(v.name, v);
            } else if (w[0].equals("node") && w.length >= 3) {
                Step s = new Step();
                s.name = w[1];
                s.kind = w[2];
                for (int i = 3; i < w.length; i++) {
                    int eq = w[i].indexOf('=');
                    if (eq > 0) {
                        String key = w[i].substring(0, eq), value = w[i].substring(eq + 1);
                        s.args.put(key, key.equals("message") || key.equals("label") ? value.replace('_', ' ') : value);
                    }
                }
                wf.steps.put(s.name, s);
            } else {
                throw new WFWorkflowException("Unknown definition line in workflow " + wf.name + ": " + l);
            }
            wf.text += l + "\n";
        }
        workflows = read;
    }

    static synchronized WorkflowDescriptor[] getWorkflows() throws WFWorkflowException {
        List<WorkflowDescriptor> list = new ArrayList<WorkflowDescriptor>();
        for (Workflow wf : workflows().values()) {
            WorkflowDescriptor d = new WorkflowDescriptor();
            d.name = wf.name;
            d.description = wf.description;
            String error = check(wf);
            d.workflow_state = error == null ? 0 : 2;
            d.error = error;
            list.add(d);
        }
        return list.toArray(new WorkflowDescriptor[0]);
    }

    /** What is wrong with a workflow, or null. */
    private static String check(Workflow wf) {
        if (wf.steps.isEmpty()) {
            return "The workflow has no steps";
        }
        for (Step s : wf.steps.values()) {
            for (String key : new String[] {"next", "true", "false"}) {
                String target = s.arg(key);
                if (target != null && !wf.steps.containsKey(target)) {
                    return "Step " + s.name + " goes to the unknown step " + target;
                }
            }
        }
        return null;
    }

    // ---- jobs ----

    static synchronized long startJob(String workflow, Map<?, ?> given) throws WFWorkflowException, WFInvalidAttributeTypeException {
        Workflow wf = workflows().get(workflow);
        if (wf == null) {
            throw new WFWorkflowException("No such workflow: " + workflow);
        }
        String error = check(wf);
        if (error != null) {
            throw new WFWorkflowException("Workflow " + workflow + " cannot start: " + error);
        }
        Job job = new Job();
        job.id = ++lastId;
        job.wf = wf;
        job.start = new Date();
        job.status = "Running";
        for (Var v : wf.vars.values()) {
            job.cp.put(v.name, convert(v, v.value));
        }
        if (given != null) {
            for (Map.Entry<?, ?> e : given.entrySet()) {
                String name = String.valueOf(e.getKey());
                Var v = wf.vars.get(name);
                job.cp.put(name, v != null && e.getValue() instanceof String ? convert(v, (String) e.getValue()) : e.getValue());
            }
        }
        job.cp.put("JOB_ID", job.id);
        job.cp.putIfAbsent("PRIORITY", (long) DEFAULT_PRIORITY);
        jobs.put(job.id, job);
        Step first = wf.steps.values().iterator().next();
        onStep(job, first);
        job.atBreakPoint = stopsAt(job, first, true);
        if (job.atBreakPoint) {
            wait(job, DEBUG_QUEUE);
        } else {
            engine.execute(() -> run(job.id));
        }
        return job.id;
    }

    private static Object convert(Var v, String s) throws WFInvalidAttributeTypeException {
        if (s == null) {
            return null;
        }
        try {
            switch (v.type) {
                case "Integer": return Integer.valueOf(s.trim());
                case "Float": return Float.valueOf(s.trim());
                case "Boolean":
                    if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) {
                        throw new NumberFormatException(s);
                    }
                    return Boolean.valueOf(s);
                default: return s;
            }
        } catch (NumberFormatException e) {
            throw new WFInvalidAttributeTypeException("The value '" + s + "' of " + v.name + " is not of type " + v.type);
        }
    }

    private static boolean stopsAt(Job job, Step step, boolean first) {
        Object bp = job.cp.get(BREAK_POINT);
        if (bp == null || bp.toString().isEmpty()) {
            return false;
        }
        String b = bp.toString();
        return b.equals("STOP AT EVERY NODE") || (first && b.equals("STOP IN FIRST NODE")) || b.equals(step.name);
    }

    private static void wait(Job job, String queue) {
        job.queue = queue;
        job.status = "Waiting";
        job.postDate = new Date();
        Monitor.activeJobs.decrementAndGet();
    }

    /** Runs the job's current step and the ones after it, on the engine thread. */
    private static synchronized void run(long id) {
        Job job = jobs.get(id);
        if (job == null || job.queue != null) {
            return;
        }
        if (job.killing) {
            finish(job, "Stopped");
            return;
        }
        Step s = job.step;
        String next = null;
        switch (s.kind) {
            case "action":
                if (s.arg("delay") != null && !job.answered) {
                    job.answered = true;
                    Activations.operation(job, s, com.hp.ov.activator.resmgr.AtomicServices.EXECUTING);
                    engine.schedule(() -> run(id), Long.parseLong(s.arg("delay")), TimeUnit.MILLISECONDS);
                    return;
                }
                job.answered = false;
                Activations.operation(job, s, s.arg("fail") == null ? com.hp.ov.activator.resmgr.AtomicServices.DONE
                        : com.hp.ov.activator.resmgr.AtomicServices.INTERRUPTED);
                next = s.arg("next");
                break;
            case "rule":
                Object value = job.cp.get(s.arg("var"));
                next = s.arg(String.valueOf(value != null && value.toString().equals(s.arg("equals"))));
                break;
            case "ask":
            case "dialog":
                if (!job.answered) {
                    if (s.kind.equals("dialog")) {
                        postDialogMessage(job, s);
                    }
                    wait(job, s.arg("queue"));
                    return;
                }
                job.answered = false;
                next = s.arg("next");
                break;
            default:
                finish(job, "Finished");
                return;
        }
        if (next == null) {
            finish(job, "Finished");
            return;
        }
        Step n = job.wf.steps.get(next);
        onStep(job, n);
        if (stopsAt(job, n, false)) {
            job.atBreakPoint = true;
            wait(job, DEBUG_QUEUE);
            return;
        }
        engine.execute(() -> run(id));
    }

    private static void finish(Job job, String how) {
        jobs.remove(job.id);
        if (job.queue != null) Monitor.activeJobs.incrementAndGet(); // a waiting job runs again to end
        job.queue = null;
        onFinish(job, how);
    }

    private static Job job(long id) throws WFNoSuchJobException {
        Job job = jobs.get(id);
        if (job == null) {
            throw new WFNoSuchJobException("No such job: " + id);
        }
        return job;
    }

    static synchronized RunningJobDescriptor getRunningJob(long id) throws WFNoSuchJobException {
        return fill(new RunningJobDescriptor(), job(id), null);
    }

    private static <T extends JobDescriptor> T fill(T d, Job job, String[] cpVars) {
        d.jobId = job.id;
        d.name = job.wf.name;
        d.description = job.wf.description;
        d.status = job.status;
        d.stepName = job.step.name;
        d.startTime = job.start;
        d.hostName = Engine.hostName();
        d.serviceId = string(job.cp.get("SERVICE_ID"));
        d.workflowOrderId = string(job.cp.get("ORDER_ID"));
        d.workflowType = string(job.cp.get("TYPE"));
        d.workflowState = string(job.cp.get("STATE"));
        if (cpVars != null) {
            for (String v : cpVars) {
                d.selectedCasePacketVars.put(v, job.cp.get(v));
            }
        }
        return d;
    }

    private static String string(Object o) {
        return o == null ? null : o.toString();
    }

    static synchronized void setComparator(Object user, String kind, String key, boolean descending) throws ComparatorException {
        if (!"JobDescriptor".equals(kind) || key == null || !(key.startsWith("CPVar") || Arrays.asList("JobId", "HostName",
                "WorkflowName", "Status", "StartTime", "StepName", "Description", "ServiceId", "OrderId", "Type", "State").contains(key))) {
            throw new ComparatorException("Unknown sort key " + kind + "." + key);
        }
        comparators.put(user, new Object[] {key, descending});
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T extends JobDescriptor> T[] sorted(Object user, List<T> list, T[] type) {
        Object[] c = comparators.get(user);
        if (c != null) {
            String key = (String) c[0];
            Comparator<T> cmp = Comparator.comparing(d -> {
                Object v;
                switch (key) {
                    case "JobId": v = d.jobId; break;
                    case "HostName": v = d.hostName; break;
                    case "WorkflowName": v = d.name; break;
                    case "Status": v = d.status; break;
                    case "StartTime": v = d.startTime; break;
                    case "StepName": v = d.stepName; break;
                    case "Description": v = d.description; break;
                    case "ServiceId": v = d.serviceId; break;
                    case "OrderId": v = d.workflowOrderId; break;
                    case "Type": v = d.workflowType; break;
                    case "State": v = d.workflowState; break;
                    default: v = d.selectedCasePacketVars.get(key.substring(5)); break;
                }
                return (Comparable) (v instanceof Comparable ? v : v == null ? "" : v.toString());
            }, Comparator.nullsFirst(Comparator.naturalOrder()));
            list.sort((Boolean) c[1] ? cmp.reversed() : cmp);
        }
        return list.toArray(type);
    }

    /** The first max of the jobs (all for max 0 or less). */
    private static <T> T[] first(T[] all, int max) {
        return max > 0 && all.length > max ? Arrays.copyOf(all, max) : all;
    }

    static synchronized JobResponseDescriptor getRunningJobs(Object user, String[] cpVars, int max, Map<String, String> criteria) {
        List<RunningJobDescriptor> list = new ArrayList<RunningJobDescriptor>();
        for (Job job : jobs.values()) {
            RunningJobDescriptor d = fill(new RunningJobDescriptor(), job, cpVars);
            if (matches(d, criteria)) {
                list.add(d);
            }
        }
        return new JobResponseDescriptor(first(sorted(user, list, new RunningJobDescriptor[0]), max));
    }

    /** Criteria keys JOB_ID, SERVICE_ID, WORKFLOW_ORDER_ID, WORKFLOW_TYPE, WORKFLOW_STATE; empty values match all. */
    private static boolean matches(JobDescriptor d, Map<String, String> criteria) {
        if (criteria == null) {
            return true;
        }
        String[][] fields = {{"JOB_ID", String.valueOf(d.jobId)}, {"SERVICE_ID", d.serviceId}, {"WORKFLOW_ORDER_ID", d.workflowOrderId},
            {"WORKFLOW_TYPE", d.workflowType}, {"WORKFLOW_STATE", d.workflowState}};
        for (String[] f : fields) {
            String want = criteria.get(f[0]);
            if (want != null && !want.isEmpty() && !want.equals(f[1])) {
                return false;
            }
        }
        return true;
    }

    /** Whether the user may stop the job: the job has no kill role, or the user has it. */
    static boolean canKillJob(long id, UserManagementImpl umm, String user) throws WFNoSuchJobException, RemoteException {
        String role = getRole(id, "kill", null);
        return role == null || umm.hasRole(user, role);
    }

    /** Stops a job at the end of its current step (a waiting job at once); a forced stop ends it at once. */
    static void killJob(long id, boolean force, UserManagementImpl umm, String user)
            throws WFNoSuchJobException, WFAlreadyKilledException, WFNotAuthorizedException, RemoteException {
        if (!canKillJob(id, umm, user)) {
            throw new WFNotAuthorizedException("User " + user + " may not stop job " + id);
        }
        kill(id, force);
    }

    private static synchronized void kill(long id, boolean force) throws WFNoSuchJobException, WFAlreadyKilledException {
        Job job = job(id);
        if (job.killing && !force) {
            throw new WFAlreadyKilledException("Job " + id + " is already being stopped");
        }
        job.killing = true;
        if (force || job.queue != null) {
            finish(job, "Stopped");
        } else {
            job.status = "Stopping";
        }
    }

    static synchronized void changePriority(long id, int priority) throws WFNoSuchJobException, WFAlreadyKilledException, WFInvalidPriorityException {
        Job job = job(id);
        if (job.killing) {
            throw new WFAlreadyKilledException("Job " + id + " is being stopped");
        }
        if (priority < MIN_PRIORITY || priority > MAX_PRIORITY) {
            throw new WFInvalidPriorityException("Priority " + priority + " is not in " + MIN_PRIORITY + "-" + MAX_PRIORITY);
        }
        job.cp.put("PRIORITY", (long) priority);
    }

    static synchronized void annotate(String annotation, long id) throws WFNoSuchJobException {
        job(id).cp.put("ANNOTATION", annotation);
    }

    static synchronized CasePacket getCasePacket(long id) throws WFNoSuchJobException {
        return new CasePacket(new HashMap<String, Object>(job(id).cp));
    }

    static String[] getValidRoles() throws RemoteException {
        List<String> roles = new ArrayList<String>();
        try (Connection c = Engine.connection();
             PreparedStatement ps = c.prepareStatement("SELECT ROLENAME FROM UMM_ROLES ORDER BY ROLENAME");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                roles.add(rs.getString(1));
            }
        } catch (SQLException e) {
            throw Engine.remote(e);
        }
        return roles.toArray(new String[0]);
    }

    /** Which role: "request" (per queue), "trace", "kill" or "default". A null or empty role clears it. */
    static synchronized String getRole(long id, String which, String queue) throws WFNoSuchJobException {
        Job job = job(id);
        switch (which) {
            case "trace": return job.traceRole;
            case "kill": return job.killRole;
            case "default": return job.defaultRole;
            default: return job.requestRoles.get(queue);
        }
    }

    static void setRole(long id, String which, String queue, String role) throws WFNoSuchJobException, WFInvalidRoleException, RemoteException {
        if (role != null && !role.isEmpty() && !Arrays.asList(getValidRoles()).contains(role)) {
            throw new WFInvalidRoleException("No such role: " + role);
        }
        String r = role == null || role.isEmpty() ? null : role;
        synchronized (Jobs.class) {
            Job job = job(id);
            switch (which) {
                case "trace": job.traceRole = r; break;
                case "kill": job.killRole = r; break;
                case "default": job.defaultRole = r; break;
                default: job.requestRoles.put(queue, r); break;
            }
        }
    }

    // ---- queues ----

    static synchronized QueueResponseDescriptor getQueues(Object user, String queue, String[] cpVars, Map<String, String> criteria, int max)
            throws WFNoSuchQueueException {
        TreeMap<String, List<JobRequestDescriptor>> queues = new TreeMap<String, List<JobRequestDescriptor>>();
        for (Job job : jobs.values()) {
            if (job.queue != null && (queue == null || queue.equals(job.queue))) {
                JobRequestDescriptor d = describe(job, cpVars);
                List<JobRequestDescriptor> list = queues.computeIfAbsent(job.queue, q -> new ArrayList<JobRequestDescriptor>());
                if (matches(d, criteria)) {
                    list.add(d);
                }
            }
        }
        if (queue != null && !queues.containsKey(queue)) {
            if (!queueNames().contains(queue)) {
                throw new WFNoSuchQueueException("No such queue: " + queue);
            }
            queues.put(queue, new ArrayList<JobRequestDescriptor>());
        }
        List<QueueDescriptor> result = new ArrayList<QueueDescriptor>();
        for (Map.Entry<String, List<JobRequestDescriptor>> e : queues.entrySet()) {
            result.add(new QueueDescriptor(e.getKey(), first(sorted(user, e.getValue(), new JobRequestDescriptor[0]), max)));
        }
        return new QueueResponseDescriptor(result.toArray(new QueueDescriptor[0]));
    }

    /** The queues the workflows name, the debug queue and the configured queues. */
    private static TreeSet<String> queueNames() {
        TreeSet<String> names = new TreeSet<String>();
        names.add(DEBUG_QUEUE);
        if (workflows != null) {
            for (Workflow wf : workflows.values()) {
                for (Step s : wf.steps.values()) {
                    if (s.arg("queue") != null) {
                        names.add(s.arg("queue"));
                    }
                }
            }
        }
        for (QueueInfo q : queueConfs.values()) {
            names.add(q.name);
        }
        for (Job job : jobs.values()) {
            if (job.queue != null) {
                names.add(job.queue);
            }
        }
        return names;
    }

    static synchronized CountResponseDescriptor getQueueCount(String queue) throws WFNoSuchQueueException {
        return new CountResponseDescriptor(getQueues(null, queue, null, null, 0).queues[0].jobs.length);
    }

    static synchronized ListQueuesResponseDescriptor listQueues(Map<String, String> criteria) throws WFNoSuchQueueException {
        if (criteria == null) {
            try {
                workflows();
            } catch (WFWorkflowException e) {
                // the queues of workflows that cannot be read are not listed
            }
            return new ListQueuesResponseDescriptor(queueNames());
        }
        TreeSet<String> names = new TreeSet<String>();
        for (QueueDescriptor q : getQueues(null, null, null, criteria, 0).queues) {
            if (q.jobs.length > 0) {
                names.add(q.name);
            }
        }
        return new ListQueuesResponseDescriptor(names);
    }

    /** A waiting job as the ask-for form, UI dialog or debugger shows it. */
    private static JobRequestDescriptor describe(Job job, String[] cpVars) {
        JobRequestDescriptor d = fill(new JobRequestDescriptor(), job, cpVars);
        Step s = job.step;
        d.queue = job.queue;
        d.postDate = job.postDate;
        d.title = job.wf.name + ": " + s.name;
        d.manualUserInteraction = true;
        d.casePacketNamesAndValues = new HashMap<String, Object>(job.cp);
        d.casePacketNamesAndValues.putIfAbsent(BREAK_POINT, "");
        d.nodeNames = job.wf.steps.keySet().toArray(new String[0]);
        d.workflowData = job.wf.text.getBytes(StandardCharsets.UTF_8);
        List<AttributeDescriptor> user = new ArrayList<AttributeDescriptor>(), system = new ArrayList<AttributeDescriptor>();
        for (Map.Entry<String, Object> e : job.cp.entrySet()) {
            Var v = job.wf.vars.get(e.getKey());
            AttributeDescriptor a = attribute(v, e.getKey(), e.getValue());
            a.attributeCategoryType = v == null ? 1 : 0;
            (v == null ? system : user).add(a);
        }
        d.userAttributes = user.toArray(new AttributeDescriptor[0]);
        d.systemAttributes = system.toArray(new AttributeDescriptor[0]);
        if (DEBUG_QUEUE.equals(job.queue)) {
            d.interactionType = 2;
        } else if (s.kind.equals("dialog")) {
            d.interactionType = 1;
            d.dialogLabel = s.arg("label");
            d.variableLabel = s.arg("label");
            d.identifier = string(job.cp.get(s.arg("identifier")));
            d.outputValue = s.arg("output");
            List<AttributeDescriptor> options = new ArrayList<AttributeDescriptor>();
            for (String o : s.arg("options").split(",")) {
                AttributeDescriptor a = new AttributeDescriptor();
                a.name = s.arg("output");
                a.label = o;
                a.value = o;
                a.type = "String";
                options.add(a);
            }
            d.optionTypeAttributes = options.toArray(new AttributeDescriptor[0]);
            d.askFortypeAttributes = asked(job, s);
            d.attributes = d.askFortypeAttributes;
            List<String> data = new ArrayList<String>(), tabs = new ArrayList<String>();
            if (job.messageId != null) {
                data.add("db:" + job.messageId);
                tabs.add("Message");
            }
            if (job.detailsFile != null) {
                data.add("file:" + job.detailsFile);
                tabs.add("Case packet");
            }
            d.dialogData = data.toArray(new String[0]);
            // a tab to open each item; a single item is shown without tabs (with no XSL to go by)
            d.tabNames = data.size() > 1 ? tabs.toArray(new String[0]) : null;
        } else {
            d.interactionType = 0;
            d.attributes = asked(job, s);
            d.askFortypeAttributes = d.attributes;
        }
        return d;
    }

    private static AttributeDescriptor[] asked(Job job, Step s) {
        List<AttributeDescriptor> list = new ArrayList<AttributeDescriptor>();
        if (s.arg("vars") != null) {
            for (String name : s.arg("vars").split(",")) {
                list.add(attribute(job.wf.vars.get(name), name, job.cp.get(name)));
            }
        }
        return list.toArray(new AttributeDescriptor[0]);
    }

    private static AttributeDescriptor attribute(Var v, String name, Object value) {
        AttributeDescriptor a = new AttributeDescriptor();
        a.name = name;
        a.label = name;
        a.value = string(value);
        a.type = v != null ? v.type : value instanceof Long || value instanceof Integer ? "Integer" : "String";
        a.editable = v == null || v.editable;
        a.possibleValues = v == null ? null : v.values;
        a.description = v == null ? null : v.description;
        return a;
    }

    /** The job as it waits in the queue; null while it does not wait there. */
    static synchronized JobRequestDescriptor getJobDescriptor(long id, String queue, String[] cpVars) throws WFNoSuchJobException {
        Job job = job(id);
        return queue == null || queue.equals(job.queue) ? describe(job, cpVars) : null;
    }

    /**
     * Answers a waiting job: the values are checked against the variables' types and put in the
     * case packet, and the job goes on. Returns null, or the refusal to show.
     */
    static synchronized Object sendCasePacket(String queue, long id, Map<?, ?> values)
            throws WFNoSuchJobException, WFNoSuchQueueException, WFLockedException {
        Job job = job(id);
        if (job.queue == null || !job.queue.equals(queue)) {
            throw new WFNoSuchQueueException("Job " + id + " is not waiting in queue " + queue);
        }
        for (QueueInfo q : queueConfs.values()) {
            if (q.name.equals(queue) && q.lockedOutput) {
                throw new WFLockedException("The output of queue " + queue + " is locked");
            }
        }
        HashMap<String, Object> converted = new HashMap<String, Object>();
        if (values != null) {
            for (Map.Entry<?, ?> e : values.entrySet()) {
                String name = String.valueOf(e.getKey());
                Var v = job.wf.vars.get(name);
                Object value = e.getValue();
                if (v != null && value instanceof String) {
                    try {
                        value = convert(v, (String) value);
                    } catch (WFInvalidAttributeTypeException x) {
                        return x.getMessage();
                    }
                }
                converted.put(name, value);
            }
        }
        job.cp.putAll(converted);
        job.queue = null;
        job.status = "Running";
        Monitor.activeJobs.incrementAndGet();
        if (job.atBreakPoint) {
            job.atBreakPoint = false;
        } else {
            job.answered = true;
        }
        engine.execute(() -> run(id));
        return null;
    }

    private static void postDialogMessage(Job job, Step s) {
        String file = "jobs/job-" + job.id + "-" + s.name + ".txt";
        try {
            java.nio.file.Path path = Paths.get(System.getProperty("MWFM_VAR", "target/var"), file);
            Files.createDirectories(path.getParent());
            Files.write(path, new TreeMap<String, Object>(job.cp).toString().getBytes(StandardCharsets.UTF_8));
            job.detailsFile = file;
        } catch (IOException e) {
            job.detailsFile = null;
        }
        if (s.arg("message") == null) {
            return;
        }
        try (Connection c = Engine.connection();
             PreparedStatement ps = c.prepareStatement("INSERT INTO DATABASE_MESSAGE (JOB_ID, IDENTIFIER, DESCRIPTION, MESSAGE, TIME_STAMP)"
                     + " VALUES (?, ?, ?, ?, ?)", new String[] {"MESSAGE_ID"})) {
            ps.setLong(1, job.id);
            ps.setString(2, string(job.cp.get(s.arg("identifier"))));
            ps.setString(3, job.wf.name + " " + s.name);
            ps.setBytes(4, s.arg("message").getBytes(StandardCharsets.UTF_8));
            ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                keys.next();
                job.messageId = keys.getLong(1);
            }
        } catch (SQLException e) {
            job.messageId = null;
            System.out.println("Engine stand-in: job " + job.id + " could not record its message: " + e.getMessage());
        }
    }

    static DatabaseMessagesDescriptor[] getDBMessages(String where, Object key) throws RemoteException {
        List<DatabaseMessagesDescriptor> list = new ArrayList<DatabaseMessagesDescriptor>();
        try (Connection c = Engine.connection();
             PreparedStatement ps = c.prepareStatement("SELECT MESSAGE_ID, JOB_ID, IDENTIFIER, DESCRIPTION, MESSAGE, TIME_STAMP"
                     + " FROM DATABASE_MESSAGE WHERE " + where + " = ? ORDER BY MESSAGE_ID")) {
            ps.setObject(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new DatabaseMessagesDescriptor(rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getString(4),
                            rs.getBytes(5), rs.getTimestamp(6)));
                }
            }
        } catch (SQLException e) {
            throw Engine.remote(e);
        }
        return list.toArray(new DatabaseMessagesDescriptor[0]);
    }

    static DatabaseMessagesDescriptor getDBMessage(long id) throws RemoteException, WFNoSuchMessageException {
        DatabaseMessagesDescriptor[] found = getDBMessages("MESSAGE_ID", id);
        if (found.length == 0) {
            throw new WFNoSuchMessageException("No database message " + id);
        }
        return found[0];
    }

    // ---- scheduled jobs ----

    static synchronized long schedule(String workflow, HashMap<String, Object> cp, ScheduleInfo info) throws WFWorkflowException, WFSchedulingException {
        if (!workflows().containsKey(workflow)) {
            throw new WFWorkflowException("No such workflow: " + workflow);
        }
        Scheduled s = new Scheduled();
        s.id = ++lastId;
        s.workflow = workflow;
        s.cp = cp == null ? new HashMap<String, Object>() : new HashMap<String, Object>(cp);
        set(s, info);
        scheduled.put(s.id, s);
        return s.id;
    }

    private static void set(Scheduled s, ScheduleInfo info) throws WFSchedulingException {
        if (!info.isFull() && s.info != null) {
            ScheduleInfo old = s.info;
            info = new ScheduleInfo(info.getScheduleTime(), info.getRepeatingPeriod(), info.getRepeatingPeriodUnit(), info.getEndRepeating(),
                    info.getGroupId(), info.getDescription(), info.getStatus(), old.getServiceId(), old.getRepeatingType(), old.isHandlePastSchedulings());
        }
        if (info.getRepeatingPeriod() < 0 || (info.getRepeatingPeriod() > 0 && (info.getRepeatingPeriodUnit() < 1 || info.getRepeatingPeriodUnit() > 6))) {
            throw new WFSchedulingException("Invalid repeating period " + info.getRepeatingPeriod() + " unit " + info.getRepeatingPeriodUnit());
        }
        s.info = info;
        s.next = info.getScheduleTime();
        if (info.getServiceId() != null && !info.getServiceId().isEmpty()) {
            s.cp.put("SERVICE_ID", info.getServiceId());
        }
        long now = System.currentTimeMillis();
        if (!info.isHandlePastSchedulings()) {
            // only missed runs are skipped: a start of now runs now
            while (missed(s.next, now) && info.getRepeatingPeriod() > 0) {
                s.next = after(s.next, info);
            }
        }
    }

    private static long after(long time, ScheduleInfo info) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int[] fields = {0, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH};
        c.add(fields[(int) info.getRepeatingPeriodUnit()], (int) info.getRepeatingPeriod());
        return c.getTimeInMillis();
    }

    private static synchronized void runDueSchedules() {
        long now = System.currentTimeMillis();
        for (Scheduled s : new ArrayList<Scheduled>(scheduled.values())) {
            if (s.next > now) {
                continue;
            }
            if (!missed(s.next, now) || s.info.isHandlePastSchedulings()) {
                run(s);
            }
            reschedule(s, now);
        }
    }

    /** A run is missed when it is more than a minute late. */
    private static boolean missed(long time, long now) {
        return time < now - 60000L;
    }

    private static void run(Scheduled s) {
        try {
            startJob(s.workflow, s.cp);
        } catch (Exception e) {
            System.out.println("Engine stand-in: scheduled job " + s.id + " did not start: " + e.getMessage());
        }
    }

    private static void reschedule(Scheduled s, long now) {
        ScheduleInfo info = s.info;
        if (info.getRepeatingPeriod() <= 0) {
            scheduled.remove(s.id);
            return;
        }
        s.next = after(info.getRepeatingType() == 1 ? Math.max(s.next, now) : s.next, info);
        if (info.getEndRepeating() > 0 && s.next > info.getEndRepeating()) {
            scheduled.remove(s.id);
        }
    }

    private static Scheduled scheduled(long id) throws WFNoSuchJobException {
        Scheduled s = scheduled.get(id);
        if (s == null) {
            throw new WFNoSuchJobException("No such scheduled job: " + id);
        }
        return s;
    }

    static synchronized ScheduledJobDescriptor getScheduled(long id) throws WFNoSuchJobException {
        return describe(scheduled(id));
    }

    private static ScheduledJobDescriptor describe(Scheduled s) {
        ScheduledJobDescriptor d = new ScheduledJobDescriptor();
        d.jobId = s.id;
        d.name = s.workflow;
        d.scheduleInfo = new ScheduleInfo(s.next, s.info.getRepeatingPeriod(), s.info.getRepeatingPeriodUnit(), s.info.getEndRepeating(),
                s.info.getGroupId(), s.info.getDescription(), s.info.getStatus(), s.info.getServiceId(), s.info.getRepeatingType(),
                s.info.isHandlePastSchedulings());
        d.description = s.info.getDescription();
        d.status = s.info.getStatus();
        d.serviceId = s.info.getServiceId();
        d.hostName = Engine.hostName();
        d.startTime = new Date(s.next);
        d.workflowOrderId = string(s.cp.get("ORDER_ID"));
        d.workflowType = string(s.cp.get("TYPE"));
        d.workflowState = string(s.cp.get("STATE"));
        return d;
    }

    /** orderBy: a column of the scheduled jobs ("job_id", "schedule_time", ...) with an optional "desc", or null. */
    static synchronized ScheduledJobDescriptor[] getScheduledJobs(Object user, String patternId, String orderBy, int max,
            Map<String, String> criteria) throws WFValidationException {
        List<ScheduledJobDescriptor> list = new ArrayList<ScheduledJobDescriptor>();
        for (Scheduled s : scheduled.values()) {
            ScheduledJobDescriptor d = describe(s);
            if (matches(d, criteria) && (patternId == null || String.valueOf(s.id).contains(patternId))) {
                list.add(d);
            }
        }
        if (orderBy != null && orderBy.startsWith("CPVar")) {
            sorted(user, list, new ScheduledJobDescriptor[0]);
        } else if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] o = orderBy.trim().toLowerCase().split("\\s+");
            Comparator<ScheduledJobDescriptor> cmp = Comparator.comparing(d -> column(d, o[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
            list.sort(o.length > 1 && o[1].equals("desc") ? cmp.reversed() : cmp);
        }
        return first(list.toArray(new ScheduledJobDescriptor[0]), max);
    }

    @SuppressWarnings({"rawtypes"})
    private static Comparable column(ScheduledJobDescriptor d, String column) {
        ScheduleInfo i = d.scheduleInfo;
        switch (column) {
            case "job_id": return d.jobId;
            case "schedule_time": return i.getScheduleTime();
            case "workflow_name": return d.name;
            case "status": return d.status;
            case "description": return d.description;
            case "service_id": return d.serviceId;
            case "workflow_order_id": return d.workflowOrderId;
            case "workflow_type": return d.workflowType;
            case "workflow_state": return d.workflowState;
            case "reoccuring_period_unit": return i.getRepeatingPeriodUnit();
            case "reoccuring_period": return i.getRepeatingPeriod();
            case "reoccurence_end_time": return i.getEndRepeating();
            case "group_id": return i.getGroupId();
            case "reoccuring_type": return i.getRepeatingType();
            case "handle_missed_schedulings": return i.isHandlePastSchedulings();
            default: return d.jobId;
        }
    }

    static synchronized void modifyScheduled(long id, ScheduleInfo info) throws WFNoSuchJobException, WFSchedulingException {
        set(scheduled(id), info);
    }

    static synchronized void deleteScheduled(long id) throws WFNoSuchJobException {
        scheduled(id);
        scheduled.remove(id);
    }

    // ---- queue configurations ----

    static synchronized QueueingInfoDescriptor getQueueingInfo() throws RemoteException {
        Collection<String> nodes = new ArrayList<String>();
        try (Connection c = Engine.connection()) {
            nodes = com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean.getAllClusterNodes(c).keySet();
        } catch (SQLException e) {
            throw Engine.remote(e);
        }
        QueueingInfoDescriptor d = new QueueingInfoDescriptor();
        d.queuesInfo = queueConfs.values().toArray(new QueueInfo[0]);
        for (QueueInfo q : d.queuesInfo) {
            List<QueueRuntimeInfo> runtime = new ArrayList<QueueRuntimeInfo>();
            for (String node : nodes) {
                QueueRuntimeInfo r = new QueueRuntimeInfo();
                r.hostname = node;
                for (Job job : jobs.values()) {
                    if (q.name.equals(job.queue)) {
                        r.queuedItems++;
                    }
                }
                runtime.add(r);
            }
            q.runtimeInfo = runtime.toArray(new QueueRuntimeInfo[0]);
        }
        return d;
    }

    static synchronized void saveQueueConf(int id, String solution, String name, String description, int permanentThreads,
            int maxRunning, String queueingClass, long ttl, long cached, boolean lockedInput, boolean lockedOutput) throws WFValidationException {
        if (name == null || name.trim().isEmpty()) {
            throw new WFValidationException("A queue needs a name");
        }
        QueueInfo q;
        if (id < 0) {
            for (QueueInfo other : queueConfs.values()) {
                if (other.name.equals(name) && String.valueOf(other.solutionName).equals(String.valueOf(solution))) {
                    throw new WFValidationException("Queue " + name + " of solution " + solution + " exists");
                }
            }
            q = new QueueInfo();
            q.id = queueConfs.isEmpty() ? 1 : queueConfs.lastKey() + 1;
            queueConfs.put((int) q.id, q);
        } else {
            q = queueConfs.get(id);
            if (q == null) {
                throw new WFValidationException("No queue configuration " + id);
            }
        }
        q.solutionName = solution;
        q.name = name;
        q.description = description;
        q.permanentThreadsCount = permanentThreads;
        q.maxRunning = maxRunning;
        q.queueingClassName = queueingClass;
        q.queuedItemsTTL = ttl;
        q.cachedQueuedItems = cached;
        q.lockedInput = lockedInput;
        q.lockedOutput = lockedOutput;
    }

    private static QueueInfo conf(String solution, String name) throws WFNoSuchQueueException {
        for (QueueInfo q : queueConfs.values()) {
            if (q.name.equals(name) && String.valueOf(q.solutionName).equals(String.valueOf(solution))) {
                return q;
            }
        }
        throw new WFNoSuchQueueException("No queue " + name + " of solution " + solution);
    }

    static synchronized void deleteQueueConf(String solution, String name) throws WFNoSuchQueueException {
        queueConfs.remove((int) conf(solution, name).id);
    }

    /** What: "inputLock", "inputUnlock", "outputLock", "outputUnlock" or "kill" (stops the jobs waiting in it). */
    static synchronized void operate(String solution, String name, String what) throws WFNoSuchQueueException, WFLockedException {
        QueueInfo q = conf(solution, name);
        switch (what) {
            case "inputLock": q.lockedInput = true; break;
            case "inputUnlock": q.lockedInput = false; break;
            case "outputLock": q.lockedOutput = true; break;
            case "outputUnlock": q.lockedOutput = false; break;
            default:
                for (Job job : new ArrayList<Job>(jobs.values())) {
                    if (name.equals(job.queue)) {
                        finish(job, "Stopped");
                    }
                }
        }
    }
}
