package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFUniqueWorkflowException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFUniqueWorkflowException(String message) {
        // Caught by any WFException handler; catch it first to react separately.
        super(message);
    }
}
