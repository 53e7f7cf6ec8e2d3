package com.hp.ov.activator.mwfm.component;

/** A refusal of the engine; see WFException. */
public class WFTransactionException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFTransactionException(String message) {
        // No cause constructor here; only the message is kept.
        super(message);
    }
}
