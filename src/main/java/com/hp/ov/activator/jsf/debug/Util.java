/*
 * Static helpers for the debug UI. i18nMsg looks up a key in the jsf_resources.debugGUIRB bundle
 * for the request locale, retrying with English when the bundle lookup fails. getDefaultValue maps
 * a type name to a zero value.
 */
package com.hp.ov.activator.jsf.debug;

import com.hp.ov.activator.mwfm.engine.object.Types;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

public class Util implements Types{

protected static String i18nMsg(String key)
{
  Locale locale = FacesContext.getCurrentInstance().getExternalContext().getRequestLocale();
ResourceBundle bundle = null;
try
	{
		bundle = ResourceBundle.getBundle("jsf_resources.debugGUIRB", locale);
	}
	catch (MissingResourceException e)
	{
		// fall back to English
		bundle = ResourceBundle.getBundle("jsf_resources.debugGUIRB", new Locale(Locale.ENGLISH.getLanguage()));
	}
	return bundle.getString(key);
}

	/**
	 * Maps "Integer" to Long 0, "Float" to Double 0.0, "String" to an empty string and "Boolean"
	 * to false; any other name gives null.
	 */
	protected static Object getDefaultValue(String type) {
		if (type.equals("Integer"))
	      return new Long(0);
	    else if (type.equals("Float"))
	      return new Double(0);
	    else if (type.equals("String"))
	        return new String("");
	    else if (type.equals("Boolean"))
	        return new Boolean(false);
	    else 
	    	return null; 
	}
}
