package com.hp.ov.activator.mwfm.engine;

/** Constants shared by the engine and its clients. */
public interface WFManagerConstants {
    /**
     * A compile-time constant, so classes using it must be recompiled to see a change.
     */
    String MWFM_VERSION = "1.0";
}
