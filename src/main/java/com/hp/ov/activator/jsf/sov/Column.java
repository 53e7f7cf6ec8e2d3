package com.hp.ov.activator.jsf.sov;

import java.io.Serializable;

/** A column of an SOV table: its header and its type (0 the primary column, 1 another). */
public class Column implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String header;
	/**
	 * The constructor accepts any int; only 0 and 1 have a meaning.
	 */
	private final int type;

	public Column(String header, int type) {
		this.header = header;
		this.type = type;
	}

	public String getHeader() { return header; }
	public int getType() { return type; }
}
