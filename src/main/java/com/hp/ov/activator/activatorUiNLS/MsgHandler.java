package com.hp.ov.activator.activatorUiNLS;

import java.util.Locale;
import java.util.ResourceBundle;

public class MsgHandler {

	public static String getString(String key, String defaultValue) {
		// Looked up only on the first call. If the lookup fails, rb stays null for good and every
		// later call returns its default text.
		if (!initialized) {
			rb = null;
			Locale locale = Locale.getDefault();
			// English default locales skip the bundle entirely, so they always get the default
			// texts.
			if (!locale.getLanguage().equals("en")) {
				try {
					rb = ResourceBundle.getBundle("activatorUiRB",
							Locale.getDefault());
				} catch (Exception ex) {
					// no bundle for this locale: fall back to the default texts
				}
			}
			initialized = true;
		}
		if (rb == null) {
			return defaultValue;
		}
		String returnString = defaultValue;
		try {
			returnString = rb.getString(key);
		} catch (Exception ex) {
			// missing key: keep the default text
		}
		return returnString;

	}

	private static boolean initialized = false;

	private static ResourceBundle rb;
}
