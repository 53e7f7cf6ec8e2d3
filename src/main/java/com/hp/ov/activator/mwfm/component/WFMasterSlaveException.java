package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFMasterSlaveException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFMasterSlaveException(String message) {
        // Message-only constructor; the text is all a caller gets back.
        super(message);
    }
}
