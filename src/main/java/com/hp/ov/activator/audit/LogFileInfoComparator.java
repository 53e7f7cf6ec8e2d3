/*
 * Orders log file entries newest first by last-modified time, puts an entry whose name contains
 * "active" after its first character ahead of the other, and breaks equal times by name ignoring
 * case; any exception, such as a null entry, yields 0.
 */
package com.hp.ov.activator.audit;

import com.hp.ov.activator.util.LogFileInfo;

import java.util.Comparator;
import java.util.Date;

public class LogFileInfoComparator implements Comparator<LogFileInfo> {

	@Override
	public int compare(LogFileInfo o1, LogFileInfo o2) {

		try {
			String fileName1 = o1.getFileName();
			String sfileName1 = fileName1.toLowerCase();
			String fileName2 = o2.getFileName();
			String sfileName2 = fileName2.toLowerCase();

			int result = (new Date(o1.getLastModified()))
					.compareTo((new Date(o2.getLastModified())));
			result = result * -1; // newer should goto top
			// The active checks run after the date comparison and replace its result, so an active
			// file leads even when it is older.
			if (0 < sfileName1.indexOf("active"))
				result = -1;
			else if (0 < sfileName2.indexOf("active"))
				result = 1;
			else if (0 == result)
				result = fileName1.compareToIgnoreCase(fileName2);
			return (result);

		} catch (Exception e) {
			return 0;
		}
	}

}
