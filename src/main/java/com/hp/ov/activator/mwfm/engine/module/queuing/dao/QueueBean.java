/*
 * Each getter returns a constant and there are no fields or setters, so every instance reports the
 * same settings: unlocked input and output, one permanent thread, ten running, FIFO queueing.
 */
package com.hp.ov.activator.mwfm.engine.module.queuing.dao;

import java.io.Serializable;

/** A queue configuration with the defaults of a new queue. */
public class QueueBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean isLockedInput() { return false; }
    public boolean isLockedOutput() { return false; }
    public int getPermanentThreadsCount() { return 1; }
    public int getMaxRunning() { return 10; }
    public String getQueueingClassName() { return "FIFO"; }
    public long getQueuedItemsTTL() { return 0; }
    public long getCachedQueuedItems() { return 100; }
}
