package com.hp.sw.bto.ast.security.lwsso.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the single sign-on library (not public): its configuration. The logout URLs are the
 * comma-separated system property lwsso.logoutURLs.
 */
public class LWSSOConfigurationManager {

    public static class Configuration {

        public List<String> getLogoutURLs() {
            List<String> urls = new ArrayList<String>();
            for (String url : System.getProperty("lwsso.logoutURLs", "").split(",")) {
                if (!url.trim().isEmpty()) {
                    urls.add(url.trim());
                }
            }
            return urls;
        }
    }

    private static final LWSSOConfigurationManager INSTANCE = new LWSSOConfigurationManager();

    public static LWSSOConfigurationManager getInstance() {
        return INSTANCE;
    }

    public Configuration getConfiguration() {
        return new Configuration();
    }
}
