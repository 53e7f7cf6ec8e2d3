package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFNotAuthorizedException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFNotAuthorizedException(String message) {
        // Caught by WFException handlers as well; catch it first to single it out.
        super(message);
    }
}
