package com.hp.ov.activator.jsf.debug;

/**
 * Tells which source supplies the display value of the wrapper.
 * 
 * @see com.hp.ov.activator.jsf.debug.AttributeDescriptorWrapper
 *
 */
public enum Dirty {
	/**
	 * CLEAN reads the attribute's own parameter, EDIT the typed text, SELECT the chosen parameter.
	 */
	CLEAN, EDIT, SELECT
}
