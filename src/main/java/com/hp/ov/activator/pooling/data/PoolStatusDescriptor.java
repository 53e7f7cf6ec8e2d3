/*
 * Holds a pool's run-time status, fixed at construction: there are getters but no setters.
 */
package com.hp.ov.activator.pooling.data;

import com.hp.ov.activator.pooling.PoolState;

import java.io.Serializable;
import java.util.Calendar;

/** The run-time status of a pool on one node: its state, connections in use and requests queued. */
public class PoolStatusDescriptor implements Serializable {

    private static final long serialVersionUID = 1L;

    private PoolState poolState;
    /**
     * Boxed Integers that may be null, for example after the no-argument constructor, so check
     * before unboxing.
     */
    private Integer activeConnCount;
    private Integer internalQueueReqCount;
    /**
     * The Calendar is stored and returned as the same mutable object, so a caller's change to it
     * reaches this status.
     */
    private Calendar lastReleaseTime;

    /**
     * Leaves every field null, and with no setters such an object reports null for all four
     * values.
     */
    public PoolStatusDescriptor() {
    }

    public PoolStatusDescriptor(PoolState poolState, Integer activeConnCount, Integer internalQueueReqCount, Calendar lastReleaseTime) {
        this.poolState = poolState;
        this.activeConnCount = activeConnCount;
        this.internalQueueReqCount = internalQueueReqCount;
        this.lastReleaseTime = lastReleaseTime;
    }

    public PoolState getPoolState() {
        return poolState;
    }

    public Integer getActiveConnCount() {
        return activeConnCount;
    }

    public Integer getInternalQueueReqCount() {
        return internalQueueReqCount;
    }

    public Calendar getLastReleaseTime() {
        return lastReleaseTime;
    }
}
