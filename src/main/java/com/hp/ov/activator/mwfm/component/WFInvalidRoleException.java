package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFInvalidRoleException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFInvalidRoleException(String message) {
        // List its catch before WFException's, or the compiler rejects it as unreachable.
        super(message);
    }
}
