/*
 * Streams a statistics export as a spreadsheet download for the filter that an earlier page left
 * in the session. A GET reads the formType parameter and the "statExpFilter" session attribute,
 * then opens a JDBC statement from the session's DataSource. It passes the statement, host name,
 * parsed begin and end dates and the response stream to the administrator or operator data
 * producer. Any failure becomes a 500 while the response is still uncommitted.
 */
package com.hp.ov.activator.stats;

import com.hp.ov.activator.mwfm.servlet.administratorFilterBean;
import com.hp.ov.activator.mwfm.servlet.operatorFilterBean;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

public class Exporter extends HttpServlet {
	private static final long serialVersionUID = 8915033937911500989L;

	public Exporter() {
		super();
	}

	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	
	@Override
	protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		// getSession() creates a session when none exists, so a fresh session has no dataSource
		// and the lookup below fails inside the try, ending in a 500.
		HttpSession session = request.getSession();
		ServletOutputStream out = response.getOutputStream();
		// A missing formType throws on equals inside the try. A value other than "admin" or
		// "operator" writes an empty body.
		String formType = request.getParameter("formType");
		Object filter = session.getAttribute("statExpFilter");
		Connection connection = null;
		Statement statement = null;
		try {
            DataSource dataSource = (DataSource)session.getAttribute("dataSource");
			connection = dataSource.getConnection();
			statement = connection.createStatement();
            response.setContentType("application/excel");
            if (formType.equals("admin")) {
            	// The cast requires the session filter to be the bean for this form type; a
            	// mismatch throws ClassCastException and becomes a 500.
            	administratorFilterBean admin = (administratorFilterBean)filter;
            	AdministratorDataProducer.export(statement,admin.getHostName(),admin.getParsedBeginDate(),admin.getParsedEndDate(),out);
            }
            if (formType.equals("operator")) {
            	operatorFilterBean operator = (operatorFilterBean)filter;
            	OperatorDataProducer.export(statement,operator.getHostName(),operator.getParsedBeginDate(),operator.getParsedEndDate(),out);
            }
            // Statement and connection are closed in the finally block on every path.
		} catch (Exception ex) {
			response.setContentType("text/html");
			ex.printStackTrace();
			// Once a producer has flushed bytes, the status can no longer change, so the error is
			// only sent on an uncommitted response.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception closeEx) {
				closeEx.printStackTrace();
			}
			// The close steps are in separate try blocks, so a failure closing the statement still
			// lets the connection close.
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception closeEx) {
				closeEx.printStackTrace();
			}
		}
	}

}
