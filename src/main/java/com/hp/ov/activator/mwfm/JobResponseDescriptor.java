/*
 * Carries the running jobs an engine call returns, together with the per-node exceptions inherited
 * from ResponseDescriptor, and hands them out as the stored array or as a sorted set.
 */
package com.hp.ov.activator.mwfm;

import java.util.Arrays;
import java.util.TreeSet;

/** Running jobs. */
public class JobResponseDescriptor extends ResponseDescriptor {

    private static final long serialVersionUID = 1L;

    public RunningJobDescriptor[] jobs;

    public JobResponseDescriptor(RunningJobDescriptor[] jobs) {
        this.jobs = jobs;
    }

    public RunningJobDescriptor[] getRunningJobDescriptorsAsArray() { return jobs; }

    public TreeSet<RunningJobDescriptor> getRunningJobDescriptorsAsSet() {
        // Builds a new TreeSet on each call, so the jobs must be mutually comparable, and jobs
        // that compare equal end up as one element.
        return new TreeSet<RunningJobDescriptor>(Arrays.asList(jobs));
    }
}
