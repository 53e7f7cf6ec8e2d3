package com.hp.ov.activator.mwfm.engine.module.utils;

import java.lang.reflect.Method;
import java.sql.Connection;

/**
 * Calls a static method of a bean class that takes a Connection and text parameters; a
 * parameter written constant:value is passed as value.
 */
public class BeanHelper {
    private final Class<?> beanClass;

    public BeanHelper(Class<?> beanClass) {
        this.beanClass = beanClass;
    }

    /**
     * Only a static method can be called, since it is invoked with a null target. Exceptions
     * thrown by the bean method arrive wrapped in InvocationTargetException.
     */
    public Object invoke(String method, Connection con, String[] params) throws Exception {
        // A null params array passes the Connection alone.
        int n = params == null ? 0 : params.length;
        Object[] args = new Object[n + 1];
        args[0] = con;
        for (int i = 0; i < n; i++) {
            args[i + 1] = params[i] != null && params[i].startsWith("constant:") ? params[i].substring("constant:".length()) : params[i];
        }
        // The first public method with this name and argument count wins; getMethods has no fixed
        // order, so overloads of equal count are not told apart.
        for (Method m : beanClass.getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == n + 1) {
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(beanClass.getName() + "." + method + " with " + (n + 1) + " parameters");
    }
}
