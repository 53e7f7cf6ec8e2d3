package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFSchedulingException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFSchedulingException(String message) {
        // Message only, so getCause() on it is null.
        super(message);
    }
}
