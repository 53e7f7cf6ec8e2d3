/*
 * Backs the self-monitoring pages by fetching a cluster node's current and historical system
 * samples through SelfMonitorService and turning them into PrimeFaces chart images. The selected
 * node name and the sample granularity are kept in the HTTP session, and their getters re-read the
 * session on every call. init must run first. It loads the node names, picks a node, loads that
 * node's granularities, picks one, and then search fills the currentState, historicalState and
 * databasePools fields. SystemMonitorManager reads those fields through getCurrentStateElement and
 * getHistoricalStateElement and passes maps of series to getChart, which sizes the Y axis with
 * getRange and writes a PNG file before streaming it.
 */
package com.hp.ov.activator.jsf.selfmonitor;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.SystemDataDescriptor;
import com.hp.ov.activator.mwfm.SystemDataResponseDescriptor;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.component.WFModuleNotDefinedException;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.DatabasePool;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.Granularity;
import com.hp.ov.activator.mwfm.engine.module.selfmonitor.component.RrdData;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseId;
import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;

public abstract class SelfMonitorManager implements Serializable {
	private static final long serialVersionUID = -1470456699905011795L;

	private static final String CLUSTER_NODE_NAME_ATT = "cluster_node_name";
	private static final String GRANULARITY_ATT = "granularity";

	/**
	 * Created in the constructor, so this bean can only be built inside a JSF request whose
	 * session already holds the workflow manager.
	 */
	private SelfMonitorService service;
	/**
	 * Cache for isCliAvailable with three values: -1 means not yet checked, 0 means no heap sample
	 * and 1 means a heap sample is present.
	 */
	private int jBossCliAvailable = -1;
	/**
	 * Null rather than empty when the service returns no names or the call fails.
	 */
	private List<String> clusterNodeNames;
	private long[] granularities;
	/**
	 * Set by fillHistoricalData and fillCurrentData, each of which resets it to null before
	 * fetching so a failed fetch leaves no samples from an earlier call.
	 */
	private SystemDataDescriptor historicalState;
	private SystemDataDescriptor currentState;
	/**
	 * Rebuilt by fillDatabasePools from currentState, so it reflects whatever current data was
	 * last fetched.
	 */
	private DatabasePool databasePools[];

	protected boolean debug = false;

	public SelfMonitorManager() {
		service = new SelfMonitorService();
	}

	/**
	 * The order matters: the fallback node name needs clusterNodeNames, the granularity list needs
	 * the selected node, the default granularity needs that list, and search needs both; writing
	 * the choices back to the session makes the later getters agree with them.
	 */
	public void init() {
		clusterNodeNames = fillClusterNodeNames();
		setSelectedClusterNodeName(fillSelectedClusterNodeName());
		granularities = fillGranularities();
		setGranularity(fillGranularity());
		search();
	}

