/*
 * Produces the per-workflow statistics table for the operator filter. buildQuery turns an
 * operatorFilterBean into one SQL SELECT over workflow_stats. It computes, per workflow_name, only
 * the selected aggregates, limited to the date range, the selected workflows and optionally one
 * host. Column indexes 0 to 24 tie together the headers, the sqlColumns array and the selected
 * header strings. Index 24 is the activation count; 0 to 23 are std-dev, average, min and max of
 * six time measures. setFilterBean must run before produceResultSet. setFormaters replaces static
 * formatters that every instance shares.
 */
package com.hp.ov.activator.stats;

import com.hp.ov.activator.mwfm.servlet.operatorFilterBean;

import java.sql.ResultSet;
import java.sql.Statement;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.SimpleTimeZone;

public class OperatorTableDataProducer {

	/**
	 * Name of the grouping column that every window partitions by and the result is ordered by.
	 */
	public static final String WORKFLOWNAME_SQL = "workflow_name";
	/**
	 * An entry's position is its column index and matches the alias buildQuery emits for that
	 * index. Indexes 0 to 23 come in groups of four (std, avg, min, max) per measure, and 24 is
	 * activations.
	 */
	private static final String[] sqlColumns = {
		"std_dev_duration_time",
		"avg_duration_time",
		"min_duration_time",
		"max_duration_time",
		"std_activation_time",
		"avg_activation_time",
		"min_activation_time",
		"max_activation_time",
		"std_processing_time",
		"avg_processing_time",
		"min_processing_time",
		"max_processing_time",
		"std_persistence_time",
		"avg_persistence_time",
		"min_persistence_time",
		"max_persistence_time",
		"std_wait_time",
		"avg_wait_time",
		"min_wait_time",
		"max_wait_time",
		"std_idle_time",
		"avg_idle_time",
		"min_idle_time",
		"max_idle_time",
		"activations"
	};
	/**
	 * Shared by all threads, so buildQuery formats dates only while holding its lock.
	 */
	private final static SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            /**
             * Static and replaceable through setFormaters, so a change affects every instance and
             * every later call.
             */
            private static SimpleDateFormat ftf = new SimpleDateFormat("HH:mm:ss:SSS"); 
	private static NumberFormat nf =  NumberFormat.getInstance();
	private operatorFilterBean ofb = null;

	/**
	 * Although called on an instance, it overwrites the static formatters for the whole class.
	 */
	public void setFormaters(SimpleDateFormat ftf, NumberFormat nf) {
            OperatorTableDataProducer.ftf = ftf;
            OperatorTableDataProducer.nf = nf;
	}
	
	public void setFilterBean(operatorFilterBean ofb) {
		this.ofb = ofb;
	}
	
	/**
	 * Keys 0 to 24 match the positions in sqlColumns and the selection strings that buildQuery
	 * tests.
	 */
	public static HashMap<Integer,String> getTableHeaders() {
		HashMap<Integer,String> headers = new HashMap<Integer,String>();
		headers.put(new Integer(0),Constants.tbHeader0);
		headers.put(new Integer(1),Constants.tbHeader1);
		headers.put(new Integer(2),Constants.tbHeader2);
		headers.put(new Integer(3),Constants.tbHeader3);
		headers.put(new Integer(4),Constants.tbHeader4);
		headers.put(new Integer(5),Constants.tbHeader5);
		headers.put(new Integer(6),Constants.tbHeader6);
		headers.put(new Integer(7),Constants.tbHeader7);
		headers.put(new Integer(8),Constants.tbHeader8);
		headers.put(new Integer(9),Constants.tbHeader9);
		headers.put(new Integer(10),Constants.tbHeader10);
		headers.put(new Integer(11),Constants.tbHeader11);
		headers.put(new Integer(12),Constants.tbHeader12);
		headers.put(new Integer(13),Constants.tbHeader13);
		headers.put(new Integer(14),Constants.tbHeader14);
		headers.put(new Integer(15),Constants.tbHeader15);
		headers.put(new Integer(16),Constants.tbHeader16);
		headers.put(new Integer(17),Constants.tbHeader17);
		headers.put(new Integer(18),Constants.tbHeader18);
		headers.put(new Integer(19),Constants.tbHeader19);
		headers.put(new Integer(20),Constants.tbHeader20);
		headers.put(new Integer(21),Constants.tbHeader21);
		headers.put(new Integer(22),Constants.tbHeader22);
		headers.put(new Integer(23),Constants.tbHeader23);
		headers.put(new Integer(24),Constants.tbHeader24);
		return headers;
	}

