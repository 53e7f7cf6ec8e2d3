package com.hp.ov.activator.mwfm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One page of log search results, with the number of all entries that matched. */
public class LogSearchPage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<?> page;
    /**
     * Counts every match, so it can be larger than the page.
     */
    private final long totalResultsCount;

    public LogSearchPage(List<?> page, long totalResultsCount) {
        // Copies the list, so later changes by the caller leave the page alone; a null list throws
        // NullPointerException.
        this.page = new ArrayList<Object>(page);
        this.totalResultsCount = totalResultsCount;
    }

    /** The entries shown, of type com.hp.ov.activator.log.LogSearchEntry. */
    @SuppressWarnings("rawtypes")
    public List getPage() { return page; }

    public long getTotalResultsCount() { return totalResultsCount; }
}
