package com.hp.ov.activator.mwfm.comparator;

/** A sort key the engine cannot order by. */
public class ComparatorException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * A checked exception outside the WFException family, so WFException handlers never catch it.
     */
    public ComparatorException(String message) {
        super(message);
    }
}
