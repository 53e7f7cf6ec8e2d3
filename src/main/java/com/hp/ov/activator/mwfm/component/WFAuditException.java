package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFAuditException extends WFException {

    private static final long serialVersionUID = 1L;

    /**
     * Takes just the message text; no cause can be attached here.
     */
    public WFAuditException(String message) {
        super(message);
    }
}
