package com.hp.ov.activator.mwfm;

/** A job the engine runs (status "Waiting" while it sits in a queue). */
public class RunningJobDescriptor extends JobDescriptor {
    /**
     * Adds no state to JobDescriptor; only the type sets running jobs apart.
     */
    private static final long serialVersionUID = 1L;
}
