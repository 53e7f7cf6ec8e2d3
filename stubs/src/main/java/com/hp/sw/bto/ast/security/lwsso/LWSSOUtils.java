package com.hp.sw.bto.ast.security.lwsso;

import com.hp.sw.bto.ast.security.context.SecurityContext;
import com.hp.sw.bto.ast.security.context.SecurityContextFactoryUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the single sign-on library (not public). Off unless the system property
 * lwsso.enabled is "true". The security context travels in the cookie LWSSO_STANDIN, whose value
 * is the user name in URL-safe Base64; an empty value is a context without user data. It proves
 * nothing about the user: it only lets the console's single sign-on path run.
 */
public class LWSSOUtils {

    public static final String COOKIE = "LWSSO_STANDIN";

    public static boolean isEnabled() {
        return Boolean.getBoolean("lwsso.enabled");
    }

    /** The context the request carries, or null without the cookie or when its value is not URL-safe Base64. */
    public static SecurityContext getSecurityContext(HttpServletRequest request) {
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (COOKIE.equals(cookie.getName())) {
                    String user;
                    try {
                        user = new String(Base64.getUrlDecoder().decode(cookie.getValue()), StandardCharsets.UTF_8);
                    } catch (IllegalArgumentException e) {
                        return null;
                    }
                    return SecurityContextFactoryUtils.getSecurityContextFactory().createSecurityContext(user);
                }
            }
        }
        return null;
    }

    /** Gives the browser the context, so that its next requests carry it. */
    public static void enableSSO(HttpServletRequest request, HttpServletResponse response, SecurityContext context) {
        String user = context.getSecurityContextData() == null ? "" : context.getSecurityContextData().getUserName();
        Cookie cookie = new Cookie(COOKIE, Base64.getUrlEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
        cookie.setPath("/");
        response.addCookie(cookie);
    }
}
