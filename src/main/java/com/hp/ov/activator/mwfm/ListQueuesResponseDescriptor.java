/*
 * Holds the queue names an engine call returns, in a sorted set, along with the per-node
 * exceptions inherited from ResponseDescriptor.
 */
package com.hp.ov.activator.mwfm;

import java.util.TreeSet;

/** The names of the queues. */
public class ListQueuesResponseDescriptor extends ResponseDescriptor {

    private static final long serialVersionUID = 1L;

    public TreeSet<String> names;

    public ListQueuesResponseDescriptor(TreeSet<String> names) {
        this.names = names;
    }

    /**
     * Builds a new array on each call, in the set's ascending name order.
     */
    public String[] getQueueNamesAsArr() { return names.toArray(new String[0]); }
    public TreeSet<String> getQueueNamesAsSet() { return names; }
}
