package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFInvalidPriorityException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFInvalidPriorityException(String message) {
        // Message only; WFException handlers catch it unless a narrower catch comes first.
        super(message);
    }
}
