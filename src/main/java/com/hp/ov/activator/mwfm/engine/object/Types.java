package com.hp.ov.activator.mwfm.engine.object;

/** Names of the case packet variable types. */
public interface Types {
}