	/**
	 * setFilterBean must have been called; with a null bean, buildQuery fails on its first access.
	 */
	public ResultSet produceResultSet(Statement stmt) throws Exception {
		return stmt.executeQuery(buildQuery(ofb));
	}
	
	/**
	 * columnIndex is a decimal string from 0 to 24, and its column must have been selected in the
	 * query. The count is formatted as a number. The other columns are millisecond values shown as
	 * a clock time in GMT, so 3723004 becomes "01:02:03:004" with the default pattern.
	 */
	public String getPreparedData(ResultSet rs,String columnIndex) throws Exception {
		int index = Integer.parseInt(columnIndex);
            	if (index == 24) return nf.format(rs.getLong(sqlColumns[index]));
            	else {
                    SimpleTimeZone stz = new SimpleTimeZone(0, "GMT");
                    long millis = rs.getLong(sqlColumns[index]);
                    SimpleDateFormat f = ftf;
                    // The shared formatter is locked because setTimeZone changes it while other
                    // threads may be formatting.
                    synchronized (f) {
                        f.setTimeZone(stz);
                        return f.format(new Date(millis));
                    }
                }
	}

	/**
	 * The count column has no unit and gets an HTML non-breaking space. Every other index gets the
	 * time pattern itself, such as "HH:mm:ss:SSS", as its unit label.
	 */
	public String getPreparedUnit(String columnIndex) throws Exception {
		int index = Integer.parseInt(columnIndex);
		String result = "&nbsp;";
            	if (index == 24) return result;
                    else return ftf.toPattern();
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String quoteEscape(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * For example, selection {"1","24"}, workflow "wf1" and an empty host give "SELECT DISTINCT
	 * workflow_name , COUNT(*) OVER (PARTITION BY workflow_name) AS activations ,
	 * AVG(duration_time) OVER (...) AS avg_duration_time FROM workflow_stats WHERE ... AND
	 * workflow_name IN ('wf1') ORDER BY workflow_name".
	 */
	protected static String buildQuery(operatorFilterBean ofb) throws Exception {
		StringBuffer sb = new StringBuffer();
		HashSet<String> set = new HashSet<String>();
		// The set drops duplicate selections. The SELECT column order stays fixed whatever order
		// the headers were selected in.
		for (int i=0; i<ofb.getSelectedTableHeader().length; i++) {
			set.add(ofb.getSelectedTableHeader()[i]);
		}
		// Every window is partitioned only by workflow_name, so all rows of one workflow carry
		// identical values and DISTINCT leaves one row per workflow.
		sb.append("SELECT DISTINCT workflow_name ");
		if (set.contains(Integer.toString(24)))
		sb.append(", COUNT(*) OVER (PARTITION BY workflow_name) AS activations ");
		if (set.contains(Integer.toString(0)))
		sb.append(", STDDEV(duration_time) OVER (PARTITION BY workflow_name) AS std_dev_duration_time ");
		if (set.contains(Integer.toString(1)))
		sb.append(", AVG(duration_time) OVER (PARTITION BY workflow_name) AS avg_duration_time ");
		if (set.contains(Integer.toString(2)))
		sb.append(", MIN(duration_time) OVER (PARTITION BY workflow_name) AS min_duration_time ");
		if (set.contains(Integer.toString(3)))
		sb.append(", MAX(duration_time) OVER (PARTITION BY workflow_name) AS max_duration_time ");
		if (set.contains(Integer.toString(4)))
		sb.append(", STDDEV(activation_time) OVER (PARTITION BY workflow_name) AS std_activation_time ");
		if (set.contains(Integer.toString(5)))
		sb.append(", AVG(activation_time) OVER (PARTITION BY workflow_name) AS avg_activation_time ");
		if (set.contains(Integer.toString(6)))
		sb.append(", MIN(activation_time) OVER (PARTITION BY workflow_name) AS min_activation_time ");
		if (set.contains(Integer.toString(7)))
		sb.append(", MAX(activation_time) OVER (PARTITION BY workflow_name) AS max_activation_time ");
		if (set.contains(Integer.toString(8)))
		sb.append(", STDDEV(processing_time) OVER (PARTITION BY workflow_name) AS std_processing_time ");
		if (set.contains(Integer.toString(9)))
		sb.append(", AVG(processing_time) OVER (PARTITION BY workflow_name) AS avg_processing_time ");
		if (set.contains(Integer.toString(10)))
		sb.append(", MIN(processing_time) OVER (PARTITION BY workflow_name) AS min_processing_time ");
		if (set.contains(Integer.toString(11)))
		sb.append(", MAX(processing_time) OVER (PARTITION BY workflow_name) AS max_processing_time ");
		if (set.contains(Integer.toString(12)))
		sb.append(", STDDEV(persistence_time) OVER (PARTITION BY workflow_name) AS std_persistence_time ");
		if (set.contains(Integer.toString(13)))
		sb.append(", AVG(persistence_time) OVER (PARTITION BY workflow_name) AS avg_persistence_time ");
		if (set.contains(Integer.toString(14)))
		sb.append(", MIN(persistence_time) OVER (PARTITION BY workflow_name) AS min_persistence_time ");
		if (set.contains(Integer.toString(15)))
		sb.append(", MAX(persistence_time) OVER (PARTITION BY workflow_name) AS max_persistence_time ");
		if (set.contains(Integer.toString(16)))
		sb.append(", STDDEV(wait_time) OVER (PARTITION BY workflow_name) AS std_wait_time ");
		if (set.contains(Integer.toString(17)))
		sb.append(", AVG(wait_time) OVER (PARTITION BY workflow_name) AS avg_wait_time ");
		if (set.contains(Integer.toString(18)))
		sb.append(", MIN(wait_time) OVER (PARTITION BY workflow_name) AS min_wait_time ");
		if (set.contains(Integer.toString(19)))
		sb.append(", MAX(wait_time) OVER (PARTITION BY workflow_name) AS max_wait_time ");
		if (set.contains(Integer.toString(20)))
		sb.append(", STDDEV(idle_time) OVER (PARTITION BY workflow_name) AS std_idle_time ");
		if (set.contains(Integer.toString(21)))
		sb.append(", AVG(idle_time) OVER (PARTITION BY workflow_name) AS avg_idle_time ");
		if (set.contains(Integer.toString(22)))
		sb.append(", MIN(idle_time) OVER (PARTITION BY workflow_name) AS min_idle_time ");
		if (set.contains(Integer.toString(23)))
		sb.append(", MAX(idle_time) OVER (PARTITION BY workflow_name) AS max_idle_time ");
		sb.append("FROM workflow_stats ");
		synchronized (sf) {
		// Both bounds are inclusive. The Java pattern yyyy-MM-dd HH:mm:ss lines up with the
		// to_date mask 'YYYY-MM-DD HH24:MI:SS'.
		sb.append("WHERE date_time>=to_date('" + sf.format(ofb.getParsedBeginDate()) + "', 'YYYY-MM-DD HH24:MI:SS') ");
		sb.append("AND date_time<=to_date('" + sf.format(ofb.getParsedEndDate()) + "' , 'YYYY-MM-DD HH24:MI:SS') ");
		}
		sb.append("AND workflow_name IN (");
		for (int i=0; i<ofb.getSelectedWorkflows().length; i++) {
			if (i!=0) sb.append(",");
			// Each name is quoted after its single quotes are doubled, so a'b is emitted as
			// 'a''b'.
			sb.append("'").append(quoteEscape(ofb.getSelectedWorkflows()[i])).append("'");
		}
		sb.append(")");
		// An empty host name leaves the query across all hosts.
		if (!ofb.getHostName().equals(""))
		sb.append(" AND hostname='" + quoteEscape(ofb.getHostName()) + "'");
		sb.append(" ORDER BY workflow_name");
		return sb.toString();
	}
}
