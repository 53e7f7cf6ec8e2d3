package com.hp.ov.activator.mwfm.engine.module.umm;

import com.hp.ov.activator.mwfm.component.WFException;

/** A refusal of the authentication module's password rules (e.g. a forbidden password). */
public class AdvancedAuthModuleException extends WFException {

    private static final long serialVersionUID = 1L;

    /**
     * The message goes to WFException unchanged; there is no cause argument.
     */
    public AdvancedAuthModuleException(String message) {
        super(message);
    }
}
