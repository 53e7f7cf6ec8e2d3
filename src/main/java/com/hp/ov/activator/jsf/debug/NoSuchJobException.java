package com.hp.ov.activator.jsf.debug;

/** The debug job is not (yet) waiting in the debug queue. */
public class NoSuchJobException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * A checked exception: callers of the debug lookup must handle it.
     */
    public NoSuchJobException(String message) {
        super(message);
    }
}
