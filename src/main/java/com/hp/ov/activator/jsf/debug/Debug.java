/*
 * Prints class-tagged debug lines to standard output only when the servlet init parameter
 * com.hp.ov.activator.jsf.DEBUG equals "true", ignoring case.
 */
package com.hp.ov.activator.jsf.debug;

import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

public class Debug {

	private static final String DEBUG = "com.hp.ov.activator.jsf.DEBUG";
	
	protected static void println(String className, String msg) {
		
		if (debug()) {
			System.out.println("DEBUG[" + className + "]: " + msg);
		}
	}
	
	private static boolean debug() {
		
    	boolean debug = false;
    	String dbgFlag = null;
    	
    	// Needs an active Faces request, since getCurrentInstance returns null outside one; the
    	// flag is read again on every call.
    	FacesContext ctx = FacesContext.getCurrentInstance();   	
    	ServletContext sctx = (ServletContext) ctx.getExternalContext().getContext();
    	
    	dbgFlag = sctx.getInitParameter(DEBUG);
    	
    	if ((dbgFlag != null) && 
    		dbgFlag.equalsIgnoreCase("true")) {
    		debug = true;
    	}
    	
    	return debug;
	}
	
}
