/*
 * Resolves display tag messages through Struts like its parent, but when the parent reports a
 * missing key, it can retry the lookup in a bundle named inside the key.
 */
package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree.taglib.displaytag.localization;

import java.util.StringTokenizer;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.struts.taglib.TagUtils;
import org.displaytag.localization.I18nStrutsAdapter;

public class AdvancedI18nStrutsAdapter extends I18nStrutsAdapter {

	/**
	 * method use to extract message
	 */
	public String getResource(String key, String bundle, Tag tag,
			PageContext pageContext) {
		String message = super.getResource(key, bundle, tag, pageContext);

		// A lookup counts as missing only when the result both starts and ends with ???; any other
		// result is returned as found.
		if (!message.startsWith("???") || !message.endsWith("???")) {
			return message;
		}

		//If the key has a ':' try to search it on this bundle, this simulate a default bundle
		if (message.indexOf(":") > 0) {
			// The key is split at ':' into a bundle name and a key, so labels:title looks up title
			// in bundle labels, using the locale stored under the Struts locale key.
			StringTokenizer twoPointsToken = new StringTokenizer(key, ":");
			String bundleResource = (String) twoPointsToken.nextElement();
			String keyResource = (String) twoPointsToken.nextElement();
			try {
				return TagUtils.getInstance().message(pageContext, bundleResource, "org.apache.struts.action.LOCALE", keyResource, null);
			} catch (Exception e) {
				System.out.println("Exception: " + e);
				// A failed retry gives null rather than the ??? marker.
				return null;
			}
		}

		return message;
	}
}
