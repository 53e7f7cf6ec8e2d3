package com.hp.ov.activator.util;

import com.hp.ov.activator.mwfm.engine.WFManagerConstants;

/** The version printed in the user interface's start banner. */
public class ActivatorVersion {

    public static String getVersion() {
        return WFManagerConstants.MWFM_VERSION;
    }

    /** The version with the build, as the WAR's manifest gives it when it has one. */
    public static String getFullVersion() {
        // Null when the manifest has no Implementation-Version; only the base version is returned
        // then.
        String impl = ActivatorVersion.class.getPackage().getImplementationVersion();
        return impl == null ? getVersion() : getVersion() + " " + impl;
    }
}
