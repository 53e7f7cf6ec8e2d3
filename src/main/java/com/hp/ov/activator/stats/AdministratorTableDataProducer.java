package com.hp.ov.activator.stats;

import com.hp.ov.activator.mwfm.servlet.administratorFilterBean;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;

/**
 * This class is responsible for preparation of SQL request for administrator table view and
 * data preparation.
 * AdministratorTableDataProducer.java
 */

public class AdministratorTableDataProducer {
	
	/**
	 * Entries are read by index in getPreparedData, so position N must match table column constant
	 * N in Constants, from STD_WORKER_THREADS = 0 to MAX_LOGED_IN_USERS = 16; the names match the
	 * aliases used in buildQuery.
	 */
	private static final String[] sqlColumns = {
		"std_worker_threads",
		"avg_worker_threads", 
		"min_worker_threads", 
		"max_worker_threads", 
		"std_activation_threads", 
		"avg_activation_threads", 
		"min_activation_threads", 
		"max_activation_threads", 
		"std_run_wf", 
		"avg_run_wf", 
		"min_run_wf", 
		"max_run_wf", 
		"activations",
		"std_users", 
		"avg_users", 
		"min_users", 
		"max_users"		
	};
	
	/**
	 * Static, so setFormaters on any instance changes the number format for every caller of
	 * getPreparedData.
	 */
	private static NumberFormat nf = NumberFormat.getInstance();
	
	private administratorFilterBean afb = null;
	

	public void setFilterBean(administratorFilterBean afb) {
		this.afb = afb;
	}

	/**
	 * Only the number format is kept; the date format argument is ignored and buildQuery uses its
	 * own date format.
	 */
	public void setFormaters(SimpleDateFormat sf, NumberFormat nf) {
		AdministratorTableDataProducer.nf = nf;
	}

	/**
	 * Gets map with key-value pairs where each entry stores header and it's value.
	 * 
	 * @return headers and their values
	 */
	public static HashMap<Integer, String> getTableHeaders() {
		// Keys 0 to 16 follow the table column constants in Constants, so header N labels the
		// column read from sqlColumns[N].
		HashMap<Integer, String> headers = new HashMap<Integer, String>();
		headers.put(new Integer(0), Constants.admTbHeader0);
		headers.put(new Integer(1), Constants.admTbHeader1);
		headers.put(new Integer(2), Constants.admTbHeader2);
		headers.put(new Integer(3), Constants.admTbHeader3);
		headers.put(new Integer(4), Constants.admTbHeader4);
		headers.put(new Integer(5), Constants.admTbHeader5);
		headers.put(new Integer(6), Constants.admTbHeader6);
		headers.put(new Integer(7), Constants.admTbHeader7);
		headers.put(new Integer(8), Constants.admTbHeader8);
		headers.put(new Integer(9), Constants.admTbHeader9);
		headers.put(new Integer(10), Constants.admTbHeader10);
		headers.put(new Integer(11), Constants.admTbHeader11);
		headers.put(new Integer(12), Constants.admTbHeader12);
		headers.put(new Integer(13), Constants.admTbHeader13);
		headers.put(new Integer(14), Constants.admTbHeader14);
		headers.put(new Integer(15), Constants.admTbHeader15);
		headers.put(new Integer(16), Constants.admTbHeader16);
		return headers;
	}

	/**
	 * Executes SQL request for administrator table views.
	 * 
	 * @param conn sql statement to execute
	 * @return result set after execution of sql
	 * @throws Exception
	 */
	public ResultSet produceResultSet(Statement conn) throws Exception {
		// Uses the filter bean last set through setFilterBean; the query fails with an exception
		// if none was set.
		ResultSet sqlRes = conn.executeQuery(buildQuery(afb));
		return sqlRes;
	}

	/**
	 * Gets data prepared for view including decimal format.
	 * 
	 * @param rs result set
	 * @param columnName column to interact with
	 * @return formated data
	 * @throws Exception
	 */
	public static String getPreparedData(ResultSet rs, String columnName) throws Exception {
		// The column name is a numeric index into sqlColumns, e.g. "12" reads the activations
		// column; a non-number throws NumberFormatException and a value outside 0 to 16 throws
		// ArrayIndexOutOfBoundsException.
		int colNumber = Integer.parseInt(columnName);
		// getFloat gives 0 for a SQL NULL, so an empty aggregate is shown as 0.
		return nf.format(rs.getFloat(sqlColumns[colNumber]));
	}
	 
	/**
	 * Gets unit for given value
	 * 
	 * @param colNumber column number
	 * @return unit specify by colNumber
	 * @throws Exception
	 */
	public String getPreparedUnit(String colNumber) throws Exception {
		// The parse only rejects a non-numeric column number; every column shares the same blank
		// unit.
		Integer.parseInt(colNumber);
		return "&nbsp;";
	}
	
