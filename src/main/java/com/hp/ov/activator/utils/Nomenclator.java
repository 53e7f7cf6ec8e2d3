package com.hp.ov.activator.utils;

/** The naming rules that the generated inventory beans follow. */
public class Nomenclator {

    /** The bean class of a bean name: the full class name itself. */
    public static String getBeanClassName(String bean) {
        // The bean name is already a full class name, so it passes through unchanged.
        return bean;
    }

    /** The search bean that goes with a bean class. */
    public static String getSearchBeanClassName(String bean) {
        // Example: "a.b.Port" gives "a.b.PortSearchBean".
        return getBeanClassName(bean) + "SearchBean";
    }

    /** The method that counts what a finder finds. */
    public static String getCountMethod(String findBy) {
        return findBy + "Count";
    }

    /** The method that gives the row number of a label among what a finder finds. */
    public static String getRownumMethod(String findBy) {
        return findBy + "Rownum";
    }

    public static String getGetterMethod(String attribute) {
        // Example: "portName" gives "getPortName". An empty attribute throws
        // StringIndexOutOfBoundsException.
        return "get" + Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
    }

    /** The resource bundle of a bean's field labels: the bean class name in the solution's package. */
    public static String getResourceBundlePath(String bean, String solution) {
        return bean;
    }
}
