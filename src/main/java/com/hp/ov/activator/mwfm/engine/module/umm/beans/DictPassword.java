/*
 * Reads forbidden-password words from DICT_PASSWORD. search assembles a SELECT from whichever
 * SearchBean fields are set, binds the values positionally in the order they were appended, and
 * maps each row into a new DictPassword; findAll is search with empty criteria and no practical
 * limit. Callers get words only through these finders, since there are no setters.
 */
package com.hp.ov.activator.mwfm.engine.module.umm.beans;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** A word of the forbidden-password dictionary (table DICT_PASSWORD), with its finders. */
public class DictPassword implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long passwordid;
    private String password;

    public Long getPasswordid() { return passwordid; }
    public String getPassword() { return password; }

    /** Search criteria: a null field is not used; password_equal "=" asks for the exact word, else the word contains password. */
    public class SearchBean implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long passwordid;
        private String password, password_equal;

        public void setPasswordid(Long passwordid) { this.passwordid = passwordid; }
        public void setPassword(String password) { this.password = password; }
        public void setPassword_equal(String password_equal) { this.password_equal = password_equal; }
    }

    /**
     * SearchBean is an inner class, so an outer instance is needed to create one; max
     * Integer.MAX_VALUE from offset 0 asks for every row.
     */
    public static DictPassword[] findAll(Connection connection) throws SQLException {
        return search(connection, new DictPassword().new SearchBean(), false, false, 0, Integer.MAX_VALUE);
    }

    /** The matching words ordered by word (descending if asked), from offset, at most max of them. */
    public static DictPassword[] search(Connection connection, SearchBean criteria, boolean descending, boolean ignoreCase,
            int offset, int max) throws SQLException {
        // With ignoreCase both the column and the searched word are upper-cased, so "abc" matches
        // ABC; the ORDER BY still sorts the raw column.
        String column = ignoreCase ? "UPPER(PASSWORD)" : "PASSWORD";
        StringBuilder sql = new StringBuilder("SELECT PASSWORDID, PASSWORD FROM DICT_PASSWORD WHERE 1 = 1");
        List<Object> values = new ArrayList<Object>();
        if (criteria.passwordid != null) {
            sql.append(" AND PASSWORDID = ?");
            values.add(criteria.passwordid);
        }
        if (criteria.password != null) {
            // Only the exact string "=" selects equality; null or anything else gives a contains
            // match, so password "ab" becomes LIKE '%ab%'.
            boolean exact = "=".equals(criteria.password_equal);
            sql.append(" AND ").append(column).append(exact ? " = ?" : " LIKE ?");
            String word = ignoreCase ? criteria.password.toUpperCase() : criteria.password;
            values.add(exact ? word : "%" + word + "%");
        }
        // OFFSET and FETCH take the last two placeholders, so offset and max must be appended
        // after every criteria value to keep positions aligned.
        sql.append(" ORDER BY PASSWORD").append(descending ? " DESC" : "").append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
        values.add(offset);
        values.add(max);
        try (PreparedStatement ps = connection.prepareStatement(sql.toString())) {
            for (int i = 0; i < values.size(); i++) {
                ps.setObject(i + 1, values.get(i));
            }
            List<DictPassword> result = new ArrayList<DictPassword>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    DictPassword word = new DictPassword();
                    // getLong returns 0 for a SQL NULL, so the boxed id is never null here.
                    word.passwordid = rs.getLong(1);
                    word.password = rs.getString(2);
                    result.add(word);
                }
            }
            return result.toArray(new DictPassword[0]);
        }
    }
}
