package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFNoSuchQueueException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFNoSuchQueueException(String message) {
        // A direct subclass of WFException with just a message constructor.
        super(message);
    }
}
