package com.hp.ov.activator.mwfm;

import java.io.Serializable;

/** A queue and the jobs waiting in it. */
public class QueueDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public JobRequestDescriptor[] jobs;

    /**
     * Stores the array itself; QueueResponseDescriptor builds a sorted set from it on each call.
     */
    public QueueDescriptor(String name, JobRequestDescriptor[] jobs) {
        this.name = name;
        this.jobs = jobs;
    }
}
