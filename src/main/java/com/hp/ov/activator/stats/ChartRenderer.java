package com.hp.ov.activator.stats;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.imagemap.StandardToolTipTagFragmentGenerator;

/**
 * 
 * Servlet that renders the chart from the dataset stored in the session and
 * serves the resulting PNG image.
 *
 */
public class ChartRenderer extends HttpServlet {

	private static final long serialVersionUID = 3373713281143708055L;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Process the HTTP Get request
	 *
	 * @param request
	 * @param response
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Expiring the response right away keeps browsers from reusing a chart from an earlier
		// request.
		response.setDateHeader("Expires", System.currentTimeMillis());	//to set response as expired
		
		int width = 400;
		int height = 400;
		boolean prepare = false;
		String dataBean = "";
		String redirect = "";
		
		// A missing bean parameter yields the key "null" plus the extension, so no dataset is
		// found in the session.
		dataBean = request.getParameter("bean") + DatasetProducer.BEAN_EXTENSION;
		
		try {
			// Width, height and prepare keep their defaults of 400, 400 and false when a parameter
			// is missing or not a number.
			width = Integer.parseInt(request.getParameter("width"));
		} catch (Exception e) {}
		try {
			height = Integer.parseInt(request.getParameter("height"));
		} catch (Exception e) {}
		try {
			prepare = Integer.parseInt(request.getParameter("prepare")) == 1;
		} catch (Exception e) {}
		redirect = request.getParameter("redirect");
		if (redirect != null) {
			//verify redirect location
			URI uri;
			try {
				uri = new URI(redirect);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				throw new ServletException("Invalid URI: " +  URLEncoder.encode(redirect, request.getCharacterEncoding()), e);
			}
			//only http and https schemes allowed
			if (uri.getScheme() != null && !"http".equals(uri.getScheme().toLowerCase()) && !"https".equals(uri.getScheme().toLowerCase())) {
				throw new ServletException("Invalid URI: " +  URLEncoder.encode(redirect, request.getCharacterEncoding()));
			}		
		}
		
		HttpSession session = request.getSession();
		PrintWriter pw = new PrintWriter(response.getOutputStream());	//for writing JavaScript to redirect browser

		try {
			// The prepare pass renders the chart and stores its bytes and image map in the
			// session; a later pass without prepare serves those stored bytes as PNG.
			if (prepare) {
				// writing chart & image map to session
				HashMap<String, Object> infos = (HashMap<String, Object>) session.getAttribute(dataBean);
				SimpleDateFormat shortFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
				SimpleDateFormat shortTimeFormat = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT);
				// Tooltip dates combine the locale's short date and short time patterns.
				infos.put("dateFormatForTooltips", new SimpleDateFormat(shortFormat.toPattern() + " " + shortTimeFormat.toPattern())); //add SimpleDateFormat to infos
				
				JFreeChart chart = MultipleAxisChart.createChart( infos );
				ChartRenderingInfo info = new ChartRenderingInfo();
				OutputStreamToVector ost = new OutputStreamToVector();
				ChartUtilities.writeChartAsPNG(ost, chart, width, height, info);
				// get image and image map tags
				session.setAttribute(request.getParameter("bean") + "_image", ost.getCollection());
				String imageMap = ChartUtilities.getImageMap("chart", info, new StandardToolTipTagFragmentGenerator(),	null);
				session.setAttribute(request.getParameter("bean") + "_tooltips", imageMap);
				response.setContentType("application/x-javascript");
				// The redirect is escaped for the script's string literal, so a quote in it cannot
				// end the literal.
				pw.println("location.href='"+ jsEscape(redirect) +"';");
			}
	
			else {
				response.setContentType("image/png");
				Vector<Integer> vPng = (Vector<Integer>) session.getAttribute(request.getParameter("bean") + "_image");
				OutputStream out = response.getOutputStream();
				// With no image stored in the session yet, an empty PNG response is sent.
				if (vPng != null) {
					for (int i = 0; i < vPng.size(); i++) {
						out.write(vPng.get(i).intValue());	//writing byte array to response
					}
				}
			}
		} catch (Exception e) {
			//exsist cases : IllegalArgument Exception, NullP. Exception
			response.setContentType("application/x-javascript");
			// On any failure, including a missing dataset map, the browser is still redirected
			// when a redirect was given.
			if (redirect != null) pw.println("location.href='"+ jsEscape(redirect) +"';");
		}
		pw.flush();
	}

	private static String jsEscape(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Process the HTTP Post request
	 *
	 * @param request
	 * @param response
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doGet(request, response);
	}

	/**
	 * Class derived from OutputStream, basicaly converting output
	 * received from "out" to Vector of Integers.
	 * 
	 */

	public class OutputStreamToVector extends OutputStream {
		
		//storing image to vector
		Vector<Integer> collection = new Vector<Integer>();
		
		/**
		 * Write integer to collection vector
		 * 
		 * @param i byte to store
		 */
		@Override
		public void write(int i) {
			// Each element holds one byte of the PNG, in the order written.
			this.collection.add(new Integer(i));
		}
		
		/**
		 * Gets vector of integers wheres each element represents byte of chart image
		 * 
		 * @return Vector collection
		 */
		public Vector<Integer> getCollection() {
			return this.collection;
		}
	}
}
