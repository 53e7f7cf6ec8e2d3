/*
 * Builds operator statistics chart data from the workflow_stats table on a background thread and
 * stores it in the user session. run borrows a connection from the session's "dataSource"
 * attribute and hands it to realRun, which reads the filter bean found by setBeanName and creates
 * one TimeSeries per selected workflow and checked metric via getAndSetTimeSeries. It then splits
 * the date range into chunks and queries each chunk with buildQuery, walking the period-sorted
 * rows in step with a time counter so each period gets the aggregated values or, for activations,
 * a zero. setBeanName must succeed before run, since realRun does nothing while the bean field is
 * null. Static helpers also find the earliest or latest recorded date, count the periods in a
 * range, delete rows and export rows as comma-separated text.
 */
package com.hp.ov.activator.stats;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.operatorFilterBean;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.sql.DataSource;

import org.jfree.data.general.SeriesException;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/** This class stores and maintains operator statistics data.
 *  It runs as separate thread.  Producer tracks time of execution itself
 *  and stops when the request time is exceeded or when it is asked to stop.
 */
public class OperatorDataProducer extends DatasetProducer
{
    /**
     * Filter bean looked up by setBeanName; realRun takes every choice (workflows, metrics, dates,
     * time unit, axis mode) from it and returns without work while it is null.
     */
    private operatorFilterBean ofb = null;

    public OperatorDataProducer(String beanName)
    {
        super(beanName);
    }

    /**
     * Resolves the filter bean stored in the session under beanName. The inherited session must
     * already be set; if it is not, or no attribute exists under that name, an Exception with a
     * localized message is thrown.
     */
    @Override
    public void setBeanName(String beanName) throws Exception
    {
        if (session == null)
        {
            throw new Exception(MsgHandler.getString("496", "Can't access session"));
        }
        ofb = (operatorFilterBean) session.getAttribute(beanName);
        if (ofb == null)
        {
            throw new Exception(MsgHandler.getString("497", "Can't find filter been"));
        }

        // Assigned only after a successful lookup, so on failure beanName keeps its old value
        // while ofb has already been replaced by the lookup result.
        this.beanName = beanName;
    }

    /**
     * Requests connection from dataSource and calls realRun.
     * Closes connection after realRun finishes.
     */
    @Override
    public void run()
    {
        Connection cn = null;
        try
        {
            // The session must hold a DataSource under "dataSource"; a missing attribute or a
            // failed getConnection lands in the catch below and nothing is stored.
            cn = ((DataSource) (session.getAttribute("dataSource"))).getConnection();
            realRun(cn);
        }
        catch (Exception e)
        {
            // Failures here are only logged to standard error; the thread ends without writing a
            // result to the session.
            System.err.println("OperatorDataProducer.run error: " + e.getMessage());
        }
        finally
        {
            // Closed in finally so the connection is released even when realRun returns early on a
            // timeout or stop request; errors from close are ignored.
            if (cn != null)
            {
                try
                {
                    cn.close();
                }
                catch (Exception e)
                {
                    ;
                }
            }
        }
    }

    /**
     * Function aggregates data for Operator statistic and store datasets to session.
     * User can specify what information to see: activations, average processing times, etc.
     * For each of types user can choose workflows and time frame also.
     * Algorithm:
     * The time frame is split into steps, and for each step an SQL query is built which gets
     * the aggregated data sorted by date and time.
     * Then time intervals are iterated starting from the beginning of the step and the result set
     * is iterated along with them.
     * If there is no data in result set for current time interval 0 value will be added for this
     * time interval. If some interval has some data result set will be iterated until results for that time interval
     * found. results will be added to previously created data set.
     * @param cn - connection for getting data from database
     */

