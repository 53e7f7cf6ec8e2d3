package com.hp.ov.activator.mwfm;

import java.util.Arrays;
import java.util.TreeMap;
import java.util.TreeSet;

/** Queues with their waiting jobs. */
public class QueueResponseDescriptor extends ResponseDescriptor {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty array, so an instance made with the no-argument constructor returns an
     * empty map from getQueueDescriptorsAsMap instead of failing.
     */
    public QueueDescriptor[] queues = new QueueDescriptor[0];

    public QueueResponseDescriptor() {
    }

    public QueueResponseDescriptor(QueueDescriptor[] queues) {
        this.queues = queues;
    }

    public QueueDescriptor[] getQueueDescriptorsAsArray() { return queues; }

    public TreeMap<String, TreeSet<JobRequestDescriptor>> getQueueDescriptorsAsMap() {
        TreeMap<String, TreeSet<JobRequestDescriptor>> map = new TreeMap<String, TreeSet<JobRequestDescriptor>>();
        for (QueueDescriptor q : queues) {
            // TreeMap.put replaces the earlier entry, so when two queues share a name, only the
            // later one's jobs stay; the jobs must be comparable for the TreeSet.
            map.put(q.name, new TreeSet<JobRequestDescriptor>(Arrays.asList(q.jobs)));
        }
        return map;
    }
}
