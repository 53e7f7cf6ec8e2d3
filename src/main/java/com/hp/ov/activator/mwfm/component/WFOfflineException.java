package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFOfflineException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFOfflineException(String message) {
        // Only a message; no cause can be passed to this constructor.
        super(message);
    }
}
