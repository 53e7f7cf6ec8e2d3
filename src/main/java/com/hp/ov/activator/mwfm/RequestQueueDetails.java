package com.hp.ov.activator.mwfm;

import java.io.Serializable;

/** What WFManager.getRequestQueueDetails tells of a queue: the number of matching jobs in it. */
public class RequestQueueDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int numItems;

    /**
     * The count is fixed once built.
     */
    public RequestQueueDetails(int numItems) {
        this.numItems = numItems;
    }

    public int getNumItems() {
        return numItems;
    }
}
