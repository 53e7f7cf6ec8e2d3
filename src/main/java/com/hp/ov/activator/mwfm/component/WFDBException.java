package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFDBException extends WFException {

    private static final long serialVersionUID = 1L;

    /**
     * DBMessageDAO builds this from an SQLException's message text alone.
     */
    public WFDBException(String message) {
        super(message);
    }
}
