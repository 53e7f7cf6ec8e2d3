package com.hp.sw.bto.ast.security.lwsso;

import com.hp.sw.bto.ast.security.lwsso.conf.LWSSOConfigurationManager;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the single sign-on library (not public): when the library is enabled, a request to
 * one of its logout URLs (lwsso.logoutURLs) ends the security context, i.e. expires the cookie
 * LWSSO_STANDIN, so that the browser's next requests carry none.
 */
public class LWSSOLogoutFilter implements Filter {

    public void init(FilterConfig config) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (LWSSOUtils.isEnabled() && request instanceof HttpServletRequest && LWSSOConfigurationManager.getInstance()
                .getConfiguration().getLogoutURLs().contains(((HttpServletRequest) request).getRequestURI())) {
            Cookie cookie = new Cookie(LWSSOUtils.COOKIE, "");
            cookie.setPath("/");
            cookie.setMaxAge(0);
            ((HttpServletResponse) response).addCookie(cookie);
        }
        chain.doFilter(request, response);
    }

    public void destroy() {
    }
}
