package com.hp.ov.activator.mwfm.component;

/** The user is unknown, the password is wrong, or the user may not do what was asked. */
public class WFNotAuthorizedException extends WFException {

    private static final long serialVersionUID = 1L;

    public WFNotAuthorizedException() {
        super();
    }

    public WFNotAuthorizedException(String message) {
        super(message);
    }

    public WFNotAuthorizedException(String message, Throwable cause) {
        super(message, cause);
    }

    public WFNotAuthorizedException(Throwable cause) {
        super(cause);
    }
}
