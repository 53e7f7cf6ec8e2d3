package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFWorkflowException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFWorkflowException(String message) {
        // A direct WFException subclass with a message-only constructor.
        super(message);
    }
}
