package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.mwfm.WFAuthenticator;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.component.WFNotAuthorizedException;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/** Stand-in engine: checks users against the UMM tables and hands out one WFManager a login. */
public class AuthenticatorImpl extends UnicastRemoteObject implements WFAuthenticator {

    private static final long serialVersionUID = 1L;

    private final UserManagementImpl umm;

    AuthenticatorImpl(UserManagementImpl umm) throws RemoteException {
        this.umm = umm;
    }

    @Override
    public WFManager login(String user, String password) throws RemoteException, WFException {
        try {
            umm.authenticate(user, password);
        } catch (WFException e) {
            EngineLog.log(EngineLog.WARNING, "ENGINE", "Authentication", "UserManagement", "Login", null, null, "Failed login of " + user + ": " + e.getMessage());
            throw e;
        }
        EngineLog.log(EngineLog.INFORMATIVE, "ENGINE", "Authentication", "UserManagement", "Login", null, null, "User " + user + " logged in");
        Audits.record("USER_LOGIN", user, null, null, null, null, null, null, null, getClass().getName(), "User " + user + " logged in", null);
        return new ManagerImpl(user, umm);
    }

    @Override
    public WFManager login(String systemUser, String systemPassword, String ssoUser) throws RemoteException, WFException {
        umm.authenticate(systemUser, systemPassword);
        if (!umm.exists(ssoUser)) {
            throw new WFNotAuthorizedException("Unknown single sign-on user " + ssoUser);
        }
        EngineLog.log(EngineLog.INFORMATIVE, "ENGINE", "Authentication", "UserManagement", "Login", null, null, "User " + ssoUser + " logged in by single sign-on");
        Audits.record("USER_LOGIN", ssoUser, null, null, null, null, null, null, null, getClass().getName(), "User " + ssoUser + " logged in", null);
        return new ManagerImpl(ssoUser, umm);
    }
}