	private List<String> fillClusterNodeNames() {
		List<String> list = null;
		try {
			list = service.getNodeNames();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// return null if list is empty
		return (list == null || list.isEmpty()) ? null : list;
	}

	/**
	 * Prefers the name stored in the session, then the service's current host name; if that call
	 * throws, it falls back to the first known node, or null when none are known.
	 */
	private String fillSelectedClusterNodeName() {
		Object nodeName = null;

		HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		if (session != null) {
			nodeName = session.getAttribute(CLUSTER_NODE_NAME_ATT);
		}
		try {
			return (nodeName != null) ? nodeName.toString() : service.getCurrentNodeName();
		} catch (RemoteException e) {
			return (clusterNodeNames == null || clusterNodeNames.isEmpty()) ? null : clusterNodeNames.get(0);
		}
	}

	public List<String> getClusterNodeNames() {
		return clusterNodeNames;
	}

	public String getSelectedClusterNodeName() {
		return fillSelectedClusterNodeName();
	}

	public void setSelectedClusterNodeName(String nodeName) {
		HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		if (session != null) {
			session.setAttribute(CLUSTER_NODE_NAME_ATT, nodeName);
		}
	}

	/**
	 * Returns false when no node is selected or when the check throws; errors are only printed.
	 */
	public boolean isSmmConfigured() {
		boolean isConfigured = false;
		String nodeName = getSelectedClusterNodeName();
		if (nodeName != null) {
			try {
				isConfigured = service.isSelfMonitorModuleConfigured(nodeName);
			} catch (RemoteException e) {
				System.out.println(MessageFormat.format(MsgHandler.getString("1594", "Error checking SMM for node: {0}"),
						e.getMessage()));
			} catch (WFException e) {
				System.out.println(MessageFormat.format(MsgHandler.getString("1594", "Error checking SMM for node: {0}"),
						e.getMessage()));
			}
		}
		return isConfigured;
	}

	public boolean isCliAvailable() {
		// decided once, by whether heap memory data is present in the current state
		if (jBossCliAvailable < 0) {
			Object heapMemory = getCurrentStateElement("heap memory (bytes)");
			jBossCliAvailable = (heapMemory == null) ? 0 : 1;
		}
		return (jBossCliAvailable == 1);
	}

	/**
	 * Returns null when no node is selected or the call fails; a missing self-monitoring module is
	 * ignored without output.
	 */
	public long[] fillGranularities() {
		String nodeName = null;
		long[] granularities = null;

		nodeName = getSelectedClusterNodeName();

		try {
			if (nodeName != null) {
				granularities = service.getGranularities(nodeName);
			}
		} catch (WFModuleNotDefinedException e) {
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (WFException e) {
			e.printStackTrace();
		}

		return granularities;
	}

	/**
	 * A missing session value becomes an empty string, whose parse throws NumberFormatException,
	 * so both missing and unparsable values fall back to the first loaded granularity, or 0 when
	 * none are loaded.
	 */
	private long fillGranularity() {
		long g;
		Object value = null;

		HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		if (session != null) {
			value = session.getAttribute(GRANULARITY_ATT);
		}
		try {
			g = Long.parseLong(value == null ? "" : value.toString());
		} catch (NumberFormatException e) {
			g = (granularities == null || granularities.length <= 0) ? 0 : granularities[0];
		}
		return g;
	}

	public long getGranularity() {
		return fillGranularity();
	}

	public void setGranularity(long g) {
		HttpSession session = (HttpSession) FacesContext.getCurrentInstance().getExternalContext().getSession(false);
		if (session != null) {
			session.setAttribute(GRANULARITY_ATT, new Long(g));
		}
	}

	/**
	 * Without a loaded list, offers only the current granularity, so the result always has at
	 * least one entry.
	 */
	public Granularity[] getGranularities() {
		Granularity g[];

		if (granularities == null) {
			g = new Granularity[1];
			g[0] = new Granularity(getGranularity());
		} else {
			g = new Granularity[granularities.length];
			for (int i = 0; i < granularities.length; i++) {
				g[i] = new Granularity(granularities[i]);
			}
		}

		return g;
	}

	/**
	 * Needs a selected node; the service response is narrowed to that node's own data.
	 */
	private SystemDataDescriptor fillHistoricalData() {
		long granularity = getGranularity();

		String hostname = getSelectedClusterNodeName();
		if (debug) {
			System.out.println("Retrieving historical info for host name '" + hostname + "' and granularity '"
					+ granularity + "'");
		}

		historicalState = null;

		try {
			if (hostname != null) {
				SystemDataResponseDescriptor responseSystemDataDescriptor = service.getHistoricalSystemState(hostname,
						granularity);
				historicalState = (responseSystemDataDescriptor == null) ? null : responseSystemDataDescriptor
						.getClusterNodeSystemData(hostname);
			}
		} catch (WFModuleNotDefinedException e) {
			// suppressed. no SMM so no historical data
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (WFException e) {
			e.printStackTrace();
		}

		return historicalState;
	}

	protected Object fillCurrentData() {
		String nodeName = getSelectedClusterNodeName();
		if (debug) {
			System.out.println("Requesting current data for host name '" + nodeName + "'");
		}

		currentState = null;

		try {
			if (nodeName != null) {
				SystemDataResponseDescriptor responseSystemState = service.getCurrentSystemState(nodeName);
				if (responseSystemState != null) {
					currentState = responseSystemState.getClusterNodeSystemData(nodeName);
				}
			}
		} catch (WFModuleNotDefinedException e) {
			// suppressed. no SMM so no current data
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (WFException e) {
			e.printStackTrace();
		}

		return currentState;
	}

	/**
	 * Current data is fetched before fillDatabasePools, which reads currentState.
	 */
	public void search() {
		if (debug) {
			System.out.println("Searching...");
		}
		fillCurrentData();
		fillHistoricalData();
		fillDatabasePools();
		if (debug) {
			System.out.println("Done!");
		}
	}

	/**
	 * Returns null when no historical state is loaded, otherwise the requested series with its
	 * gaps zero-filled.
	 */
	protected RrdData[] getHistoricalStateElement(String element) {
		return (historicalState == null) ? null : fillGaps(historicalState.getHistoricalSystemData(element));
	}

	protected Object getCurrentStateElement(String element) {
		return (currentState == null) ? null : currentState.getSystemData(element);
	}

	/**
	 * Inserts zero-valued samples wherever consecutive samples are further
	 * apart than the granularity.
	 */
	private RrdData[] fillGaps(RrdData[] input) {
		RrdData[] output = null;
		Vector<RrdData> v = new Vector<RrdData>();
		long last = -1;

		if (input != null) {
			// Granularity is treated as minutes, so a granularity of 5 gives 300000 ms between
			// expected samples.
			long freq = getGranularity() * 60000;
			for (RrdData d : input) {
				// The first sample is never compared because last is still -1. Example with freq
				// 300000: samples at 1000000 and 1900000 get fillers at 1300000 and 1600000, and
				// the loop stops because 1900000 is not beyond 1600000 + 300000.
				if (last > 0) {
					while (d.getSampleTime() > (last + freq)) {
						long t = last + freq;
						last = t;
						v.add(new RrdData(d.getHostname(), d.getSeriesName(), t, d.getGranularity(), 0F));
					}
				}
				v.add(d);
				last = d.getSampleTime();
			}

			output = new RrdData[v.size()];
			v.copyInto(output);
		}

		return output;
	}

	/**
	 * Keeps every current sample that is a DatabasePool and skips the others by catching the
	 * failed cast; with no current state the result is an empty array.
	 */
	public void fillDatabasePools() {
		List<DatabasePool> dps = new ArrayList<DatabasePool>();

		getCurrentStateElement(null);
		if (currentState != null) {
			for (String sn : currentState.getSystemDataSampleNames()) {
				try {
					DatabasePool dp = (DatabasePool) currentState.getSystemData(sn);
					if (dp != null) {
						dps.add(dp);
						if (debug) {
							System.out.println(dp.toString());
						}
					}
				} catch (ClassCastException e) {
					// sample is not a database pool
				}
			}
		}

		databasePools = (dps == null) ? null : dps.toArray(new DatabasePool[0]);
	}

	public DatabasePool[] getDatabasePools() {
		return databasePools;
	}

	/**
	 * Utility class for rendering data points as simple shapes.
	 * 
	 */
	public class APXYLineAndShapeRenderer extends XYLineAndShapeRenderer {
		private static final long serialVersionUID = 2184143288448475264L;

		/**
		 * Series shapes are zero-sized rectangles, so the area is normally under 2 pixels; passing
		 * null lets the superclass build its own default hotspot around the point.
		 */
		@Override
		protected void addEntity(EntityCollection entities, Shape area, XYDataset dataset, int series, int item,
				double entityX, double entityY) {
			if (area.getBounds().width < 2 || area.getBounds().height < 2) {
				// If the data points are too small to display anything
				// meaningful, then don't try to display anything.
				super.addEntity(entities, null, dataset, series, item, entityX, entityY);
			} else {
				super.addEntity(entities, area, dataset, series, item, entityX, entityY);
			}
		}

	}

	/**
	 * Picks the Y-axis tick step from the whole-number divisors of max, found by trying every d
	 * from 1 to max; a max of 0 gives 0.
	 */
	private double getRange(double max) {
		ArrayList<Double> factors = new ArrayList<Double>();
		double d = 0;
		int nf = 0;
		boolean prime = false;
		double result = 0;

		if (max == 0) {
			result = 0;
		} else {
			for (d = 1; d <= max; d++) {
				if ((max % d) == 0) {
					factors.add(new Double(d));
					nf++;
				}

			}

			factors.trimToSize();
			prime = (nf == 2);
			if (max < 20) {
				// Below 20 the step is the smallest divisor above 1, or 2 for a prime. For
				// example, max 12 gives 2; max 1 has only one factor and gives 1.
				result = (prime) ? 2 : factors.get(Math.min(1, nf - 1)).doubleValue();
			} else {
				// For a prime of 20 or more, takes the smallest step that leaves fewer than 20
				// ticks: 23 gives 2, because 23/1 is 23 but 23/2 is 11.5.
				if (prime) {
					for (d = 1; d <= max && result == 0; d++) {
						if ((max / d) < 20) {
							result = d;
						}
					}
				} else {
					// Walks up the divisors until max divided by the divisor is no longer above
					// 20: for 100 the divisors are 1, 2, 4, 5, 10 and so on, and the walk stops at
					// 5 because 100/5 is 20.
					int i = 0;
					while (i < (factors.size() - 1) && max / factors.get(i).doubleValue() > 20) {
						i++;
					}

					// the last element should be max
					if (i == factors.size() - 1) {
						// Steps back one divisor so the tick is never max itself, which would give
						// a single tick.
						i--;
					}

					result = factors.get(i).doubleValue();
				}

			}
		}
		return result;
	}

	protected StreamedContent getChart(HashMap<String, RrdData[]> data, String title, String yAxisLabel, double maxY,
			String filename, int width, int height) {
		StreamedContent streamedContent = null;

		TimeSeriesCollection dataset = new TimeSeriesCollection();

		int down = 0;
		double range = getRange(maxY);
		Date firstDate = null;
		Date lastDate = null;

		if (debug) {
			System.out.println("Getting chart: " + title);
		}

		// During render response only an empty placeholder is returned; the chart is built on the
		// separate request in which PrimeFaces streams the image.
		if (FacesContext.getCurrentInstance().getCurrentPhaseId() == PhaseId.RENDER_RESPONSE) {
			streamedContent = new DefaultStreamedContent();
		} else {
			if (data != null) {
				String keys[] = new String[data.size()];
				keys = data.keySet().toArray(keys);
				// Sorting the keys gives the series a stable order, and so stable series indexes,
				// whatever order the HashMap uses.
				Arrays.sort(keys);

				for (String key : keys) {
					if (debug) {
						System.out.println("  Adding series " + key);
					}

					RrdData d[] = data.get(key);
					TimeSeries series = new TimeSeries(key, Second.class);
					if (d != null) {
						for (RrdData e : d) {
							series.add(new Second(new Date(e.getSampleTime())), e.getValue());
							if (debug) {
								System.out.println("    [" + new Date(e.getSampleTime()) + ", " + e.getValue() + "]");
							}
						}

						// firstDate and lastDate come from the last non-empty series in sorted
						// order; if there is none, they stay null in the axis label.
						if (d.length > 0) {
							firstDate = new Date(d[0].getSampleTime());
							lastDate = new Date(d[d.length - 1].getSampleTime());
						}

					} else {
						// A null series still gets one zero point at the current time, so the
						// series is never empty.
						series.add(new Second(new Date()), 0D);
						if (debug) {
							System.out.println("    No values found");
						}
					}

					dataset.addSeries(series);
				}
			}

			JFreeChart chart = ChartFactory.createTimeSeriesChart(title, MessageFormat.format(
					MsgHandler.getString("1597", "Samples from {0} to {1}"), firstDate, lastDate), yAxisLabel, dataset,
					true, true, false);

			XYToolTipGenerator generator = new XYToolTipGenerator() {
				@Override
				public String generateToolTip(XYDataset dataset, int series, int item) {
					String legend = dataset.getSeriesName(series);
					Number x = dataset.getX(series, item);
					Number y = dataset.getY(series, item);

					// x is the sample time in milliseconds.
					return "<div>" + legend + ": " + x.longValue() + ", " + y.longValue() + "</div>";
				}
			};

			XYPlot plot = (XYPlot) chart.getPlot();

			plot.setDomainCrosshairVisible(true);
			plot.setRangeCrosshairVisible(true);

			NumberAxis axis = (NumberAxis) plot.getRangeAxis();
			// Axis bounds and tick size are truncated to whole numbers; for example, maxY 512
			// gives a tick of 32 from getRange.
			axis.setRange(0D, Double.valueOf(maxY).longValue());
			axis.setTickUnit(new NumberTickUnit(Double.valueOf(range).longValue()));

			if (debug) {
				System.out.println(title + ": " + axis.getRange().getUpperBound() + ", "
						+ axis.getTickUnit().getSize());
			}

			APXYLineAndShapeRenderer renderer = new APXYLineAndShapeRenderer();

			for (int i = 0; i < dataset.getSeriesCount(); i++) {
				renderer.setSeriesStroke(i, new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
				// Zero-size shapes hide the point markers; see addEntity above for how their
				// hotspots are handled.
				renderer.setSeriesShape(i, new Rectangle(0, 0));
				renderer.setSeriesToolTipGenerator(i, generator);
			}

			plot.setRenderer(renderer);

			// The PNG is written to this file and then read back for streaming; a relative name
			// resolves against the process working directory.
			File file = new File(filename);
			try {
				// A width of zero or less falls back to 600; on an I/O failure the method returns
				// null.
				ChartUtilities.saveChartAsPNG(file, chart, (width <= 0) ? 600 : width, height);
				streamedContent = new DefaultStreamedContent(new FileInputStream(file), "image/png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return streamedContent;
	}

}
