/*
 * Orders log file names for listing: a name containing "active" after its first character sorts
 * ahead, then longer names before shorter, then names of equal length in reverse alphabetical
 * order; any exception yields 0.
 */
package com.hp.ov.activator.audit;

import java.util.Comparator;

public class LogFileComparator implements Comparator<String> {

	@Override
	public int compare(String o1, String o2) {

		try {

			String fileName1 = o1.toLowerCase();

			if (0 < fileName1.indexOf("active"))
				return -1;

			String fileName2 = o2.toLowerCase();

			if (0 < fileName2.indexOf("active"))
				return 1;

			// Comparing length first keeps numbered suffixes in numeric order: "log_10" (6 chars)
			// sorts before "log_9" (5 chars).
			if (fileName1.length() != fileName2.length()) {
				if (fileName1.length() > fileName2.length()) {
					return -1;
				}
				return 1;
			}
			int result = fileName1.compareTo(fileName2);
			return (result * -1);

		} catch (Exception e) {
			return 0;
		}
	}
}
