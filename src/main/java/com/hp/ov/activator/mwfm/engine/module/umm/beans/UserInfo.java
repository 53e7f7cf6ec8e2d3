/*
 * Immutable record of one user's account fields and flags; every field is final and set once in
 * the constructor, and the getters hand them back, booleans included under get names.
 */
package com.hp.ov.activator.mwfm.engine.module.umm.beans;

import java.io.Serializable;

/** A user as the user management module keeps it; the password is stored encrypted (EncryptDecrypt). */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name, password, realname, companyname, description;
    private final boolean systemuser, enable, firstTimeLogin, neverexpire;

    /**
     * Argument order matters: five Strings, then the booleans systemuser, enable, firstTimeLogin
     * and neverexpire, all positional, so swapping two of the same type compiles silently and
     * stores the wrong value.
     */
    public UserInfo(String name, String password, String realname, String companyname, String description,
            boolean systemuser, boolean enable, boolean firstTimeLogin, boolean neverexpire) {
        this.name = name;
        this.password = password;
        this.realname = realname;
        this.companyname = companyname;
        this.description = description;
        this.systemuser = systemuser;
        this.enable = enable;
        this.firstTimeLogin = firstTimeLogin;
        this.neverexpire = neverexpire;
    }

    public String getName() { return name; }
    public String getPassword() { return password; }
    public String getRealname() { return realname; }
    public String getCompanyname() { return companyname; }
    public String getDescription() { return description; }
    public boolean getSystemuser() { return systemuser; }
    public boolean getEnable() { return enable; }
    public boolean getFirstTimeLogin() { return firstTimeLogin; }
    public boolean getNeverexpire() { return neverexpire; }
}
