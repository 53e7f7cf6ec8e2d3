package com.hp.ov.activator.jsf.sov;

import java.io.Serializable;

/** A queue that holds jobs of the SOV query, by name. */
public class QueueNameBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	/**
	 * Holds only the name, fixed once created.
	 */
	public QueueNameBean(String name) {
		this.name = name;
	}

	public String getName() { return name; }
}
