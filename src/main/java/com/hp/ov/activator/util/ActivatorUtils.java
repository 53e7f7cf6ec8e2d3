package com.hp.ov.activator.util;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

/** Facts about the running host, and the state hash of a bean. */
public class ActivatorUtils {

    /** The maximum heap, in megabytes. */
    public static String getRuntimeMaxMemory() {
        // Integer division rounds down: 536870912 bytes gives "512 MB".
        return (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + " MB";
    }

    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    /**
     * A CRC-32 of a bean's state: the values of its public no-argument getters, in name order. It
     * changes when the bean's data change between reading and writing it; 0 for no bean.
     */
    public static long calculateHashValue(Object bean) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        if (bean == null) {
            return 0;
        }
        // getMethods has no fixed order. Sorting by name makes the same state give the same CRC.
        java.util.TreeMap<String, Method> getters = new java.util.TreeMap<String, Method>();
        for (Method m : bean.getClass().getMethods()) {
            // getClass is not bean state, and static getters do not belong to this instance, so
            // both are left out.
            if (m.getName().startsWith("get") && m.getParameterTypes().length == 0 && !m.getName().equals("getClass")
                    && !java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
                getters.put(m.getName(), m);
            }
        }
        for (Method m : getters.values()) {
            try {
                Object value = m.invoke(bean);
                // Arrays are printed by content, not identity, so equal contents hash alike: int[]
                // {1, 2} gives "[[1, 2]]".
                String text = value != null && value.getClass().isArray()
                        ? java.util.Arrays.deepToString(new Object[] {value}) : String.valueOf(value);
                // A fixed charset keeps the CRC independent of the platform's default encoding.
                crc.update((m.getName() + "=" + text + ";").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            } catch (ReflectiveOperationException e) {
                // An exception thrown by a getter also ends here.
                throw new IllegalStateException("Cannot read " + m.getName() + " of " + bean, e);
            }
        }
        return crc.getValue();
    }
}
