/*
 * Builds a JFreeChart time-series chart with one Y axis per dataset from a parameter map. The map
 * supplies the title, the range subtitle, the X label, a Vector of TimeSeriesCollections under
 * "data", and a parallel Vector of Y label patterns under "yLabel". It also supplies the tooltip
 * date format and the "NumberAxisHashcodes" selector. The factory receives the first dataset and
 * its default axis. Each later dataset i gets its own axis, dataset slot, axis mapping and
 * renderer at index i. For every axis, number or time tick units are chosen, and their unit suffix
 * is formatted into that axis's label pattern.
 */
package com.hp.ov.activator.stats;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Vector;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.Spacer;

public class MultipleAxisChart {
	/**
	 * Precondition: "data" is non-empty, "yLabel" has at least as many entries, and
	 * "NumberAxisHashcodes" is present, otherwise a cast or lookup throws.
	 */
	public static JFreeChart createChart(HashMap<String,Object> params) {
		String title = (String)params.get("title"); //title of chart
		String subtitle = (String)params.get("range"); //subtitle of chart
		String xTitle = (String)params.get("xLabel"); //x axis label
		Vector<Object> datasets = (Vector<Object>)params.get("data"); // vector of time series collections
		Vector<String> yTitles = (Vector<String>)params.get("yLabel"); // vector of y axes titles
		NumberFormat nf = NumberFormat.getInstance(); //number format
		SimpleDateFormat sf = (SimpleDateFormat)params.get("dateFormatForTooltips"); // simple date formatter
		// "all" gives every axis number tick units. Any other value is compared with each Y label
		// pattern: the axis whose pattern equals it gets number units and the rest get time units.
		// For example, "Count {0}" with labels ["Duration {0}", "Count {0}"] gives axis 0 time
		// units and axis 1 number units.
		boolean useOwnFormater = ((String)params.get("NumberAxisHashcodes")).equals("all");
		String hashcodes = "";
		if (!useOwnFormater) try{
			hashcodes = (String)params.get("NumberAxisHashcodes");
		}catch (Exception e){}
		
		// create chart with the first dataset, the other datasets are added below
		JFreeChart chart = ChartFactory.createTimeSeriesChart(title,xTitle,yTitles.get(0),(XYDataset)datasets.get(0),true,true,false);
		//Add subtitle
		TextTitle subT = new TextTitle(subtitle);
		chart.addSubtitle(subT);
		// access plot
		XYPlot plot = chart.getXYPlot();
		// A single tooltip generator is shared by the first renderer and every renderer created in
		// the loop.
		TipsGenerator tt = new TipsGenerator(sf,nf);
		//set orientation, axis offset and renderer
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setAxisOffset(new Spacer(Spacer.ABSOLUTE, 5.0, 5.0, 5.0, 5.0));
		// The cast requires the factory-created renderer to be a StandardXYItemRenderer.
		StandardXYItemRenderer renderer = ((StandardXYItemRenderer)plot.getRenderer());
		renderer.setToolTipGenerator(tt);
		renderer.setPlotShapes(true);
		renderer.setShapesFilled(true);
		// set first Y axis
		String yTitle = "";
		TickUnits mtu = null;
		if (!useOwnFormater){
			TimeSeriesCollection dataset = (TimeSeriesCollection)datasets.get(0);
			if (!hashcodes.equals(yTitles.get(0))) {
				StatTimeTickUnits stu = new StatTimeTickUnits(dataset);
				mtu = stu;
				String unitName = stu.getDatasetTimeUnit();
				yTitle = MessageFormat.format(yTitles.get(0),unitName);
			}else{
				StatNumberTickUnits snu = new StatNumberTickUnits(dataset);
				mtu = snu;
				String unitName = snu.getDatasetTimeUnit();
				yTitle = MessageFormat.format(yTitles.get(0),unitName);					
			}
		}else{
			TimeSeriesCollection dataset = (TimeSeriesCollection)datasets.get(0);
			StatNumberTickUnits snu = new StatNumberTickUnits(dataset);
			mtu = snu;
			String unitName = snu.getDatasetTimeUnit();
			// MessageFormat puts the unit suffix into {0}. For example, "Count {0}" over values
			// 20000 to 50000 becomes "Count (in 10000s)".
			yTitle = MessageFormat.format(yTitles.get(0),unitName);				
		}
		NumberAxis rangeAxis0 = (NumberAxis) plot.getRangeAxis();
		rangeAxis0.setLabel(yTitle);
		// Not forcing zero into the range lets a narrow band of large values fill the axis height.
		rangeAxis0.setAutoRangeIncludesZero(false);
		rangeAxis0.setStandardTickUnits(mtu);
		// other Y axes
		for (int i = 1; i < datasets.size(); i++) {
			yTitle = "";
			mtu = null;
			if (!useOwnFormater){
				TimeSeriesCollection dataset = (TimeSeriesCollection)datasets.get(i);
				if (!hashcodes.equals(yTitles.get(i))) {
					StatTimeTickUnits stu = new StatTimeTickUnits(dataset);
					mtu = stu;
					String unitName = stu.getDatasetTimeUnit();
					yTitle = MessageFormat.format(yTitles.get(i),unitName);
				}else{
					StatNumberTickUnits snu = new StatNumberTickUnits(dataset);
					mtu = snu;
					String unitName = snu.getDatasetTimeUnit();
					yTitle = MessageFormat.format(yTitles.get(i),unitName);					
				}
			}else{
				TimeSeriesCollection dataset = (TimeSeriesCollection)datasets.get(i);
				StatNumberTickUnits snu = new StatNumberTickUnits(dataset);
				mtu = snu;
				String unitName = snu.getDatasetTimeUnit();
				yTitle = MessageFormat.format(yTitles.get(i),unitName);					
			}
			NumberAxis axis = new NumberAxis(yTitle);
			axis.setAutoRangeIncludesZero(false);
			axis.setStandardTickUnits(mtu);
			// The same index i is used for the axis, the dataset, the mapping and the renderer.
			// mapDatasetToRangeAxis(i,i) ties dataset i to its own axis.
			plot.setRangeAxis(i,axis);
			// Every extra axis goes on the left, stacked beside axis 0.
			plot.setRangeAxisLocation(i,AxisLocation.BOTTOM_OR_LEFT);
			plot.setDataset(i,(TimeSeriesCollection)datasets.get(i));
			plot.mapDatasetToRangeAxis(i,i);
			// Each extra dataset gets its own renderer, set up like the first with filled shapes
			// and the shared tooltips.
			StandardXYItemRenderer renderer1 = new StandardXYItemRenderer();
			renderer1.setPlotShapes(true);
			renderer1.setShapesFilled(true);
			renderer1.setToolTipGenerator(tt);
			plot.setRenderer(i,renderer1);
		}
		return chart;
	}
}
