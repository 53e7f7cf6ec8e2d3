/*
 * Holds the coordinates XML of one diagram and reads or writes it in XMAPS_DIAGRAM_COORDINATES,
 * keyed by diagram id. findByDiagramId loads the row, or returns null when there is none.
 * setCoordinates changes the text in memory only. store then inserts a new row and update rewrites
 * an existing one, so a caller uses store when the finder returned null and update otherwise.
 */
package com.hp.ov.activator.xmaps.db;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** The node positions a user saved for a diagram (XMAPS_DIAGRAM_COORDINATES), as Coordinates XML. */
public class DiagramCoordinates implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String diagramId;
    private String coordinates;

    public DiagramCoordinates(String diagramId, String coordinates) { this.diagramId = diagramId; this.coordinates = coordinates; }

    public String getDiagramId() { return diagramId; }
    public String getCoordinates() { return coordinates; }
    public void setCoordinates(String xml) { coordinates = xml; }

    public static DiagramCoordinates findByDiagramId(Connection c, String diagramId) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("SELECT COORDINATES FROM XMAPS_DIAGRAM_COORDINATES WHERE DIAGRAM_ID = ?")) {
            ps.setString(1, diagramId);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? new DiagramCoordinates(diagramId, rs.getString(1)) : null;
            }
        }
    }

    public void store(Connection c) throws SQLException {
        write(c, "INSERT INTO XMAPS_DIAGRAM_COORDINATES (COORDINATES, DIAGRAM_ID) VALUES (?, ?)");
    }

    /**
     * Changes only the row whose DIAGRAM_ID equals this object's id.
     */
    public void update(Connection c) throws SQLException {
        write(c, "UPDATE XMAPS_DIAGRAM_COORDINATES SET COORDINATES = ? WHERE DIAGRAM_ID = ?");
    }

    /**
     * Both statements put COORDINATES first and DIAGRAM_ID second, so this single binding order
     * serves insert and update alike.
     */
    private void write(Connection c, String sql) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, coordinates);
            ps.setString(2, diagramId);
            ps.executeUpdate();
        }
    }
}
