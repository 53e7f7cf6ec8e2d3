/*
 * Value object for one operation type of a diagram, plus a finder that tells which operations a
 * user may run on it. findByUser joins the operation types to their role grants and to the user's
 * roles. It keeps only the enabled types of the given diagram and turns each resulting row into a
 * DiagramOperation.
 */
package com.hp.ov.activator.xmaps.db;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * An operation type a diagram declares (XMAPS_OPERATION_TYPE); roles are granted it in
 * XMAPS_ROLE_OPERATION, and a user may use it through any of the roles in UMM_USER_ROLES.
 */
public class DiagramOperation implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String operationTypeId, diagramId, name, description;
    private final boolean enabled;

    public DiagramOperation(String operationTypeId, String diagramId, String name, String description, boolean enabled) {
        this.operationTypeId = operationTypeId; this.diagramId = diagramId; this.name = name; this.description = description; this.enabled = enabled;
    }

    public String getOperationTypeId() { return operationTypeId; }
    public String getDiagramId() { return diagramId; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public boolean isEnabled() { return enabled; }

    /** The enabled operation types of the diagram that the user's roles are granted. */
    public static DiagramOperation[] findByUser(Connection c, String user, String diagramId) throws SQLException {
        List<DiagramOperation> list = new ArrayList<DiagramOperation>();
        // DISTINCT removes duplicates when several of the user's roles grant the same operation;
        // for example, two roles granting one type still give one row.
        try (PreparedStatement ps = c.prepareStatement("SELECT DISTINCT o.OPERATION_TYPE_ID, o.DIAGRAM_ID, o.NAME, o.DESCRIPTION, o.ENABLED"
                + " FROM XMAPS_OPERATION_TYPE o JOIN XMAPS_ROLE_OPERATION r ON r.OPERATION_TYPE_ID = o.OPERATION_TYPE_ID"
                + " JOIN UMM_USER_ROLES u ON u.ROLENAME = r.ROLENAME WHERE u.USERNAME = ? AND o.DIAGRAM_ID = ? AND o.ENABLED = 'Y'")) {
            ps.setString(1, user);
            ps.setString(2, diagramId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // The WHERE clause already requires ENABLED = 'Y', so every object built here
                    // has enabled set to true.
                    list.add(new DiagramOperation(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), "Y".equals(rs.getString(5))));
                }
            }
        }
        // Returns an empty array, not null, when the user has no granted enabled operation on the
        // diagram.
        return list.toArray(new DiagramOperation[0]);
    }
}