    private void realRun(Connection cn)
    {
        // A null connection or bean only prints a localized message to standard output and leaves
        // the session untouched.
        if (cn == null)
        {
            System.out.println(MsgHandler.getString("500", "OperatorDataProducer: Connection not initialized."));
            return;
        }
        if (ofb == null)
        {
            System.out.println(MsgHandler.getString("501", "OperatorDataProducer: bean not initialized."));
            return;
        }
        // When the chart is not requested, no dataset is built and no result attribute is written.
        if( ! ofb.isDisplayChartChecked() ) return; // do not build data set

        // Total number of periods in the range, used as the progress total; e.g. if the aligned
        // begin and end are 10 days apart with the day unit, 864000000 / 86400000 = 10.
        setTotalSQLRequest(getTotalSteps(ofb));
        //now prepare time series for producing data...
        HashMap<String, Object> data = new HashMap<String, Object>();
        // Fills data with title, range, axis labels and collections for rendering, and returns the
        // series under "workflow:METRIC" keys so rows can be added below; data reaches the session
        // only after all chunks finish.
        HashMap<String, TimeSeries> dataSets = getAndSetTimeSeries(data, ofb);

        // dateSteps holds chunk boundaries: the raw begin date, optional intermediate boundaries
        // sqlToRun periods apart, and the end date plus one millisecond; each consecutive pair
        // becomes one query.
        Vector<Date> dateSteps = new Vector<Date>();
        dateSteps.add(ofb.getParsedBeginDate());
        // Chunking happens only when the range spans more than twice sqlToRun periods; otherwise
        // one query covers it. E.g. with sqlToRun 100 and 250 periods, bigSteps is 2, plus 1 for
        // the remainder 50, giving 3 chunks and two intermediate boundaries at 100 and 200 periods
        // after the aligned begin date.
        if (totalSQLRequest > sqlToRun * 2)
        {
            int bigSteps = (int) (totalSQLRequest / sqlToRun);
            if ((totalSQLRequest % sqlToRun) != 0) bigSteps++;
            // Intermediate boundaries are counted from the begin date aligned by prepareBeginDate,
            // while the first boundary stays the unaligned begin date.
            Date tmp = Utils.prepareBeginDate(ofb.getParsedBeginDate(), ofb.getTimeUnit());
            for (int i = 0; i < bigSteps - 1; i++)
            {
                // Each boundary lies sqlToRun periods after the previous one.
                tmp = Utils.nextDate(tmp, ofb.getTimeUnit(), sqlToRun);
                dateSteps.add(tmp);
            }
        }
        dateSteps.add(new Date(ofb.getParsedEndDate().getTime() + 1));

        try
        {
            Statement st = null;

            int stepCounter;
            Date timeCounter;
            Date endTimeCounter;
            Date curRSDate;
            ResultSet rs;
            // Start time of the current chunk, used to report the approximate duration of one
            // query after each chunk.
            Date timeForStep = new Date();

            st = cn.createStatement();
            // One query per chunk; neighbouring chunks share their boundary date, and buildQuery
            // uses >= and <= on both ends.
            for (stepCounter = 0; stepCounter < dateSteps.size() - 1; stepCounter++)
            {
                rs = st.executeQuery (buildQuery(dateSteps.get(stepCounter), dateSteps.get(stepCounter + 1), ofb));
                // timeCounter walks period by period from the aligned chunk start; endTimeCounter
                // is exclusive in the loop below.
                timeCounter = Utils.prepareBeginDate(dateSteps.get(stepCounter), ofb.getTimeUnit());
                endTimeCounter = Utils.prepareEndDate(dateSteps.get(stepCounter + 1), ofb.getTimeUnit());
                curRSDate = null;
                // curRSDate is the aligned timestamp of the row under the cursor, or null when the
                // chunk returned no rows.
                if( rs.next() )
                {
                    curRSDate = Utils.prepareDate(rs.getTimestamp("time_stamp"), ofb.getTimeUnit());
                }

                // Merge loop: rows arrive in ascending period order, so for each period the cursor
                // is on a row of that period, on a later one, or past the end.
                while( timeCounter.compareTo(endTimeCounter) < 0 )
                {
                    // The cursor advances only when no row date is known or the row lies before
                    // timeCounter; short-circuit evaluation keeps rs.next() from running
                    // otherwise, so a row of a later period waits for its period.
                    if( (curRSDate == null || curRSDate.compareTo(timeCounter) < 0) && rs.next() )
                    {
                        curRSDate = Utils.prepareDate(rs.getTimestamp("time_stamp"), ofb.getTimeUnit());
                    }

                    // The try covers only the additions for one period, so a duplicate period
                    // affects just that period and the loop goes on.
                    try
                    {
                        // A matching period consumes all rows of that period and returns the
                        // aligned date that ended the scan; any other period gets zero
                        // activations.
                        if( curRSDate != null && timeCounter.compareTo(curRSDate) == 0 )
                        {
                            curRSDate = resultSetToTimeSeries(rs, dataSets, timeCounter, ofb);
                        }
                        else
                        {
                            zerosToTimeSeries(dataSets, timeCounter, ofb);
                        }
                    }
                    catch(SeriesException e)
                    {
                        // TimeSeries.add raises SeriesException when a period already exists in a
                        // series; clearing the row date makes the next period advance the cursor.
                        curRSDate = null; // second or more records contains time_stamp duplicate
                    }

                    timeCounter = Utils.nextDate(timeCounter, ofb.getTimeUnit());

                    // Checked after every period, so a timeout or stop request ends the thread
                    // within one period; returning here skips the session write, so this run
                    // stores no result.
                    if( isRequestTimeExceeded() )
                    {
                        rs.close();
                        st.close();
                        return;
                    }
                    if (stopProducer)
                    {
                        rs.close();
                        st.close();
                        return;
                    }
                }
                Thread.sleep(30);
                // Progress is counted in periods: after chunk k (from 0) it is (k+1)*sqlToRun,
                // e.g. 300 after the third chunk of a 250-period range.
                setCurrentSQLRequest((stepCounter + 1) * sqlToRun);
                // timeForStep is reset after each chunk, so the reported time is the duration of
                // the latest chunk, including the 30 ms pause.
                setAproxTimeForOneSQLRequst(new Date().getTime() - timeForStep.getTime());
                timeForStep = new Date();
                rs.close();
            } // for each step


            // Published under getResultBeanName() only after every chunk finished; the series
            // inside data were filled in place.
            session.setAttribute(this.getResultBeanName(), data);
            st.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds the current row's values to its workflow's series for the period of timeCounter and
     * returns the workflow name, so the caller can tell which selected workflows had data. Only
     * checked metrics are read, matching the columns buildQuery selected, and a series missing
     * from dataSets is skipped. Activation counts are added even when zero, while average times
     * are added only when positive, so periods without time data stay absent from those series
     * instead of being plotted as 0.
     */
    protected static String collectDataToTimeSeries(ResultSet rs, HashMap<String, TimeSeries> dataSets,
                                                  Date timeCounter, operatorFilterBean ofb) throws Exception
    {
        TimeSeries dataChart;
        long value;
        String workflowName = rs.getString("workflow_name");
        // One period object is shared by all metrics of the row.
        RegularTimePeriod period = Utils.getTimePeriod(timeCounter, ofb.getTimeUnit());

        if( ofb.isWorkflowActivationsChecked() )
        {
            dataChart = dataSets.get(workflowName + ":WF_ACTIVATION");
            if( dataChart != null )
            {
                value = rs.getLong("activations");
                // TimeSeries.add throws SeriesException when the period is already in the series;
                // realRun catches it.
                dataChart.add(period, value);
            }
        }
        if( ofb.isProcessingTimeChecked() )
        {
            dataChart = dataSets.get(workflowName + ":PROCESSING_TIME");
            if( dataChart != null )
            {
                value = rs.getLong("processing_time");
                // getLong returns 0 for SQL NULL, so a NULL average is skipped as well.
                if( value > 0 )
                {
                    dataChart.add(period, value);
                }
            }
        }
        if( ofb.isWaitTimeChecked() )
        {
            dataChart = dataSets.get(workflowName + ":WAIT_TIME");
            if( dataChart != null )
            {
                value = rs.getLong("wait_time");
                if( value > 0 )
                {
                    dataChart.add(period, value);
                }
            }
        }
        if( ofb.isPersistenceTimeChecked() )
        {
            dataChart = dataSets.get(workflowName + ":PERSISTENCE_TIME");
            if( dataChart != null )
            {
                value = rs.getLong("persistence_time");
                if( value > 0 )
                {
                    dataChart.add(period, value);
                }
            }
        }
        if( ofb.isActivationTimeChecked() )
        {
            dataChart = dataSets.get(workflowName + ":ACTIVATION_TIME");
            if( dataChart != null )
            {
                value = rs.getLong("activation_time");
                if( value > 0 )
                {
                    dataChart.add(period, value);
                }
            }
        }
        if( ofb.isDurationTimeChecked() )
        {
            dataChart = dataSets.get(workflowName + ":DURATION_TIME");
            if( dataChart != null )
            {
                value = rs.getLong("duration_time");
                if( value > 0 )
                {
                    dataChart.add(period, value);
                }
            }
        }
        if( ofb.isIdleTimeChecked() )
        {
            dataChart = dataSets.get(workflowName + ":IDLE_TIME");
            if( dataChart != null )
            {
                value = rs.getLong("idle_time");
                if( value > 0 )
                {
                    dataChart.add(period, value);
                }
            }
        }
        return workflowName;
    }

    /**
     * Consumes every row whose aligned timestamp equals timeCounter, starting at the row under the
     * cursor, and returns the aligned date of the first row of a later period. When rows run out
     * it returns the last row date read, or the current time if no further row existed. Selected
     * workflows with no row in this period then get zero activations; e.g. with A, B and C
     * selected and rows for A and C only, unique is {A, C}, its size 2 differs from 3, so B gets a
     * zero.
     */
    protected static Date resultSetToTimeSeries(ResultSet rs, HashMap<String, TimeSeries> dataSets,
                                                  Date timeCounter, operatorFilterBean ofb) throws Exception
    {
        Date curRSDate = new Date();
        HashSet<String> unique = new HashSet<String>();
        unique.add(collectDataToTimeSeries(rs, dataSets, timeCounter, ofb));
        while( rs.next() )
        {
            curRSDate = Utils.prepareDate(rs.getTimestamp("time_stamp"), ofb.getTimeUnit());
            // The later row stays under the cursor and its date is returned, so realRun uses it in
            // the matching period without calling next() again.
            if( curRSDate.compareTo(timeCounter) != 0 ) break;
            unique.add(collectDataToTimeSeries(rs, dataSets, timeCounter, ofb));
        }
        // selected workflows that gave no data for the current time interval
        // get zero values for this time interval
        if( unique.size() != ofb.getSelectedWorkflows().length )
        {
            // Runs only when fewer distinct workflows than selected ones were seen; repeated names
            // collapse in the set, so a workflow with several rows counts once.
            for(int i = 0; i < ofb.getSelectedWorkflows().length; i++)
            {
                String workflowName = ofb.getSelectedWorkflows()[i];
                if( ! unique.contains(workflowName) )
                {
                    // Only the activation series receives the zero.
                    zeroToTimeSerie(workflowName, dataSets, timeCounter, ofb);
                }

            }
        }
        return curRSDate;
    }

    /**
     * Fills a period no row covers: every selected workflow's activation series gets 0 when
     * activations are checked, and the other metric checks add nothing, so time series keep a gap
     * at that period.
     */
    protected static void zerosToTimeSeries(HashMap<String, TimeSeries> dataSets,
                                            Date timeCounter, operatorFilterBean ofb) throws Exception
    {
        TimeSeries dataChart;
        for(int i = 0; i < ofb.getSelectedWorkflows().length; i++)
        {
            String workflowName = ofb.getSelectedWorkflows()[i];
            RegularTimePeriod period = Utils.getTimePeriod(timeCounter, ofb.getTimeUnit());

            if( ofb.isWorkflowActivationsChecked() )
            {
                dataChart = dataSets.get(workflowName + ":WF_ACTIVATION");
                if( dataChart != null )
                {
                    // A period already in the series raises SeriesException, which reaches
                    // realRun's handler.
                    dataChart.add(period, 0);
                }
            }
            if( ofb.isProcessingTimeChecked() )
            {
            }
            if( ofb.isWaitTimeChecked() )
            {
            }
            if( ofb.isPersistenceTimeChecked() )
            {
            }
            if( ofb.isActivationTimeChecked() )
            {
            }
            if( ofb.isDurationTimeChecked() )
            {
            }
            if( ofb.isIdleTimeChecked() )
            {
            }
        }
    }

    /**
     * Sets 0 value for specified workflow's activations series at specified time,
     * if activations are selected in operatorFilterBean
     * @param workflowName - name of the workflow we want to set 0 values for
     * @param dataSets - HashMap of all currently used TimeSeries defined when getAndSetTimeSeries(..) called
     * @param timeCounter - time when 0 value should be set
     * @param ofb - bean with current filter values
     * @throws Exception - from getTimePeriod method
     */
    protected static void zeroToTimeSerie(String workflowName, HashMap<String, TimeSeries> dataSets,
                                            Date timeCounter, operatorFilterBean ofb) throws Exception
    {
        TimeSeries dataChart;

        RegularTimePeriod period = Utils.getTimePeriod(timeCounter, ofb.getTimeUnit());

        // Same rule as zerosToTimeSeries for one workflow; a duplicate period raises
        // SeriesException to the caller.
        if( ofb.isWorkflowActivationsChecked() )
        {
            dataChart = dataSets.get(workflowName + ":WF_ACTIVATION");
            if( dataChart != null )
            {
                dataChart.add(period, 0);
            }
        }
        if( ofb.isProcessingTimeChecked() )
        {
        }
        if( ofb.isWaitTimeChecked() )
        {
        }
        if( ofb.isPersistenceTimeChecked() )
        {
        }
        if( ofb.isActivationTimeChecked() )
        {
        }
        if( ofb.isDurationTimeChecked() )
        {
        }
        if( ofb.isIdleTimeChecked() )
        {
        }
    }

    /**
     * Creates TimeSeriesCollection`s as needed and places it to Vector "data" for future page rendering
     * @param data - this HashMap will be held in session with it's content
     * @param ofb - bean with information what to display
     * @return HashMap - hashMap with all currently used TimeSeries
     */
    protected static HashMap<String, TimeSeries> getAndSetTimeSeries(HashMap<String, Object> data,
                                                                     operatorFilterBean ofb)
    {
        // Maps "workflow:METRIC" keys to series; collectDataToTimeSeries and the zero helpers look
        // up the same suffixes, so the keys here must match theirs.
        HashMap<String, TimeSeries> dataSets = new HashMap<String, TimeSeries>();
        String seriesName;
        String seriesLabel;

        TimeSeries dataChart = null;
        Vector<TimeSeriesCollection> dataVector = new Vector<TimeSeriesCollection>();
        Vector<String> yLabels = new Vector<String>();
        // One collection per metric is used in multi-axis mode; otherwise all time metrics share
        // oneYAxis and only activations keep their own collection.
        TimeSeriesCollection wfNumDataSet = new TimeSeriesCollection();
        TimeSeriesCollection procTimeDataSet = new TimeSeriesCollection();
        TimeSeriesCollection waitTimeDataSet = new TimeSeriesCollection();
        TimeSeriesCollection persTimeDataSet = new TimeSeriesCollection();
        TimeSeriesCollection actTimeDataSet = new TimeSeriesCollection();
        TimeSeriesCollection durTimeDataSet = new TimeSeriesCollection();
        TimeSeriesCollection idleTimeDataSet = new TimeSeriesCollection();

        TimeSeriesCollection oneYAxis = new TimeSeriesCollection();

        // Series are created per workflow in metric order, so each collection lists them grouped
        // by workflow; labels use Constants texts while keys use fixed suffixes.
        for(int i=0; i < ofb.getSelectedWorkflows().length; i++)
        {
            // create time serie for each workflow and times
            if( ofb.isWorkflowActivationsChecked() )
            {
                seriesName = ofb.getSelectedWorkflows()[i] + ":WF_ACTIVATION";
                seriesLabel = ofb.getSelectedWorkflows()[i] + ":" + Constants.WF_ACTIVATION;
                // The series takes the class of the period built for the begin date; additions in
                // this file build periods with the same time unit, so their classes agree.
                dataChart = new TimeSeries(seriesLabel, Utils.getTimePeriod(ofb.getParsedBeginDate(), ofb.getTimeUnit()).getClass());
                // Activation series go to their own collection in both axis modes.
                wfNumDataSet.addSeries(dataChart);
                dataSets.put(seriesName, dataChart);
            }
            if( ofb.isProcessingTimeChecked() )
            {
                seriesName = ofb.getSelectedWorkflows()[i] + ":PROCESSING_TIME";
                seriesLabel = ofb.getSelectedWorkflows()[i] + ":" + Constants.PROCESSING_TIME;
                dataChart = new TimeSeries(seriesLabel, Utils.getTimePeriod(ofb.getParsedBeginDate(), ofb.getTimeUnit()).getClass());
                dataSets.put(seriesName, dataChart);
                if( ofb.isMultiAxisChecked() )
                {
                    procTimeDataSet.addSeries(dataChart);
                }
                else
                {
                    oneYAxis.addSeries(dataChart);
                }

            }
            if( ofb.isWaitTimeChecked() )
            {
                seriesName = ofb.getSelectedWorkflows()[i] + ":WAIT_TIME";
                seriesLabel = ofb.getSelectedWorkflows()[i] + ":" + Constants.WAIT_TIME;
                dataChart = new TimeSeries(seriesLabel, Utils.getTimePeriod(ofb.getParsedBeginDate(), ofb.getTimeUnit()).getClass());
                dataSets.put(seriesName, dataChart);
                if( ofb.isMultiAxisChecked() )
                {
                    waitTimeDataSet.addSeries(dataChart);
                }
                else
                {
                    oneYAxis.addSeries(dataChart);
                }
            }
            if( ofb.isPersistenceTimeChecked() )
            {
                seriesName = ofb.getSelectedWorkflows()[i] + ":PERSISTENCE_TIME";
                seriesLabel = ofb.getSelectedWorkflows()[i] + ":" + Constants.PERSISTENCE_TIME;
                dataChart = new TimeSeries(seriesLabel, Utils.getTimePeriod(ofb.getParsedBeginDate(), ofb.getTimeUnit()).getClass());
                dataSets.put(seriesName, dataChart);
                if( ofb.isMultiAxisChecked() )
                {
                    persTimeDataSet.addSeries(dataChart);
                }
                else
                {
                    oneYAxis.addSeries(dataChart);
                }
            }
            if( ofb.isActivationTimeChecked() )
            {
                seriesName = ofb.getSelectedWorkflows()[i] + ":ACTIVATION_TIME";
                seriesLabel = ofb.getSelectedWorkflows()[i] + ":" + Constants.ACTIVATION_TIME;
                dataChart = new TimeSeries(seriesLabel, Utils.getTimePeriod(ofb.getParsedBeginDate(), ofb.getTimeUnit()).getClass());
                dataSets.put(seriesName, dataChart);
                if( ofb.isMultiAxisChecked() )
                {
                    actTimeDataSet.addSeries(dataChart);
                }
                else
                {
                    oneYAxis.addSeries(dataChart);
                }
            }
            if( ofb.isDurationTimeChecked() )
            {
                seriesName = ofb.getSelectedWorkflows()[i] + ":DURATION_TIME";
                seriesLabel = ofb.getSelectedWorkflows()[i] + ":" + Constants.DURATION_TIME;
                dataChart = new TimeSeries(seriesLabel, Utils.getTimePeriod(ofb.getParsedBeginDate(), ofb.getTimeUnit()).getClass());
                dataSets.put(seriesName, dataChart);
                if( ofb.isMultiAxisChecked() )
                {
                    durTimeDataSet.addSeries(dataChart);
                }
                else
                {
                    oneYAxis.addSeries(dataChart);
                }
            }
            if( ofb.isIdleTimeChecked() )
            {
                seriesName = ofb.getSelectedWorkflows()[i] + ":IDLE_TIME";
                seriesLabel = ofb.getSelectedWorkflows()[i] + ":" + Constants.IDLE_TIME;
                dataChart = new TimeSeries(seriesLabel, Utils.getTimePeriod(ofb.getParsedBeginDate(), ofb.getTimeUnit()).getClass());
                dataSets.put(seriesName, dataChart);
                if( ofb.isMultiAxisChecked() )
                {
                    idleTimeDataSet.addSeries(dataChart);
                }
                else
                {
                    oneYAxis.addSeries(dataChart);
                }
            }
        }

        // dataVector and yLabels are filled in parallel, so label i belongs to collection i; e.g.
        // activations and wait time in multi-axis mode give [wfNumDataSet, waitTimeDataSet] with
        // the two matching labels.
        if(ofb.isMultiAxisChecked())
        {
            if( ofb.isWorkflowActivationsChecked() )
            {
                dataVector.add(wfNumDataSet);
                yLabels.add(Constants.WF_ACTIVATION_Y_LABEL);
            }

            if( ofb.isProcessingTimeChecked() )
            {
                dataVector.add(procTimeDataSet);
                yLabels.add(Constants.PROCESSING_TIME_Y_LABEL);
            }

            if( ofb.isWaitTimeChecked() )
            {
                dataVector.add(waitTimeDataSet);
                yLabels.add(Constants.WAIT_TIME_Y_LABEL);
            }

            if( ofb.isPersistenceTimeChecked() )
            {
                dataVector.add(persTimeDataSet);
                yLabels.add(Constants.PERSISTENCE_TIME_Y_LABEL);
            }

            if( ofb.isActivationTimeChecked() )
            {
                dataVector.add(actTimeDataSet);
                yLabels.add(Constants.ACTIVATION_TIME_Y_LABEL);
            }

            if( ofb.isDurationTimeChecked() )
            {
                dataVector.add(durTimeDataSet);
                yLabels.add(Constants.DURATION_TIME_Y_LABEL);
            }

            if( ofb.isIdleTimeChecked() )
            {
                dataVector.add(idleTimeDataSet);
                yLabels.add(Constants.IDLE_TIME_Y_LABEL);
            }
        }
        else
        {
            if( ofb.isWorkflowActivationsChecked() )
            {
                dataVector.add(wfNumDataSet);
                yLabels.add(Constants.WF_ACTIVATION_Y_LABEL);
            }

            // The shared collection is added once if any time metric is checked; e.g. wait and
            // idle time without multi-axis give one collection holding both series.
            if( ofb.isProcessingTimeChecked()
                    || ofb.isWaitTimeChecked()
                    || ofb.isPersistenceTimeChecked()
                    || ofb.isActivationTimeChecked()
                    || ofb.isIdleTimeChecked()
                    || ofb.isDurationTimeChecked() )
            {
                dataVector.add(oneYAxis);
                yLabels.add(Constants.ONE_Y_AXIS);
            }
        }

        data.put("title", Constants.OPERATOR_CHART_TITLE);
        // Both ends use the default locale's date-time format.
        data.put("range", DateFormat.getDateTimeInstance().format(ofb.getParsedBeginDate()) + " - " + DateFormat.getDateTimeInstance().format(ofb.getParsedEndDate()));
        data.put("data", dataVector);

        data.put("yLabel", yLabels);
        data.put("xLabel", Constants.X_LABEL);
        data.put("NumberAxisHashcodes", Constants.WF_ACTIVATION_Y_LABEL);
        return dataSets;
    }

    /**
     * Builds sql string for aggregating data between two dates.
     * dates should be as Date object. It uses a samples as "
     * date_time>=to_date('" + beginDate + "', 'YYYY-MM-DD HH24:MI:SS')".
     * @param date1 begin time aggregation of data
     * @param date2 end time aggregation of data
     * @return sql string
     */
    protected static String buildQuery(Date date1, Date date2, operatorFilterBean ofb)
    {
        StringBuffer sb = new StringBuffer();
        // Dates are formatted to whole seconds, matching the to_date mask below, so milliseconds
        // are dropped.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String timeUnit = Utils.getOracleTimeUnit(ofb.getTimeUnit());

        // Rows are grouped per workflow and per to_char of date_time with the Oracle format for
        // the time unit, so each row is one workflow in one period; time_stamp is the latest
        // date_time in the group, which realRun aligns back to the period.
        sb.append("SELECT MAX(workflow_name) as workflow_name, ");
        sb.append("max(date_time) as time_stamp ");

        // Aggregate columns are added under the same checks collectDataToTimeSeries uses to read
        // them, so no unselected column is read.
        if( ofb.isWorkflowActivationsChecked() )
        {
            sb.append(", ").append("COUNT(*) AS activations ");
        }
        if( ofb.isProcessingTimeChecked() )
        {
            sb.append(", ").append("AVG(processing_time) AS processing_time ");
        }
        if( ofb.isWaitTimeChecked() )
        {
            sb.append(", ").append("AVG(wait_time) AS wait_time ");
        }
        if( ofb.isPersistenceTimeChecked() )
        {
            sb.append(", ").append("AVG(persistence_time) AS persistence_time ");
        }
        if( ofb.isActivationTimeChecked() )
        {
            sb.append(", ").append("AVG(activation_time) AS activation_time ");
        }
        if( ofb.isDurationTimeChecked() )
        {
            sb.append(", ").append("AVG(duration_time) AS duration_time ");
        }
        if( ofb.isIdleTimeChecked() )
        {
            sb.append(", ").append("AVG(idle_time) AS idle_time ");
        }
        sb.append("FROM workflow_stats ");
        // Both bounds are inclusive.
        sb.append("WHERE date_time>=to_date('").append(sf.format(date1)).append("', 'YYYY-MM-DD HH24:MI:SS') ");
        sb.append("AND date_time<=to_date('").append(sf.format(date2)).append("' , 'YYYY-MM-DD HH24:MI:SS') ");
        sb.append("AND workflow_name IN (");
        // Names are quoted and passed through escapeSql; e.g. A and O'B give IN ('A','O''B').
        for(int i = 0; i < ofb.getSelectedWorkflows().length; i++)
        {
            if( i != 0 )
                sb.append(",");
            sb.append("'").append(escapeSql(ofb.getSelectedWorkflows()[i])).append("'");
        }
        sb.append(") ");

        // An empty host name means all hosts; hostName must not be null.
        if( ! ofb.getHostName().equals("") )
        {
            sb.append("AND hostname='" + escapeSql(ofb.getHostName()) + "' ");
        }
        sb.append("GROUP BY to_char(date_time,'").append(timeUnit).append("'), workflow_stats.workflow_name");
        // realRun's merge expects rows in ascending period order, which this ordering provides.
        sb.append(" ORDER BY to_char(date_time,'").append(timeUnit).append("') ASC");
        return sb.toString();
    }

    /**
     * get min or max date_time from workflow_stats, where workflows matches given pattern
     * if nothing was found for minimum the epoch is returned for maximum current
     * date is returned.
     * This function does not matches checkboxes state in operatorFilterBean
     * @param connection - connection to DBMS
     * @param hostName - name of the host (if any)
     * @param isMin - set true for getting minimum date or false if maximum is needed
     * @param workflowNames - names of workflows to match
     * @return Date - extremum date according to statement above
     */
    public static Date getExtremumDate(Connection connection,
                                       String hostName,
                                       boolean isMin,
                                       String[] workflowNames)
    {
        // res starts as the current time and keeps it only if the query throws; a NULL aggregate
        // yields null from getTimestamp and the fallback below applies.
        Date res = new Date();
        try
        {
            StringBuffer sb = new StringBuffer();
            // E.g. isMin true and names A, B give SELECT MIN (date_time) AS date_time FROM
            // workflow_stats WHERE workflow_name IN ('A','B').
            sb.append("SELECT ").append(isMin ? "MIN" : "MAX").append(" (date_time) AS date_time FROM workflow_stats WHERE workflow_name IN (");
            for(int i = 0; i < workflowNames.length; i++)
            {
                if( i != 0 ) sb.append(",");
                sb.append("'").append(escapeSql(workflowNames[i])).append("'");
            }
            sb.append(")");

            if( ! hostName.equals("")) // if host name was given - need stats only about specifyed host
            {
                sb.append(" AND hostname='" + escapeSql(hostName) + "'");
            }

            Statement st = connection.createStatement();
            ResultSet rs = st.executeQuery(sb.toString());
            if( rs.next() )
            {
                res = rs.getTimestamp("date_time");
            }
            rs.close();
            st.close();

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        // A NULL result gives the epoch as minimum and the current time as maximum, so callers
        // always get a non-null Date.
        if( res == null )
        {
            if( isMin )
            {
                res = new Date(0);
            }
            else
            {
                res = new Date();
            }
        }

        return res;
    }

    public static int getTotalSteps(operatorFilterBean ofb)
    {
        // Counts periods by dividing the distance between the aligned begin and end by a fixed
        // length per unit; months count as 30 days and years as 365, and integer division
        // truncates, e.g. 61 days with the month unit give 5270400000 / 2592000000 = 2.
        long dateStart = Utils.prepareBeginDate(ofb.getParsedBeginDate(), ofb.getTimeUnit()).getTime();
        long dateFinish = Utils.prepareEndDate(ofb.getParsedEndDate(), ofb.getTimeUnit()).getTime();
        long subtract = 0;
        switch( ofb.getTimeUnit() )
        {
            case 1: subtract = 365L * 24 * 60 * 60 * 1000; // 365 days
                break;
            case 2: subtract = 30L * 24 * 60 * 60 * 1000; // 30 days
                break;
            case 5: subtract = 24 * 60 * 60 * 1000; // one day
                break;
            case 11: subtract = 60 * 60 * 1000; // one hour
                break;
            case 12: subtract = 60 * 1000; // one minute
                break;
            default:
                break;
        }
        return new Long((dateFinish - dateStart) / subtract).intValue();
    }

    /**
     * Deletes stats for selected host or all hosts from specified date range
     * @param st       Statment to work with DB
     * @param beginDate
     * @param endDate
     * @param hostName
     * @return number of the deleted records
     * @throws SQLException
     */
    public static int cleanUp(Statement st, Date beginDate, Date endDate, String hostName) throws SQLException
    {
        // Dates are formatted to minutes, so seconds are dropped and BETWEEN includes both
        // boundary minutes.
        SimpleDateFormat sf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        String b_date = "";
        // A null beginDate means from 01.01.1980 00:00; endDate must not be null.
        if( beginDate == null )
        {
            b_date = "01.01.1980 00:00";
        }
        else
        {
            b_date = sf.format(beginDate);
        }
        String sql = "delete from workflow_stats " +
                "where date_time between to_date ('" + b_date + "', 'dd.mm.yyyy HH24:MI') " +
                "AND to_date ('" + sf.format(endDate) +"', 'dd.mm.yyyy HH24:MI')";
        if( ! hostName.equals("") )
        {
            sql = sql + " and hostname='" + escapeSql(hostName) + "'";
        }

        // Returns the update count; the caller owns st and closes it.
        return st.executeUpdate(sql);
    }

    /**
     * Exports workflow stats from specified date range to the specified OutputStream
     * @param st        Statment to work with DB
     * @param hostName
     * @param beginDate
     * @param endDate
     * @param out       Output stream
     * @throws SQLException
     * @throws UnsupportedEncodingException
     */
    public static void export(Statement st, String hostName, Date beginDate, Date endDate, OutputStream out) throws SQLException, UnsupportedEncodingException
    {
        // Writes a header line and then one line per row; each value is URL-encoded as UTF-8, so
        // commas, quotes and spaces (which become +) cannot break the comma-separated layout, and
        // hostname, date_time and end_time are also wrapped in double quotes.
        SimpleDateFormat sf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        // The writer is flushed but not closed, so out stays open for the caller.
        PrintWriter pw = new PrintWriter(out);
        String b_date = "";
        if( beginDate == null )
        {
            b_date = "01.01.1980 00:00";
        }
        else
        {
            b_date = sf.format(beginDate);
        }

        // Uses the same range and host filter as cleanUp, so it selects the rows that cleanUp with
        // the same arguments would delete.
        String sql = "select * from workflow_stats " +
                "where date_time between to_date ('" + b_date + "', 'dd.mm.yyyy HH24:MI') " +
                "AND to_date ('" + sf.format(endDate) +"', 'dd.mm.yyyy HH24:MI')";
        if( ! hostName.equals("") )
        {
            sql = sql + " and hostname='" + escapeSql(hostName) + "'";
        }
        ResultSet rs = st.executeQuery(sql);
        char delimiter = ',';
        pw.print("hostname" + delimiter);
        pw.print("job_id" + delimiter);
        pw.print("date_time" + delimiter);
        pw.print("workflow_name" + delimiter);
        pw.print("duration_time" + delimiter);
        pw.print("activation_time" + delimiter);
        pw.print("processing_time" + delimiter);
        pw.print("wait_time" + delimiter);
        pw.print("idle_time" + delimiter);
        pw.print("persistence_time" + delimiter);
        pw.print("end_time");
        pw.println();
        while (rs.next())
        {
            // Column order matches the header line above.
            pw.print("\"" + URLEncoder.encode(rs.getString("hostname"), "UTF-8") + "\"" + delimiter);
            pw.print(URLEncoder.encode(rs.getString("job_id"), "UTF-8") + delimiter);
            pw.print("\"" + URLEncoder.encode(rs.getString("date_time"), "UTF-8") + "\"" + delimiter);
            pw.print(URLEncoder.encode(rs.getString("workflow_name"), "UTF-8") + delimiter);
            pw.print(URLEncoder.encode(rs.getString("duration_time"), "UTF-8") + delimiter);
            pw.print(URLEncoder.encode(rs.getString("activation_time"), "UTF-8") + delimiter);
            pw.print(URLEncoder.encode(rs.getString("processing_time"), "UTF-8") + delimiter);
            pw.print(URLEncoder.encode(rs.getString("wait_time"), "UTF-8") + delimiter);
            pw.print(URLEncoder.encode(rs.getString("idle_time"), "UTF-8") + delimiter);
            pw.print(URLEncoder.encode(rs.getString("persistence_time"), "UTF-8") + delimiter);
            pw.print("\"" + URLEncoder.encode(rs.getString("end_time"), "UTF-8") + "\"");
            pw.println();
        }
        pw.flush();
        // st is left open for the caller.
        rs.close();
    }

    // doubles single quotes so the value stays inside an SQL string literal
    private static String escapeSql(String value)
    {
        // null passes through as null; e.g. O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }
}
