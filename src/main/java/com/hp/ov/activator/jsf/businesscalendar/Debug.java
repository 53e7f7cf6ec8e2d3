/*
 * Writes debug lines prefixed with "BC[class]:" to standard output, but only when the servlet
 * context init parameter named by DEBUG equals "true", in any letter case.
 */
package com.hp.ov.activator.jsf.businesscalendar;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

/**
 * Debug helper code
 */

public class Debug {
    private static final String DEBUG = "com.hp.ov.activator.jsf.DEBUG";

    protected static void println(String cl, String msg) {
        if (debug()) System.out.println("BC[" + cl + "]: " + msg);
    }
    private static boolean debug() {
        // The parameter is read again on every call. This needs a current FacesContext, so it can
        // only run on a thread that is serving a JSF request.
        ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
        ServletContext sc = (ServletContext)ec.getContext();
        String value = sc.getInitParameter(DEBUG);
        // A missing parameter, or any value other than "true", turns output off.
        return (value != null && value.equalsIgnoreCase("true"));
    }
	
}
