package com.hp.ov.activator.mwfm.engine.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Stand-in engine: the service instances. A job that finishes with a SERVICE_ID in its case packet
 * records that service's parameters (its case packet variables, as text) in the
 * SERVICE_INSTANCE_PARAMETERS table of the UI database, replacing the ones recorded before; the
 * classic tree lists the instances from there.
 */
final class ServiceInstances {

    private ServiceInstances() {
    }

    static void record(String serviceId, Map<String, Object> cp) {
        if (serviceId == null || serviceId.isEmpty()) {
            return;
        }
        try (Connection c = Engine.connection();
             PreparedStatement del = c.prepareStatement("DELETE FROM SERVICE_INSTANCE_PARAMETERS WHERE SERVICE_ID = ?");
             PreparedStatement ins = c.prepareStatement("INSERT INTO SERVICE_INSTANCE_PARAMETERS (SERVICE_ID, PARAM_NAME, PARAM_VALUE) VALUES (?, ?, ?)")) {
            del.setString(1, serviceId);
            del.executeUpdate();
            for (Map.Entry<String, Object> e : cp.entrySet()) {
                ins.setString(1, serviceId);
                ins.setString(2, e.getKey());
                ins.setString(3, e.getValue() == null ? null : e.getValue().toString());
                ins.executeUpdate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
