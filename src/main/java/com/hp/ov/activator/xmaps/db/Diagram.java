/*
 * Row of XMAPS_DIAGRAM with two static finders that share one query helper. Each finder appends
 * its WHERE clause to the common SELECT. The helper binds the string parameters in order and maps
 * the first row found to a Diagram, or returns null when none matches.
 */
package com.hp.ov.activator.xmaps.db;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** A diagram definition (the XML IE reads) stored in XMAPS_DIAGRAM, by name and solution. */
public class Diagram implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The column order here fixes the indexes 1 to 4 that find reads back.
     */
    private static final String SELECT = "SELECT DIAGRAM_ID, NAME, SOLUTION, DEFINITION FROM XMAPS_DIAGRAM WHERE ";
    private final String diagramId, name, solution, definition;

    public Diagram(String diagramId, String name, String solution, String definition) {
        this.diagramId = diagramId; this.name = name; this.solution = solution; this.definition = definition;
    }

    public String getDiagramId() { return diagramId; }
    public String getName() { return name; }
    public String getSolution() { return solution; }
    public String getDefinition() { return definition; }

    /** The diagram of that name in that solution (no solution: one stored without). */
    public static Diagram findByNameSolution(Connection c, String name, String solution) throws SQLException {
        // COALESCE turns a null on either side into a single space, because in SQL null never
        // equals null; with solution null, a row whose SOLUTION is null then matches.
        return find(c, SELECT + "NAME = ? AND COALESCE(SOLUTION, ' ') = COALESCE(?, ' ')", name, solution);
    }

    public static Diagram findByDiagramId(Connection c, String diagramId) throws SQLException {
        return find(c, SELECT + "DIAGRAM_ID = ?", diagramId);
    }

    private static Diagram find(Connection c, String sql, String... values) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) ps.setString(i + 1, values[i]);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first row is read; the query has no ORDER BY, so among several matching
                // rows the database's order decides which one comes back.
                return rs.next() ? new Diagram(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)) : null;
            }
        }
    }
}
