/*
 * Accepts regular files whose lowercased name contains the given text after its first character,
 * or, when include is false, files whose name does not; directories are rejected either way.
 */
package com.hp.ov.activator.audit;

import java.io.File;
import java.io.FileFilter;

public class LogFileEndsFilter implements FileFilter {

	String extName;
	boolean include;

	public LogFileEndsFilter(String extName, boolean include) {
		this.extName = extName.toLowerCase();
		this.include = include;
	}

	@Override
	public boolean accept(File pathname) {
		String fileName = pathname.getName().toLowerCase();
		if (pathname.isDirectory()) {
			return false;
		}
		// With ".log", "a.log" gives index 1 and matches, while a name that is just ".log" gives 0
		// and does not.
		boolean found = (0 < fileName.indexOf(extName));

		return ((include) ? (found) : (!found));
	}

}
