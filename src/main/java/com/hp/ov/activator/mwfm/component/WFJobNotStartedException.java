package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFJobNotStartedException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFJobNotStartedException(String message) {
        // Takes only the message; this subclass has no cause constructor.
        super(message);
    }
}
