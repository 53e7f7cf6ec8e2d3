package com.hp.ov.activator.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Facts about the running host. */
public class ActivatorUtils {

    /** The maximum heap, in megabytes. */
    public static String getRuntimeMaxMemory() {
        return (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + " MB";
    }

    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
