package com.hp.sw.bto.ast.security.context;

/** Stand-in for the single sign-on library (not public): the user a security context names. */
public class SecurityContextData {

    private final String userName;

    SecurityContextData(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
