package com.hp.ov.activator.mwfm.auth;

import java.security.acl.Group;

import javax.security.auth.login.LoginException;

import org.jboss.security.SimpleGroup;
import org.jboss.security.SimplePrincipal;
import org.jboss.security.auth.spi.UsernamePasswordLoginModule;

/**
  * This class is an extended of the UsernamePasswordLoginModule class in order to add the corresponding roles.
  */
public class HPSAFixedRoles extends UsernamePasswordLoginModule {   
    /**
     * Returns no stored password, so the base class has nothing of its own to check the supplied
     * credentials against.
     */
    protected String getUsersPassword() throws LoginException {
        return null;
    }
   
    @Override
    protected Group[] getRoleSets() throws LoginException {
        // Every user gets the same single group named "Roles" holding only HPSAUsers; no per-user
        // lookup is done.
        Group group = new SimpleGroup("Roles");
        group.addMember(new SimplePrincipal("HPSAUsers"));
        return new Group[] {group};
    }
}
