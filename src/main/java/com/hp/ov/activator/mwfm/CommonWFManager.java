package com.hp.ov.activator.mwfm;

import com.hp.ov.activator.pooling.data.PoolConfigurationDescriptor;
import com.hp.ov.activator.pooling.data.PoolInstanceInfo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Types the engine's manager interfaces share. */
public interface CommonWFManager {

    /** A pool as the engine knows it: its persisted configuration and its instance on each node, by node name. */
    class PoolGlobalInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Null until set.
         */
        public PoolConfigurationDescriptor persistedConfig;
        /**
         * Starts empty; nodes keep the order they were added in.
         */
        public Map<String, PoolInstanceInfo> instancesInfo = new LinkedHashMap<String, PoolInstanceInfo>();
    }
}
