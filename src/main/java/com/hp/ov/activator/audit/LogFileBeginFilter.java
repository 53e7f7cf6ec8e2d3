/*
 * Accepts regular files whose name before the first underscore equals the given prefix, ignoring
 * case; prefix "AUDIT" accepts "audit_1.log".
 */
package com.hp.ov.activator.audit;

import java.io.File;
import java.io.FileFilter;

public class LogFileBeginFilter implements FileFilter {

	String tabName;

	public LogFileBeginFilter(String tabName) {
		this.tabName = tabName.toLowerCase();
	}

	@Override
	public boolean accept(File pathname) {
		String fileName = pathname.getName().toLowerCase();
		if (pathname.isDirectory()) {
			return false;
		}
		try {
			// A name with no underscore makes indexOf return -1, so substring throws and the catch
			// rejects the file.
			return (fileName.substring(0, fileName.indexOf('_')).equals(tabName));
		} catch (Exception e) {
			return false;
		}
	}

}
