/*
 * Holds one queue's configuration as public fields, together with runtimeInfo, which holds that
 * queue's figures for each cluster node as QueueRuntimeInfo entries.
 */
package com.hp.ov.activator.mwfm;

import java.io.Serializable;

/** A queue configuration; parentQueueId is negative for none. */
public class QueueInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public long id, parentQueueId = -1, cachedQueuedItems, queuedItemsTTL;
    public String name, description, solutionName, queueingClassName;
    public boolean lockedInput, lockedOutput;
    public int maxRunning, permanentThreadsCount;
    public QueueRuntimeInfo[] runtimeInfo;
}
