package com.hp.sw.bto.ast.security.context;

/**
 * Stand-in for the single sign-on library (not public): a security context, which may carry no
 * user data.
 */
public class SecurityContext {

    private final SecurityContextData data;

    SecurityContext(SecurityContextData data) {
        this.data = data;
    }

    public SecurityContextData getSecurityContextData() {
        return data;
    }
}
