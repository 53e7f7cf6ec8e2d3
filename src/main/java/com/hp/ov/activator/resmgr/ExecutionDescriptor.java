package com.hp.ov.activator.resmgr;

/** The result codes of an operation: major 0 is success; the minor code details a failure. */
public final class ExecutionDescriptor {

    private ExecutionDescriptor() {
    }

    public static String majorCodeToString(int code) {
        // For example, 3 gives "(failure 3)".
        return code == 0 ? "(success)" : "(failure " + code + ")";
    }

    /**
     * Zero gives an empty string, so the minor text can be appended after the major text without
     * adding anything.
     */
    public static String minorCodeToString(int code) {
        return code == 0 ? "" : "(reason " + code + ")";
    }
}