	/**
	 * Buil SQL request.
	 * 
	 * @param afb administratorFilterBean
	 * @return sql request
	 */
	protected static String buildQuery(administratorFilterBean afb) {
		StringBuffer sbQuery = new StringBuffer();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A set, so a header selected twice still adds its column only once.
		HashSet<String> headers = new HashSet<String>();
		for (int i = 0; i < afb.getSelectedTableHeader().length; i++) {
			headers.add(afb.getSelectedTableHeader()[i]);
		}

		// The constant 0 leads the select list so each optional column can start with a comma, and
		// the query stays valid when no header is selected.
		sbQuery.append("SELECT 0");
		if (headers.contains(Integer.toString(Constants.STD_WORKER_THREADS))) {
			sbQuery.append(", round(STDDEV(a.num_worker_threads),1) AS std_worker_threads ");
		}
		if (headers.contains(Integer.toString(Constants.AVG_WORKER_THREADS))) {
			sbQuery.append(", round(AVG(a.num_worker_threads),1) AS avg_worker_threads ");
		}
		if (headers.contains(Integer.toString(Constants.MIN_WORKER_THREADS))) {
			sbQuery.append(", round(MIN(a.num_worker_threads),1) AS min_worker_threads ");
		}
		if (headers.contains(Integer.toString(Constants.MAX_WORKER_THREADS))) {
			sbQuery.append(", round(MAX(a.num_worker_threads),1) AS max_worker_threads ");
		}
		if (headers.contains(Integer.toString(Constants.STD_ACTIVATION_THREADS))) {
			sbQuery.append(", round(STDDEV(a.num_activation_threads),1) AS std_activation_threads ");
		}
		if (headers.contains(Integer.toString(Constants.AVG_ACTIVATION_THREADS))) {
			sbQuery.append(", round(AVG(a.num_activation_threads),1) AS avg_activation_threads ");
		}
		if (headers.contains(Integer.toString(Constants.MIN_ACTIVATION_THREADS))) {
			sbQuery.append(", round(MIN(a.num_activation_threads),1) AS min_activation_threads ");
		}
		if (headers.contains(Integer.toString(Constants.MAX_ACTIVATION_THREADS))) {
			sbQuery.append(", round(MAX(a.num_activation_threads),1) AS max_activation_threads ");
		}
		if (headers.contains(Integer.toString(Constants.STD_RUNNING_WF))) {
			sbQuery.append(", round(STDDEV(a.num_run_wf),1) AS std_run_wf ");
		}
		if (headers.contains(Integer.toString(Constants.AVG_RUNNING_WF))) {
			sbQuery.append(", round(AVG(a.num_run_wf),1) AS avg_run_wf ");
		}
		if (headers.contains(Integer.toString(Constants.MIN_RUNNING_WF))) {
			sbQuery.append(", round(MIN(a.num_run_wf),1) AS min_run_wf ");
		}
		if (headers.contains(Integer.toString(Constants.MAX_RUNNING_WF))) {
			sbQuery.append(", round(MAX(a.num_run_wf),1) AS max_run_wf ");
		}
		if (headers.contains(Integer.toString(Constants.ACTIVATIONS_TB))) {
			// b holds a single count row, so MAX over it just returns that count across the joined
			// rows.
			sbQuery.append(", round(MAX(b.actv),1) AS activations  ");
		}
		if (headers.contains(Integer.toString(Constants.STD_LOGED_IN_USERS))) {
			// num_users carries no alias and is resolved from whichever joined source has it.
			sbQuery.append(", round(STDDEV(num_users),1) AS std_users ");
		}
		if (headers.contains(Integer.toString(Constants.AVG_LOGED_IN_USERS))) {
			sbQuery.append(", round(AVG(num_users),1) AS avg_users ");
		}
		if (headers.contains(Integer.toString(Constants.MIN_LOGED_IN_USERS))) {
			sbQuery.append(", round(MIN(num_users),1) AS min_users ");
		}
		if (headers.contains(Integer.toString(Constants.MAX_LOGED_IN_USERS))) {
			sbQuery.append(", round(MAX(num_users),1) AS max_users ");
		}
		
		// The subquery counts workflow_stats rows in the same date range, with an optional host
		// filter; server_stats rows are not filtered by host.
		sbQuery.append("FROM server_stats a , (select count(STAT_ID) as actv from workflow_stats where ");
		sbQuery.append("date_time>=to_date('" + sf.format(afb.getParsedBeginDate()) + "', 'YYYY-MM-DD HH24:MI:SS') AND ");
		sbQuery.append("date_time<=to_date('" + sf.format(afb.getParsedEndDate()) + "', 'YYYY-MM-DD HH24:MI:SS')");

		if (!afb.getHostName().equals("")) {
			// quotes are doubled so the host name stays inside the SQL literal
			sbQuery.append(" AND hostname='" + afb.getHostName().replace("'", "''") + "'");
		}

		// The outer range repeats the subquery bounds so both sides cover the same inclusive
		// period.
		sbQuery.append(") b WHERE a.date_time>=to_date('" + sf.format(afb.getParsedBeginDate()) + "', 'YYYY-MM-DD HH24:MI:SS') ");
		sbQuery.append("AND a.date_time<=to_date('" + sf.format(afb.getParsedEndDate()) + "' , 'YYYY-MM-DD HH24:MI:SS') ");
		
		return sbQuery.toString();
	}
}
