package com.hp.ov.activator.inventory.standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a generated inventory bean, of the kind the classic catalog tree finds through its
 * Find-By methods: a service instance of the UI database (table SERVICE_INSTANCE_PARAMETERS, which
 * the engine fills when a job of the service finishes), or one parameter of it.
 */
public class ServiceInstance implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String id, name, value;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getValue() { return value; }

    public String toString() { return name == null ? id : id + "/" + name; }

    private static ServiceInstance[] query(Connection con, String sql, Object... args) throws SQLException {
        List<ServiceInstance> l = new ArrayList<ServiceInstance>();
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ServiceInstance s = new ServiceInstance();
                    s.id = rs.getString(1);
                    if (rs.getMetaData().getColumnCount() > 1) { s.name = rs.getString(2); s.value = rs.getString(3); }
                    l.add(s);
                }
            }
        }
        return l.toArray(new ServiceInstance[0]);
    }

    /** Every service instance, by id. */
    public static ServiceInstance[] findAll(Connection con) throws SQLException {
        return query(con, "SELECT DISTINCT SERVICE_ID FROM SERVICE_INSTANCE_PARAMETERS ORDER BY SERVICE_ID");
    }

    /** The parameters of a service instance, by name. */
    public static ServiceInstance[] findParameters(Connection con, String serviceId) throws SQLException {
        return query(con, "SELECT SERVICE_ID, PARAM_NAME, PARAM_VALUE FROM SERVICE_INSTANCE_PARAMETERS WHERE SERVICE_ID = ? ORDER BY PARAM_NAME", serviceId);
    }
}
