package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFSuspendedException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFSuspendedException(String message) {
        // Message text only; list its catch ahead of WFException's.
        super(message);
    }
}
