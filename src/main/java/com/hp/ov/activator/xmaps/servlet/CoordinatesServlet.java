package com.hp.ov.activator.xmaps.servlet;

import com.hp.ov.activator.xmaps.utils.CoordinatesException;
import com.hp.ov.activator.xmaps.utils.CoordinatesManager;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Where the diagram page saves node positions (POST sessionKey, diagramId, coordinates): into the
 * diagram kept in the session and, when diagramId is given, into the database.
 */
public class CoordinatesServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // This is set before getWriter so the writer uses UTF-8.
        response.setContentType("text/plain;charset=UTF-8");
        try {
            CoordinatesManager.save(request.getParameter("sessionKey"), request.getParameter("diagramId"),
                    request.getParameter("coordinates"), request.getSession());
            response.getWriter().print("OK");
        } catch (CoordinatesException | NumberFormatException e) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            // A message-less exception prints "null".
            response.getWriter().print(e.getMessage());
        }
    }
}
