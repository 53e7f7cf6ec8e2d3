package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFPriorityChangeInProgressException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFPriorityChangeInProgressException(String message) {
        // WFException catches it too, so a separate catch must be listed earlier.
        super(message);
    }
}
