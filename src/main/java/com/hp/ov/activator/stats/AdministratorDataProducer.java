/*
 * Builds chart data from server and workflow statistics, and offers static maintenance queries on
 * the server_stats table. run borrows a JDBC connection from the session's "dataSource" attribute.
 * realRun then splits the filter bean's date range into chunks, runs one buildQuery statement per
 * chunk, and walks each chunk one time unit at a time. As it walks, it merges result rows into the
 * TimeSeries objects that getAndSetTimeSeries created and also placed inside the chart attribute
 * map. setBeanName must succeed before run, and the attribute map reaches the session only when
 * every chunk finishes.
 */
package com.hp.ov.activator.stats;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.servlet.administratorFilterBean;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.sql.DataSource;

import org.jfree.data.general.SeriesException;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class AdministratorDataProducer extends DatasetProducer
{
   /**
    * Filter settings read by realRun and every static helper it calls; assigned only by
    * setBeanName from a session attribute.
    */
   private administratorFilterBean filterBean = null;

   public AdministratorDataProducer(String aBeanName)
   {
      super(aBeanName);
   }

   /**
    * Looks the filter bean up in the session under the given name. filterBean is assigned before
    * its null check, so a failed lookup clears any earlier bean. beanName is left at its old
    * value, because it is only updated once both checks pass.
    */
   public void setBeanName(String aBeanName)
      throws Exception
   {
      if (session == null)
         throw new Exception(MsgHandler.getString("496", "Can't access session"));
      filterBean = (administratorFilterBean) session.getAttribute(aBeanName);
      if (filterBean == null)
         throw new Exception(MsgHandler.getString("497", "Can't find filter been"));
      beanName = aBeanName;
   }

   /**
    * Any exception from getting the connection or producing data is only printed to stderr and
    * never rethrown. The finally block returns the connection whether realRun finished, stopped
    * early or failed.
    */
   public void run()
   {
      Connection con = null;
      try
      {
         // A missing or non-DataSource "dataSource" attribute ends up in the catch below as a
         // NullPointerException or ClassCastException.
         con = ((DataSource)session.getAttribute("dataSource")).getConnection();
         realRun(con);
      }
      catch (Exception e)
      {
         System.err.println("AdministratorDataProducer.run error: " + e.getMessage());
      }
      finally
      {
         if (con != null)
         {
            try
            {
               con.close();
            }
            catch (Exception e) { }
         }
      }
   }

   /**
    * Each guard returns quietly, so a missing bean or an unchecked "display chart" box leaves the
    * session untouched.
    */
   private void realRun(Connection con)
   {
      if (con == null)
      {
         System.out.println(MsgHandler.getString("498", "AdministratorDataProducer: Connection not initialized."));
         return;
      }
      
      if(filterBean == null)
      {
         System.out.println(MsgHandler.getString("499", "AdministratorDataProducer: bean not initialized."));
         return;
      }

      if(!filterBean.isDisplayChartChecked())
         return;

      // The total number of time-unit steps drives both the chunking below and the progress
      // reporting.
      setTotalSQLRequest(getTotalSteps(filterBean));

      // Boundary dates of the query chunks; chunk i covers entries i to i+1, so n boundaries give
      // n-1 queries.
      Vector parsedDatesForSQL = new Vector();
      parsedDatesForSQL.add(filterBean.getParsedBeginDate());

      // The range is split only above twice the chunk size. With sqlToRun 100 and 250 steps,
      // maxTries is 250/100 = 2 plus 1 for the remainder, giving 3. Two intermediate dates are
      // added, 100 and 200 units past the normalized begin, so three queries run. With 200 steps,
      // a single query covers the whole range.
      if(totalSQLRequest > sqlToRun * 2)
      {
         int maxTries = totalSQLRequest/sqlToRun;
         if(totalSQLRequest % sqlToRun != 0)
            maxTries ++;

         Date nextDate = Utils.prepareBeginDate(filterBean.getParsedBeginDate(), filterBean.getTimeUnit());
         for(int i = 0; i < maxTries-1; i++)
         {
            nextDate = Utils.nextDate(nextDate, filterBean.getTimeUnit(), sqlToRun);
            parsedDatesForSQL.add(nextDate);
         }
      }

      // The final boundary is one millisecond past the filter's end. It serves both as the last
      // query's upper bound and, through Utils.prepareEndDate, as the last walk's stop date.
      parsedDatesForSQL.add(new Date(filterBean.getParsedEndDate().getTime()+1));

      HashMap attributes = new HashMap();
      // The returned map holds the same TimeSeries objects that are stored in attributes, so
      // filling them below fills the chart data.
      HashMap seriesCollection = getAndSetTimeSeries(attributes, filterBean);

      try
      {
         Date t0 = new Date();
         Statement stat = con.createStatement();
         ResultSet rs;
         
         Date curRSDate;
         Date currentDate, endTime;
         // Per chunk, the walk merges two ordered sequences: every period from the normalized
         // chunk start to the normalized chunk end, and the result rows. This relies on the query
         // returning buckets in ascending order.
         for(int i = 0; i < parsedDatesForSQL.size()-1; i++)
         {
           rs = stat.executeQuery(buildQuery((Date)parsedDatesForSQL.get(i),
                 (Date)parsedDatesForSQL.get(i+1), filterBean, false));
           currentDate = Utils.prepareBeginDate(((Date)parsedDatesForSQL.get(i)),
                 filterBean.getTimeUnit());
           endTime = Utils.prepareEndDate(((Date)parsedDatesForSQL.get(i+1)),
                 filterBean.getTimeUnit());
           curRSDate = null;

           while (currentDate.compareTo(endTime) < 0)
           {
              // A new row is fetched only when none is held or the held row's period lies before
              // currentDate. A row for a later period is kept until the walk reaches it.
              if(curRSDate == null || curRSDate.compareTo(currentDate) < 0)
              {
                 if(rs.next())
                 {
                    // The row's time_stamp is the latest raw date in its bucket; normalizing it to
                    // the time unit lets it compare equal to currentDate.
                    curRSDate = Utils.prepareDate(rs.getTimestamp("time_stamp"), filterBean.getTimeUnit());
                 }
              }
              try
              {
                 // if result set is not empty and time stamp is the same
                 if (curRSDate != null && currentDate.compareTo(curRSDate) == 0)
                 {
                    resultSetToTimeSeries(rs, seriesCollection, currentDate, filterBean);
                 }
                 else
                 {
                    // if result set is empty or time stamp is different
                    zerosToTimeSeries(seriesCollection, currentDate, filterBean);
                 }
              }
              catch(SeriesException e)
              {
                 // After a TimeSeries rejects an add, the held row is dropped, so the next period
                 // fetches a fresh row.
                 if(e != null)
                    curRSDate = null;
              }
              currentDate = Utils.nextDate(currentDate, filterBean.getTimeUnit());
              // Both early exits discard the series and attributes and close the statement before
              // returning. The session attribute is then never written, so no partial chart is
              // published; the connection itself is closed by run.
              if(isRequestTimeExceeded())
              {
                 seriesCollection = null;
                 attributes = null;
                 rs.close();
                 stat.close();
                 return;
              }
              if(stopProducer)
              {
                 seriesCollection = null;
                 attributes = null;
                 rs.close();
                 stat.close();
                 return;
              }
           }//while (currentDate.compareTo(endTime) < 0)
           rs.close();
           Thread.sleep(30);
           // Progress counts whole chunks of sqlToRun steps, so in the 250-step example the last
           // chunk reports 300.
           setCurrentSQLRequest((i+1)*sqlToRun);
           // Elapsed time for this chunk, including the 30 ms pause above, measured from the end
           // of the previous chunk.
           long timeCurrent = new Date().getTime() - t0.getTime();
           setAproxTimeForOneSQLRequst(timeCurrent);
           t0 = new Date();
         }//for(int i = 0; i < parsedDatesForSQL.size()-1; i++)
         // Published only after every chunk has been walked.
         session.setAttribute(getResultBeanName(), attributes);
         stat.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Periods without a row only get a zero in the activations series; the other series simply have
    * no point for that period.
    */
   protected static void zerosToTimeSeries(HashMap<Integer, TimeSeries> seriesCollection, Date currDate, administratorFilterBean filterBean)
      throws Exception
   {
      TimeSeries ts;
      RegularTimePeriod tp = Utils.getTimePeriod(currDate, filterBean.getTimeUnit());

      if (filterBean.isActivationsChecked())
      {
         if ((ts = (TimeSeries)seriesCollection.get(Constants.ACTIVATIONS)) != null)
            ts.add(tp, 0D);
      }
   }

   /**
    * Adds one point per checked metric whose series exists and whose column is not SQL NULL, all
    * at the period of curDate. Each column is read only when its metric is checked, which matches
    * the columns buildQuery selects when union is false.
    */
   protected static void resultSetToTimeSeries(ResultSet rs,
         HashMap<Integer, TimeSeries> hm, Date curDate, administratorFilterBean filterBean)
         throws Exception
   {
      TimeSeries ts;
      RegularTimePeriod tp = Utils.getTimePeriod(curDate, filterBean.getTimeUnit());

      if(filterBean.isWorkerThreadsInUseChecked())
      {
         if((ts = (TimeSeries)hm.get(Constants.WORKER_THREADS_IN_USE)) != null)
         {
            if(rs.getObject("num_worker_threads") != null)
               ts.add(tp, rs.getFloat("num_worker_threads"));
         }
      }
      if(filterBean.isActivationThreadsInUseChecked())
      {
         if((ts = (TimeSeries)hm.get(Constants.ACTIVATION_THREADS_IN_USE)) != null)
         {
            if(rs.getObject("num_activation_threads") != null)
               ts.add(tp, rs.getFloat("num_activation_threads"));
         }
      }
      if(filterBean.isRunningWFChecked())
      {
         if((ts = (TimeSeries)hm.get(Constants.RUNNING_WF)) != null)
         {
            if(rs.getObject("num_run_wf") != null)
               ts.add(tp, rs.getFloat("num_run_wf"));
         }
      }
      if(filterBean.isActivationsChecked())
      {
         if((ts = (TimeSeries)hm.get(Constants.ACTIVATIONS)) != null)
         {
            if(rs.getObject("activations") != null)
               ts.add(tp, rs.getFloat("activations"));
         }
      }
      if(filterBean.isLogedInUsersChecked())
      {
         if((ts = (TimeSeries)hm.get(Constants.LOGED_IN_USERS)) != null)
         {
            if(rs.getObject("num_users") != null)
               ts.add(tp, rs.getFloat("num_users"));
         }
      }
   }
     /**
      * Creates one TimeSeries per checked metric, keyed by its Constants key. Its period class
      * comes from the period type Utils.getTimePeriod returns for the begin date and time unit. In
      * multi-axis mode each series gets its own TimeSeriesCollection and its own y label;
      * otherwise all series share one collection and Constants.Y_LABEL. Either way, "data" and
      * "yLabel" stay index-parallel.
      */
     protected static HashMap<Integer, TimeSeries> getAndSetTimeSeries(HashMap<String, Serializable> attributes, 
            administratorFilterBean filterBean)
   {
      HashMap ret = new HashMap();
      TimeSeriesCollection dataset = null;
      String name;
      TimeSeries[] series = null;
      Vector dataSets = new Vector();
      Vector seriesName = new Vector();


      // if check box "multi axis" is checked
      if (filterBean.isMultiAxisChecked())
      {
         if(filterBean.isWorkerThreadsInUseChecked())
         {
            Integer key = Constants.WORKER_THREADS_IN_USE;
            name = MessageFormat.format(Constants.WORKER_THREADS_IN_USE_NAME,
            new Object[] { "" });
            RegularTimePeriod timePeriod = Utils.getTimePeriod(filterBean.getParsedBeginDate(),
                  filterBean.getTimeUnit());
            Class clazz = timePeriod.getClass();
            TimeSeries ts = new TimeSeries(name, clazz);
            dataSets.add(new TimeSeriesCollection(ts));
            seriesName.add(Constants.WORKER_THREADS_IN_USE_NAME);
            ret.put(key, ts);
         }
         if(filterBean.isActivationThreadsInUseChecked())
         {
            Integer key = Constants.ACTIVATION_THREADS_IN_USE;
            name = MessageFormat.format(Constants.ACTIVATION_THREADS_IN_USE_NAME,
            new Object[] { "" });
            RegularTimePeriod timePeriod = Utils.getTimePeriod(filterBean.getParsedBeginDate(),
                  filterBean.getTimeUnit());
            Class clazz = timePeriod.getClass();
            TimeSeries ts = new TimeSeries(name, clazz);
            dataSets.add(new TimeSeriesCollection(ts));
            seriesName.add(Constants.ACTIVATION_THREADS_IN_USE_NAME);
            ret.put(key, ts);
         }
         if(filterBean.isRunningWFChecked())
         {
            Integer key = Constants.RUNNING_WF;
            name = MessageFormat.format(Constants.RUNNING_WF_NAME,
            new Object[] { "" });
            RegularTimePeriod timePeriod = Utils.getTimePeriod(filterBean.getParsedBeginDate(),
                  filterBean.getTimeUnit());
            Class clazz = timePeriod.getClass();
            TimeSeries ts = new TimeSeries(name, clazz);
            dataSets.add(new TimeSeriesCollection(ts));
            seriesName.add(Constants.RUNNING_WF_NAME);
            ret.put(key, ts);
         }
         if(filterBean.isActivationsChecked())
         {
            Integer key = Constants.ACTIVATIONS;
            name = MessageFormat.format(Constants.ACTIVATIONS_NAME,
            new Object[] { "" });
            RegularTimePeriod timePeriod = Utils.getTimePeriod(filterBean.getParsedBeginDate(),
                  filterBean.getTimeUnit());
            Class clazz = timePeriod.getClass();
            TimeSeries ts = new TimeSeries(name, clazz);
            dataSets.add(new TimeSeriesCollection(ts));
            seriesName.add(Constants.ACTIVATIONS_NAME);
            ret.put(key, ts);
         }
         if(filterBean.isLogedInUsersChecked())
         {
            Integer key = Constants.LOGED_IN_USERS;
            name = MessageFormat.format(Constants.LOGED_IN_USERS_NAME,
            new Object[] { "" });
            RegularTimePeriod timePeriod = Utils.getTimePeriod(filterBean.getParsedBeginDate(),
                  filterBean.getTimeUnit());
            Class clazz = timePeriod.getClass();
            TimeSeries ts = new TimeSeries(name, clazz);
            dataSets.add(new TimeSeriesCollection(ts));
            seriesName.add(Constants.LOGED_IN_USERS_NAME);
            ret.put(key, ts);
         }
      } // multiaxis
      else
      {
         TimeSeriesCollection datasetCollection = new TimeSeriesCollection();//collection of series
         if(filterBean.isWorkerThreadsInUseChecked())
         {
            Integer key = Constants.WORKER_THREADS_IN_USE;
            name = MessageFormat.format(Constants.WORKER_THREADS_IN_USE_NAME,
            new Object[] { "" });
            RegularTimePeriod timePeriod = Utils.getTimePeriod(filterBean.getParsedBeginDate(),
                  filterBean.getTimeUnit());
            Class clazz = timePeriod.getClass();
            TimeSeries ts = new TimeSeries(name, clazz);
            datasetCollection.addSeries(ts);
            ret.put(key, ts);
         }
         if(filterBean.isActivationThreadsInUseChecked())
         {
            Integer key = Constants.ACTIVATION_THREADS_IN_USE;
            name = MessageFormat.format(Constants.ACTIVATION_THREADS_IN_USE_NAME,
            new Object[] { "" });
            RegularTimePeriod timePeriod = Utils.getTimePeriod(filterBean.getParsedBeginDate(),
                  filterBean.getTimeUnit());
            Class clazz = timePeriod.getClass();
            TimeSeries ts = new TimeSeries(name, clazz);
            datasetCollection.addSeries(ts);
            ret.put(key, ts);
         }
         if(filterBean.isRunningWFChecked())
         {
            Integer key = Constants.RUNNING_WF;
            name = MessageFormat.format(Constants.RUNNING_WF_NAME,
            new Object[] { "" });
            RegularTimePeriod timePeriod = Utils.getTimePeriod(filterBean.getParsedBeginDate(),
                  filterBean.getTimeUnit());
            Class clazz = timePeriod.getClass();
            TimeSeries ts = new TimeSeries(name, clazz);
            datasetCollection.addSeries(ts);
            ret.put(key, ts);
         }
         if(filterBean.isActivationsChecked())
         {
            Integer key = Constants.ACTIVATIONS;
            name = MessageFormat.format(Constants.ACTIVATIONS_NAME,
            new Object[] { "" });
            RegularTimePeriod timePeriod = Utils.getTimePeriod(filterBean.getParsedBeginDate(),
                  filterBean.getTimeUnit());
            Class clazz = timePeriod.getClass();
            TimeSeries ts = new TimeSeries(name, clazz);
            datasetCollection.addSeries(ts);
            ret.put(key, ts);
         }
         if(filterBean.isLogedInUsersChecked())
         {
            Integer key = Constants.LOGED_IN_USERS;
            name = MessageFormat.format(Constants.LOGED_IN_USERS_NAME,
            new Object[] { "" });
            RegularTimePeriod timePeriod = Utils.getTimePeriod(filterBean.getParsedBeginDate(),
                  filterBean.getTimeUnit());
            Class clazz = timePeriod.getClass();
            TimeSeries ts = new TimeSeries(name, clazz);
            datasetCollection.addSeries(ts);
            ret.put(key, ts);
         }
         dataSets.add(datasetCollection);
         seriesName.add(Constants.Y_LABEL);

      }

      attributes.put("title", Constants.ADMINISTRATOR_CHART_TITLE);
      // The range text uses the JVM's default locale and time zone through
      // DateFormat.getDateTimeInstance.
      attributes.put("range", DateFormat.getDateTimeInstance().format(filterBean.getParsedBeginDate()) + " - " +
                    DateFormat.getDateTimeInstance().format(filterBean.getParsedEndDate()));
      attributes.put("data", dataSets);
      attributes.put("yLabel", seriesName);
      attributes.put("xLabel", Constants.X_LABEL);
      attributes.put("NumberAxisHashcodes", "all");

      return ret;
   }

   /**
    * The inner UNION yields one row per time bucket from SERVER_STATS, with activations fixed at
    * 0, and one per bucket from workflow_stats, with count(*) as activations and NULL elsewhere.
    * The outer GROUP BY merges them per bucket. MAX(activations) picks the workflow count over the
    * 0, and AVG ignores the NULLs, so the server averages pass through unchanged. Passing union as
    * true selects every metric column regardless of the bean.
    */
   protected static String buildQuery(Date beginDateStr,
                                      Date endDateStr,
                                      administratorFilterBean filterBean,
                                      boolean union)
   {
      StringBuffer query = new StringBuffer();
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      // The same Oracle format string both builds the bucket key with to_char and sets the
      // ordering of the result.
      String oracleTimeUnit = Utils.getOracleTimeUnit(filterBean.getTimeUnit());

      query.append("SELECT max(time_stamp) as time_stamp");
      if (filterBean.isWorkerThreadsInUseChecked() || union)
         query.append(", round(AVG(num_worker_threads),1) AS num_worker_threads");
      if (filterBean.isActivationThreadsInUseChecked() || union)
         query.append(", round(AVG(num_activation_threads),1) AS num_activation_threads");
      if (filterBean.isRunningWFChecked() || union)
         query.append(", round(AVG(num_run_wf),1) AS num_run_wf");
      if (filterBean.isActivationsChecked() || union)
         query.append(", round(MAX (activations),1) as activations");
      if (filterBean.isLogedInUsersChecked() || union)
         query.append(", round(AVG(num_users),1) AS num_users");

      query.append(" FROM (");

      query.append("SELECT max(date_time) as time_stamp, AVG(num_worker_threads) AS num_worker_threads,");
      query.append("AVG(num_run_wf) AS num_run_wf,0 AS activations, AVG(num_users) AS num_users, ");
      query.append("AVG(num_activation_threads) AS num_activation_threads, ");
      query.append("to_char(date_time,'").append(oracleTimeUnit).append("') as date_time ");
      query.append("from SERVER_STATS ");
      // Both bounds are inclusive and formatted to whole seconds, so the extra millisecond on the
      // final boundary disappears in the text.
      query.append("where date_time>=to_date('").append(dateFormat.format(beginDateStr));
      query.append("', 'YYYY-MM-DD HH24:MI:SS') AND ");
      query.append("date_time<=to_date('").append(dateFormat.format(endDateStr)).append("', 'YYYY-MM-DD HH24:MI:SS')");
      // An empty host name applies no host filter; otherwise quotes are doubled so the name stays
      // inside its SQL string literal.
      if(!filterBean.getHostName().equals(""))
         query.append(" AND hostname='"+filterBean.getHostName().replace("'", "''")+"'");

      query.append(" group by to_char(date_time,'").append(oracleTimeUnit).append("') union ");

      // Column positions must line up with the first SELECT: count(*) sits fourth, the activations
      // slot, and the NULLs fill the worker, run-wf, users and activation-thread slots.
      query.append("select  max(date_time) as time_stamp, to_number(null), to_number(null), count(*) as actv, to_number(null), to_number(null), ");
      query.append("to_char(date_time,'").append(oracleTimeUnit).append("') as date_time ");
      query.append("from workflow_stats ");
      query.append("where date_time>=to_date('").append(dateFormat.format(beginDateStr));
      query.append("', 'YYYY-MM-DD HH24:MI:SS') AND ");
      query.append("date_time<=to_date('").append(dateFormat.format(endDateStr)).append("' , 'YYYY-MM-DD HH24:MI:SS')");
      if(!filterBean.getHostName().equals(""))
         query.append(" AND hostname='"+filterBean.getHostName().replace("'", "''")+"'");

      query.append(" group by to_char(date_time,'").append(oracleTimeUnit).append("')");

      query.append(") group by date_time");

      query.append(" order by date_time asc");

      return query.toString();
   }
   
    /**
     * Returns the earliest or latest server_stats date, optionally for one host. When there is no
     * value or the query fails, the fallback is the epoch for the minimum and the current time for
     * the maximum, so callers always get a non-null date.
     */
    public static Date getExtremumDate(Connection con, String hostName, boolean getMin) 
   {
      Date extremm = null;
       try
       {
           StringBuffer query = new StringBuffer();
           query.append("SELECT ").append(getMin ? "MIN" : "MAX").append(" (date_time) AS date_time FROM server_stats");
           if(!hostName.equals(""))
               query.append(" WHERE hostname='"+hostName.replace("'", "''")+"'");
           Statement stat = con.createStatement();
           ResultSet rs = stat.executeQuery(query.toString());
           if(rs.next())
           {
             extremm = rs.getTimestamp("date_time");
           }
           rs.close();
           stat.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      
      if(extremm == null)
      {
      if(getMin)
         extremm = new Date(0);
      else
         extremm = new Date();
      }
      return extremm;
   }
   
   /**
    * Converts the normalized range to whole steps using fixed unit lengths: a year is 365 days and
    * a month 30 days. For the day unit, a three-day span is 259200000 / 86400000 = 3. For months,
    * a 31-day span is 2678400000 / 2592000000 = 1.03, truncated to 1.
    */
   public static int getTotalSteps(administratorFilterBean filterBean) 
   {
      long beginTimestamp = Utils.prepareBeginDate(filterBean.getParsedBeginDate(), filterBean.getTimeUnit()).getTime();
      long endTimestamp = Utils.prepareEndDate(filterBean.getParsedEndDate(), filterBean.getTimeUnit()).getTime();

      long msecUnit = 0;
      switch(filterBean.getTimeUnit())
      {
         case 1  : // year
             msecUnit = 31536000000L;
             break;
         case 2  : // month
             msecUnit = 2592000000L;
             break;
         case 5  : // day
             msecUnit = 86400000;
             break;
         case 11 : // hour
             msecUnit = 3600000;
             break;
         case 12 : // minute
             msecUnit = 60000;
             break;
      }

      return new Long((endTimestamp-beginTimestamp)/msecUnit).intValue();
   }

   /**
    * Deletes server_stats rows whose date lies between the bounds inclusive, optionally for one
    * host, and returns the deleted row count. A null from falls back to a fixed early date. Bounds
    * are cut to the minute: a to of 10:15:40 becomes 10:15, so a row at 10:15:20 is kept.
    */
   public static int cleanUp(Statement stat, Date from, Date to, String hostName) throws SQLException
   {
      SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
      String fromStr = "";
      if(from == null)
         fromStr = "01.01.1980 00:00";
      else
         fromStr = sdf.format(from);
      StringBuffer query = new StringBuffer();
      query.append("delete from server_stats where date_time between to_date ('").append(fromStr);
      query.append("', 'dd.mm.yyyy HH24:MI') AND to_date ('").append(sdf.format(to)).append("', 'dd.mm.yyyy HH24:MI')");
      if(!hostName.equals(""))
         query.append(" and hostname='"+hostName.replace("'", "''")+"'");
         
   return stat.executeUpdate(query.toString());
   }
   
   /**
    * Writes the selected server_stats rows as comma-separated text, with the same null-from
    * fallback, minute precision and host filter as cleanUp. The writer is only flushed, not
    * closed, so the caller keeps ownership of the output stream.
    */
   public static void export(Statement stat, String hostName, Date from, Date to, OutputStream out) throws SQLException, UnsupportedEncodingException
   {
      SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
      String fromStr = "";
      PrintWriter pw = new PrintWriter(out);
      if(from == null)
         fromStr = "01.01.1980 00:00";
      else
         fromStr = sdf.format(from);
      StringBuffer query = new StringBuffer();
      query.append("select * from server_stats where date_time between to_date ('").append(fromStr);
      query.append("', 'dd.mm.yyyy HH24:MI') AND to_date ('").append(sdf.format(to)).append("', 'dd.mm.yyyy HH24:MI')");
      if(!hostName.equals(""))
         query.append(" and hostname='"+hostName.replace("'", "''")+"'");
      ResultSet rs = stat.executeQuery(query.toString());
      char delim_char = ',';
      
      pw.println("hostname"         +delim_char
                + "date_time"        +delim_char
                + "num_worker_threads"       +delim_char
                + "num_activation_threads" +delim_char
                + "num_run_wf" +delim_char
                + "num_users"
                );
      while(rs.next())
      {
         // URL encoding turns commas into %2C and spaces into +, so no value can break the comma
         // delimiter. Only hostname and date_time are also wrapped in quotes.
         pw.print("\""+URLEncoder.encode(rs.getString("hostname"), "UTF-8")+"\""+delim_char);
         pw.print("\""+URLEncoder.encode(rs.getString("date_time"), "UTF-8")+"\""+delim_char);
         pw.print(URLEncoder.encode(rs.getString("num_worker_threads"), "UTF-8")+delim_char);
         pw.print(URLEncoder.encode(rs.getString("num_activation_threads"), "UTF-8")+delim_char);
         pw.print(URLEncoder.encode(rs.getString("num_run_wf"), "UTF-8")+delim_char);
         pw.print(URLEncoder.encode(rs.getString("num_users"), "UTF-8"));
         pw.println();
      }
      pw.flush();
   }

}
