/*
 * Runs parameterized SQL for the stored filter and search classes and converts their data columns
 * with Java serialization. query and update bind each argument in order to the next placeholder,
 * and query hands every row to a Reader that builds one object, so a Reader's column indexes must
 * match its SELECT.
 */
package com.hp.ov.activator.mwfm.engine.module.umm.beans;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The SQL shared by stored filters (table INV_FILTER) and stored searches (INV_SEARCH) of a view
 * (tree, solution), with their user (…_USERS) and team (…_TEAMS) assignments.
 */
abstract class StoredItems {

    /**
     * Maps the current row to one object; query advances the cursor, so a Reader must not call
     * next.
     */
    interface Reader<T> {
        T read(ResultSet rs) throws SQLException;
    }

    static <T> List<T> query(Connection con, String sql, Reader<T> reader, Object... args) throws SQLException {
        List<T> l = new ArrayList<T>();
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) l.add(reader.read(rs));
            }
        }
        return l;
    }

    static int update(Connection con, String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            return ps.executeUpdate();
        }
    }

    static byte[] serialize(Object o) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            // Closing the stream before toByteArray flushes its buffered bytes, which the array
            // would otherwise lack.
            try (ObjectOutputStream out = new ObjectOutputStream(b)) {
                out.writeObject(o);
            }
            return b.toByteArray();
        } catch (IOException e) {
            // An IOException, such as from a non-serializable object, becomes unchecked, so the
            // bean setters need no throws clause.
            throw new IllegalArgumentException("Cannot serialize " + o, e);
        }
    }

    static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        // A NULL column gives null, as does the bytes of a serialized null.
        if (data == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        }
    }
}
