package com.hp.ov.activator.mwfm.engine;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Engine helpers the console shares. */
public class WorkflowManagerUtils {

    /** The name of this host, as the messages that mention it give it. */
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // Falls back to "localhost" when the local name cannot be resolved, so this never
            // returns null.
            return "localhost";
        }
    }
}
