package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFValidationException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFValidationException(String message) {
        // Takes only a message, so getCause() stays null.
        super(message);
    }
}
