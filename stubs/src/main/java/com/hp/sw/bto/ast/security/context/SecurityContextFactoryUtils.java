package com.hp.sw.bto.ast.security.context;

/** Stand-in for the single sign-on library (not public): makes security contexts. */
public class SecurityContextFactoryUtils {

    public static class SecurityContextFactory {

        /** A context for the user; an empty name gives a context without user data. */
        public SecurityContext createSecurityContext(String userName) {
            return new SecurityContext(userName == null || userName.isEmpty() ? null : new SecurityContextData(userName));
        }
    }

    private static final SecurityContextFactory FACTORY = new SecurityContextFactory();

    public static SecurityContextFactory getSecurityContextFactory() {
        return FACTORY;
    }
}
