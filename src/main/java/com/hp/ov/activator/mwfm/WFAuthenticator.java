package com.hp.ov.activator.mwfm;

import com.hp.ov.activator.mwfm.component.WFException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The engine's entry point, looked up over RMI at the LoginServlet's mwfm_url. A login that the
 * engine refuses throws a WFNotAuthorizedException.
 */
public interface WFAuthenticator extends Remote {

    /**
     * Plain login with the user's own password; the three-argument form uses system credentials
     * plus the single sign-on user name.
     */
    WFManager login(String user, String password) throws RemoteException, WFException;

    /** Logs a single sign-on user in on behalf of the system user. */
    WFManager login(String systemUser, String systemPassword, String ssoUser) throws RemoteException, WFException;
}
