package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFLockedException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFLockedException(String message) {
        // A direct WFException subclass; catching WFException also catches this.
        super(message);
    }
}
