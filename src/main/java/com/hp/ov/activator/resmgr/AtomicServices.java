package com.hp.ov.activator.resmgr;

/** The states of an operation (atomic task) of an activation transaction. */
public final class AtomicServices {

    /**
     * Codes 4 and 5 have no name here; they, like any other code, print as "Status n".
     */
    public static final int EXECUTING = 1, DONE = 2, INTERRUPTED = 3, UNDONE = 6;

    private AtomicServices() {
    }

    public static String statusToString(int status) {
        switch (status) {
            case EXECUTING: return "Executing";
            case DONE: return "Done";
            case INTERRUPTED: return "Interrupted";
            case UNDONE: return "Undone";
            // For example, 4 gives "Status 4".
            default: return "Status " + status;
        }
    }
}
