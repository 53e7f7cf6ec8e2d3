/*
 * Pairs an idx string with a val string and sorts them in descending order, first by idx and then
 * by val, using plain string comparison.
 */
package com.hp.ov.activator.jsf.businesscalendar;

import java.io.Serializable;

/**
 * Helper class that facilitates sorting and comparison
 */
public class TimeItem implements Serializable, Comparable<TimeItem>{
	private static final long serialVersionUID = -7496300397946129991L;

	String idx;
	String val;

	protected TimeItem (String idx, String val) {
		this.idx = idx;
		this.val = val;
	}

	@Override
	public int compareTo(TimeItem other) {
		int r;
		// The operands are reversed (other against this) to get descending order. The comparison
		// is lexicographic, so idx "9" sorts before "10".
		r = other.idx.compareTo(this.idx);
		if (r != 0) return (r);
		r = other.val.compareTo(this.val);
		return (r);
	}
}
