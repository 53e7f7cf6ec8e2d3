/*
 * Prints debug lines as SOV[tab]: message to standard output only while the web application's init
 * parameter com.hp.ov.activator.jsf.DEBUG equals true, compared case-insensitively.
 */
package com.hp.ov.activator.jsf.sov;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

public class Debug {

	private static final String DEBUG = "com.hp.ov.activator.jsf.DEBUG";
	
	protected static void println(String tab, String msg) {
		if (debug()) {
			System.out.println("SOV["+tab+"]: "+msg);
		}
	}
	
	private static boolean debug() {
		// Read on every call from the current FacesContext, so it needs an active JSF request.
		FacesContext fc = FacesContext.getCurrentInstance();
        ServletContext context = (ServletContext)fc.getExternalContext().getContext();
        String debug = context.getInitParameter(DEBUG);
        if (debug != null && debug.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
	}
}
