package com.hp.ov.activator.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The system user with which the user interface logs single sign-on users in to the engine, read
 * from the SYSTEM_USER_INFO table of the UI database, where the password is stored as
 * EncryptDecrypt writes it.
 */
public class SystemUserInfoBean {

    private final String userName;
    private final String password;

    private SystemUserInfoBean(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /** The first system user in the table, or null when there is none. */
    public static SystemUserInfoBean getSystemUserInfo(Connection connection) throws SQLException, EncryptDecryptException {
        // ORDER BY USERNAME makes "first" the lowest user name, so repeated calls pick the same
        // user.
        try (PreparedStatement ps = connection.prepareStatement("SELECT USERNAME, PASSWORD FROM SYSTEM_USER_INFO ORDER BY USERNAME");
             ResultSet rs = ps.executeQuery()) {
            // A stored password that cannot be decrypted fails the whole lookup with
            // EncryptDecryptException rather than giving null.
            return rs.next() ? new SystemUserInfoBean(rs.getString(1), EncryptDecrypt.decrypt(rs.getString(2))) : null;
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
