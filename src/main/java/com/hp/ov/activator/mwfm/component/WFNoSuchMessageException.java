package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFNoSuchMessageException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFNoSuchMessageException(String message) {
        // Takes the message text only, so getCause() returns null.
        super(message);
    }
}
