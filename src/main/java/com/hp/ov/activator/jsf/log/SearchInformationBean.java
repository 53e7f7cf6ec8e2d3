/*
 * Holds one user session's log search criteria and turns them into a single query string for the
 * indexed log search. The constructor asks the workflow manager stored in the session whether the
 * log search module is configured on this host. Only if it is, the constructor loads localized day
 * names, the result-limit choices, the per-field terms offered as choices, and any configured
 * overrides for first weekday, date pattern, 24-hour time and result limits. The page binds fields
 * through the getters and setters. The advancedQuery flag, switched by the tab handler and by the
 * search and clear actions, decides whether getAdvancedQueryString returns the typed query or
 * builds one from the simple fields, and which reverse and max-results settings apply. Time inputs
 * follow the mask from updateTimeMask and pass through normalizeTime before they go into range
 * clauses.
 */
package com.hp.ov.activator.jsf.log;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.log.HPIAIndexedLoggerEntryFields;
import com.hp.ov.activator.log.LogSearchEntry;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.engine.module.ClusterNodeBean;
import com.hp.ov.activator.mwfm.engine.module.log.indexing.lucene.DateTimeNormalizer;
import com.hp.ov.activator.util.ActivatorUtils;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.FacesContext;

import org.primefaces.event.TabChangeEvent;

/**
 * Session scope keeps the criteria across requests, so the request-scoped result bean can read
 * them under the LOG_SearchInformationBean name on each search.
 */
@ManagedBean(name = "LOG_SearchInformationBean")
@SessionScoped
public class SearchInformationBean implements Serializable
{

    private static final long serialVersionUID = 2086664284113145272L;

    /**
     * Maps an indexed field name to the sorted set of its terms. It stays null when log search is
     * disabled or loading fails, and getUniqueValues treats null as no terms.
     */
    private TreeMap<String, TreeSet<String>> uniqueFieldTerms = null;

    /**
     * Indexed by day number from 1 to 7, so a day number can be used directly as the index; slot 0
     * only fills the gap.
     */
    private Vector<String> dayNames = null;
    /**
     * Result-limit choices shown as strings; a configured max_search_results list replaces this
     * whole list.
     */
    private ArrayList<String> possibleMaxResults = null;
    private int displayFirstDayOfWeek = 1; // First day of the week that the user wants displayed (1=Sunday, 2=Monday etc)
    private boolean logSearchEnabled = false;


    /**
     * Looks up a key in the application's log_search resource bundle; ResourceBundle.getString
     * throws MissingResourceException for an absent key, which the constructor's day-name block
     * catches.
     */
    private String getMessage(FacesContext context, String code)
    {
        ResourceBundle b = context.getApplication().getResourceBundle(context, "log_search");
        return b.getString(code);
    }

    /**
     * Must run inside a JSF request with the workflow manager stored under mwfm_session in the
     * session map. Remote and workflow errors are printed and leave the defaults in place: a
     * failed module check leaves log search disabled, and a failed config read keeps the initial
     * field values.
     */
    public SearchInformationBean()
    {
        FacesContext context = FacesContext.getCurrentInstance();

        //
        // Check if Log Search is enabled in this cluster
        //
        WFManager mwfmManager = (WFManager)context.getExternalContext().getSessionMap().get("mwfm_session");
        try
        {
            // Only the local host name is checked, so the flag reflects whether this node has the
            // module configured.
            logSearchEnabled = mwfmManager.isModuleConfigured(ActivatorUtils.getHostName(), "log_search_module");
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
        catch (WFException e)
        {
            e.printStackTrace();
        }

        if (logSearchEnabled)
        {
            //
            // Prepare the names of the days of the week
            //
            dayNames = new Vector<String>(8);
            dayNames.add(0, "NOT_USED"); // The day number will be day number on week, day 1 = Sunday in English

            try
            {
                dayNames.add(1, getMessage(context, "label_sunday"));
                dayNames.add(2, getMessage(context, "label_monday"));
                dayNames.add(3, getMessage(context, "label_tuesday"));
                dayNames.add(4, getMessage(context, "label_wednesday"));
                dayNames.add(5, getMessage(context, "label_thursday"));
                dayNames.add(6, getMessage(context, "label_friday"));
                dayNames.add(7, getMessage(context, "label_saturday"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any failure while reading the bundle, such as a missing key, switches the labels
                // to the built-in English abbreviations.
                System.err.println(MsgHandler.getString("1630", "Will use default (English) day names")); // 1630
                dayNames.add(1, "SUN");
                dayNames.add(2, "MON");
                dayNames.add(3, "TUE");
                dayNames.add(4, "WED");
                dayNames.add(5, "THU");
                dayNames.add(6, "FRI");
                dayNames.add(7, "SAT");
            }

            // Defaults, kept when the configuration has no max_search_results entry or that entry
            // is null.
            possibleMaxResults = new ArrayList<String>();
            possibleMaxResults.add("50");
            possibleMaxResults.add("100");
            possibleMaxResults.add("200");
            possibleMaxResults.add("500");

            //
            // Prepare the list of different terms used for the various fields in the indexed log entries,
            // then read the log search configuration
            //
            try
            {
                // Read once per session; the available-value getters serve this snapshot, so terms
                // indexed later appear only in a new session.
                uniqueFieldTerms = mwfmManager.getUniqueFieldTerms();

                // Each recognized key overrides one field. The casts expect an Integer, a String,
                // a Boolean and a list of strings for these keys, and a value of another type
                // fails its cast.
                TreeMap<String, Object> commonProps = mwfmManager.getLogSearchConfig();
                if (commonProps.containsKey("display_first_day_of_week"))
                {
                    displayFirstDayOfWeek = (Integer)commonProps.get("display_first_day_of_week");
                }
                if (commonProps.containsKey("date_format"))
                {
                    datePattern = (String)commonProps.get("date_format");
                }
                if (commonProps.containsKey("use_24_hour_format"))
                {
                    use24hourTime = (Boolean)commonProps.get("use_24_hour_format");
                }
                if (commonProps.containsKey("max_search_results") && commonProps.get("max_search_results") != null)
                {
                    possibleMaxResults=(ArrayList<String>)commonProps.get("max_search_results");
                }
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            catch (WFException e)
            {
                e.printStackTrace();
            }
        }

        // Runs even when log search is disabled, so the time mask always matches the precision and
        // the possibly configured 24-hour setting.
        updateTimeMask();
    }

    /**
     * Although these fields are declared after the constructor, Java runs their initializers
     * before the constructor body, so the date pattern and 24-hour flag set from the configuration
     * are not overwritten.
     */
    private String message = "";
    private String serviceId = "";
    private String id = "";
    private String component = "";
    private String thread = "";

    /**
     * Multi-select criteria; a null or empty list leaves that field out of the built query.
     */
    private List<String> logLevels;
    private List<String> modules;
    private List<String> hostnames;
    private List<String> parts;
    private List<String> topics;
    private List<String> daysOfWeek;

    /**
     * The simple and advanced tabs keep separate sort and limit settings, and isReverse and
     * getMaxResults pick one set by advancedQuery.
     */
    private boolean reverseSimple = false;
    private boolean reverseAdvanced = false;
    private boolean advancedQuery = false;
    private String advancedQueryString = "";

    LogSearchEntry selectedEntry = null;

    private String precision = "MIN";   // or "SEC"; any other value means milliseconds

    private int maxResultsSimple = 50;
    private int maxResultsAdvanced = 50;

    /**
     * Input mask for the time fields, rebuilt by updateTimeMask from precision and use24hourTime.
     */
    private String timeMask = "99:99";
    private String datePattern = "yyyy-MM-dd";
    private boolean use24hourTime = false;

    /**
     * fromDate and toDate hold the calendar dates of the date range, and fromDateTime and
     * toDateTime hold their times of day; fromTime and toTime form a separate time-of-day range.
     */
    private Date fromDate = null;
    private Date toDate = null;
    private String fromDateTime = "";
    private String toDateTime = "";
    private String fromTime = "";
    private String toTime = "";

    /**
     * -1 means no result is available. SearchResultBean sets these counts after each search, and
     * getTruncateWarning reports them.
     */
    private long totalResultsCount = -1;
    private long displayedResultsCount = -1;

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getServiceId()
    {
        return serviceId;
    }

    public void setServiceId(String serviceId)
    {
        this.serviceId = serviceId;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getComponent()
    {
        // Returns the text without the escaping that setComponent applied.
        return unescapeLuceneSpecialChars(component);
    }

    public void setComponent(String component)
    {
        // Stored escaped, so the Component clause receives parentheses, spaces and question marks
        // escaped for Lucene syntax; for example, my comp(1) is stored as my\ comp\(1\).
        this.component = escapeLuceneSpecialChars(component);
    }

    public String getThread()
    {
        return thread;
    }

    public void setThread(String thread)
    {
        this.thread = thread;
    }

    public List<String> getLogLevels()
    {
        return logLevels;
    }

    public void setLogLevels(List<String> logLevels)
    {
        this.logLevels = logLevels;
    }

    public List<String> getModules()
    {
        return modules;
    }

    public void setModules(List<String> modules)
    {
        this.modules = modules;
    }

    public List<String> getHostnames()
    {
        return hostnames;
    }

    public void setHostnames(List<String> hostnames)
    {
        this.hostnames = hostnames;
    }

    public List<String> getParts()
    {
        return parts;
    }

    public void setParts(List<String> parts)
    {
        this.parts = parts;
    }

    public List<String> getTopics()
    {
        return topics;
    }

    public void setTopics(List<String> topics)
    {
        this.topics = topics;
    }

    /**
     * Label and value for one day offered by getAvailableDaysOfWeek, with the day number kept as
     * text.
     */
    public class WeekDay
    {
        public WeekDay(String name2, String number2)
        {
            this.name = name2;
            this.number = number2;
        }

        String name;
        String number;
        public String getName()
        {
            return name;
        }
        public void setName(String name)
        {
            this.name = name;
        }
        public String getNumber()
        {
            return number;
        }
        public void setNumber(String number)
        {
            this.number = number;
        }
    }

    public List<WeekDay> getAvailableDaysOfWeek()
    {
        List<WeekDay> result = new ArrayList<WeekDay>();

        for (int i = 0; i < 7; i++)
        {
            // Rotates the week so the list starts at displayFirstDayOfWeek. With 2, i = 0 gives
            // (2+0-1)%7+1 = 2 and i = 6 gives (2+6-1)%7+1 = 1, so Sunday comes last.
            int index = (displayFirstDayOfWeek + i - 1) % 7 + 1;

            result.add(new WeekDay(dayNames.get(index), "" + index));
        }

        return result;
    }

    public List<String> getDaysOfWeek()
    {
        return daysOfWeek;
    }

    public void setDaysOfWeek(List<String> daysOfWeek)
    {
        this.daysOfWeek = daysOfWeek;
    }

    public boolean isReverseSimple()
    {
        return reverseSimple;
    }

    public void setReverseSimple(boolean reverseSimple)
    {
        this.reverseSimple = reverseSimple;
    }

    public boolean isReverseAdvanced()
    {
        return reverseAdvanced;
    }

    public void setReverseAdvanced(boolean reverseAdvanced)
    {
        this.reverseAdvanced = reverseAdvanced;
    }

    public boolean isReverse()
    {
        if (advancedQuery)
            return reverseAdvanced;
        else
            return reverseSimple;
    }

    public int getMaxResults()
    {
        if (advancedQuery)
            return maxResultsAdvanced;
        else
            return maxResultsSimple;
    }

    public void setMaxResultsAdvanced(String maxResultsAsString)
    {
        // Integer.parseInt throws NumberFormatException when the text is not an integer.
        maxResultsAdvanced = Integer.parseInt(maxResultsAsString);
    }

    public void setMaxResultsSimple(String maxResultsAsString)
    {
        maxResultsSimple = Integer.parseInt(maxResultsAsString);
    }

    public String getMaxResultsAdvanced()
    {
        return "" + maxResultsAdvanced;
    }

    public String getMaxResultsSimple()
    {
        return "" + maxResultsSimple;
    }


    public String getTimeMask()
    {
        return timeMask;
    }

    public void setTimeMask(String timeMask)
    {
        this.timeMask = timeMask;
    }

    public String getDatePattern()
    {
        return datePattern;
    }

    public void setDatePattern(String datePattern)
    {
        this.datePattern = datePattern;
    }

    public boolean isUse24hourTime()
    {
        return use24hourTime;
    }

    public void setUse24hourTime(boolean use24hourTime)
    {
        this.use24hourTime = use24hourTime;
    }

    public boolean isAdvancedQuery()
    {
        return advancedQuery;
    }

    public Date getFromDate()
    {
        return fromDate;
    }

    public void setFromDate(Date fromDate)
    {
        this.fromDate = fromDate;
    }

    public Date getToDate()
    {
        return toDate;
    }

    public void setToDate(Date toDate)
    {
        this.toDate = toDate;
    }

    public String getFromDateTime()
    {
        return fromDateTime;
    }

    public void setFromDateTime(String fromDateTime)
    {
        this.fromDateTime = fromDateTime;
    }

    public String getToDateTime()
    {
        return toDateTime;
    }

    public void setToDateTime(String toDateTime)
    {
        this.toDateTime = toDateTime;
    }

    public String getFromTime()
    {
        return fromTime;
    }

    public void setFromTime(String fromTime)
    {
        this.fromTime = fromTime;
    }

    public String getToTime()
    {
        return toTime;
    }

    public void setToTime(String toTime)
    {
        this.toTime = toTime;
    }

    /**
     * Builds the Date range clause; each bound is the date in yyyy.MM.dd form, then '#' and the
     * normalized time from fromDateTime or toDateTime. A missing bound becomes a fixed far date
     * without a time, and with neither date set the result is empty, so no clause is added.
     */
    private String getNormalizedDateTimeRange()
    {
        String fromDateY2Y = normalizeDate(fromDate);
        String toDateY2Y = normalizeDate(toDate);

        String fromTimeY3K = normalizeTime(fromDateTime);
        String toTimeY3K = normalizeTime(toDateTime);

        String result = "";

        if (!fromDateY2Y.equals("") && !toDateY2Y.equals(""))
        {
            result = "Date:[" + fromDateY2Y + "#" + fromTimeY3K + " TO " + toDateY2Y + "#" + toTimeY3K + "]";
        }
        else if (!fromDateY2Y.equals(""))
        {
            result = "Date:[" + fromDateY2Y + "#" + fromTimeY3K + " TO 9999.12.31]";
        }
        else if (!toDateY2Y.equals(""))
        {
            result = "Date:[1900.01.01 TO " + toDateY2Y + "#" + toTimeY3K + "]";
        }

        return result;
    }

    /**
     * Formats in the JVM default time zone; null yields an empty string, which callers treat as an
     * open bound.
     */
    private String normalizeDate(Date date)
    {
        if (date != null)
        {
            DateFormat dateFormatY3K = new SimpleDateFormat("yyyy.MM.dd");
            return dateFormatY3K.format(date);
        }
        else
        {
            return "";
        }
    }


    /**
     * Builds the Time clause for the time-of-day range. A missing end is filled with the start or
     * end of the day, and with both ends missing the result is empty.
     */
    private String getNormalizedTimeRange()
    {
        String fromTimeY3K = normalizeTime(fromTime);
        String toTimeY3K = normalizeTime(toTime);

        String result = "";

        if (!fromTimeY3K.equals("") && !toTimeY3K.equals(""))
        {
            result = "Time:[" + fromTimeY3K + " TO " + toTimeY3K + "]";
        }
        else if (!fromTimeY3K.equals(""))
        {
            result = "Time:[" + fromTimeY3K + " TO 23.59.59#999]";
        }
        else if (!toTimeY3K.equals(""))
        {
            result = "Time:[00.00.00#000 TO " + toTimeY3K + "]";
        }

        return result;
    }

    /** String input: time, to be converted to Y3K */
    private synchronized String normalizeTime(String time)
    {
        // The trimmed length picks the parse pattern and must match the mask from updateTimeMask:
        // 5, 8 or 12 characters in 24-hour form, or 8, 11 or 15 with an am or pm suffix. Any other
        // length is logged and gives an empty string, which drops that bound.
        time = time.trim();
        int length2 = time.trim().length();
        if (length2 == 0)
        {
            return "";
        }

        long millis = 0;
        SimpleDateFormat dateFormat = null;
        // Only lower-case am or pm selects the 12-hour patterns.
        if (!time.contains("am") && !time.contains("pm"))
        {
            // 24-hour time
            if (length2 == 5)
            {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            }
            else if (length2 == 8)
            {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
            else if (length2 == 12)
            {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            }
            else
            {
                System.err.println(MessageFormat.format(MsgHandler.getString("1632", "Illegal 24-hour formatted time string: ''{0}''"), time.trim())); // 1632
                return "";
            }
        }
        else
        {
            // 12-hour time with am/pm marker
            if (length2 == 8)
            {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
            }
            else if (length2 == 11)
            {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");
            }
            else if (length2 == 15)
            {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS aa");
            }
            else
            {
                System.err.println(MessageFormat.format(MsgHandler.getString("1631", "Illegal 12-hour formatted time string: ''{0}''"), time)); // 1631
                return "";
            }
        }
        try
        {
            // A fixed date is prepended so a full date pattern can parse the time; for example,
            // 02:30 pm becomes 2000-01-01 02:30 pm, parsed in the default time zone. Its
            // millisecond value goes to DateTimeNormalizer, and the time part of that result is
            // returned.
            Date date = dateFormat.parse("2000-01-01 " + time);
            millis = date.getTime();
            return DateTimeNormalizer.millisToNormalizedDayTimeAndDate(millis).getTime();
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            // We do not want to perform any search if the time is in an illegal format. Returns the default value ""
            return "";
        }
    }

    public void setAdvancedQuery(boolean advancedQuery)
    {
        this.advancedQuery = advancedQuery;
    }

    public void setAdvancedQueryString(String a)
    {
        advancedQueryString = a;
    }

    public String getAdvancedQueryString()
    {
        if (advancedQuery)
        {
            return advancedQueryString;
        }
        else
        {
            // In simple mode the query is rebuilt from the fields on every call, with each
            // non-empty criterion becoming a clause and all clauses joined with AND in a fixed
            // order. For example, the message disk full with levels ERROR and WARNING gives
            // Message:(disk full) AND Level:(ERROR OR WARNING).
            String query = "";

            query = appendText(query, "Message", message);
            query = appendList(query, "Level", logLevels);
            query = appendList(query, "Module", modules);
            query = appendText(query, "ServiceId", serviceId);
            query = appendText(query, "ID", id);

            if (!getNormalizedDateTimeRange().equals(""))
            {
                query = append(query, getNormalizedDateTimeRange());
            }

            if (!getNormalizedTimeRange().equals(""))
            {
                query = append(query, getNormalizedTimeRange());
            }

            query = appendList(query, "Day", daysOfWeek);
            query = appendList(query, "Hostname", hostnames);
            query = appendText(query, "Component", component);
            query = appendText(query, "Thread", thread);
            query = appendList(query, "Part", parts);
            query = appendList(query, "Topic", topics);

            pln("SearchInformationBean-QUERY: " + query);

            // Storing the built query means the advanced tab shows the last simple query when the
            // user switches to it.
            setAdvancedQueryString(query);
            return query;
        }
    }

    public String getPrecision()
    {
        return precision;
    }

    public void setPrecision(String precision)
    {
        this.precision = precision;
    }

    public LogSearchEntry getSelectedEntry()
    {
        return selectedEntry;
    }

    public void setSelectedEntry(LogSearchEntry selectedEntry)
    {
        this.selectedEntry = selectedEntry;
    }

    /**
     * Adds one clause when the value has non-blank text. A value that contains a space is wrapped
     * in parentheses so all its words belong to the field; the parentheses enclose the untrimmed
     * value.
     */
    private String appendText(String query, String fieldName, String value)
    {
        if (value != null && !value.trim().equals(""))
        {
            String trimmed = value.trim();
            if (trimmed.contains(" "))
            {
                return append(query, fieldName + ":" + "(" + value + ")");
            }
            else
            {
                return append(query, fieldName + ":" + value);
            }
        }
        else
        {
            return query;
        }
    }

    /**
     * One value gives Field:value, and several are joined with OR inside parentheses; for example,
     * days 2 and 3 give Day:(2 OR 3). Values are used as given, without escaping or trimming.
     */
    private String appendList(String query, String fieldName, List<String> values)
    {
        if (!(values == null) && values.size() > 0)
        {
            if (values.size() == 1)
            {
                query = append(query, fieldName + ":" + values.get(0));
            }
            else
            {
                String list = "";
                for (String value : values)
                {
                    if (list.equals(""))
                    {
                        list += value;
                    }
                    else
                    {
                        list += " OR " + value;
                    }
                }

                if (!list.equals(""))
                {
                    query = append(query, fieldName + ":" + "(" + list + ")");
                }
            }
        }

        return query;
    }

    /**
     * Returns the condition alone while the query is still blank, so the first clause has no
     * leading AND.
     */
    private String append(String query, String condition)
    {
        if (query.trim().equals(""))
        {
            return condition;
        }
        else
        {
            return query + " AND " + condition;
        }
    }


    /**
     * Escapes some special characters of Lucene's syntax
     */
    protected String escapeLuceneSpecialChars(String query)
    {
        // Prefixes each opening or closing parenthesis, space and question mark with a backslash;
        // the replacement strings double the backslash because replaceAll treats a backslash in a
        // replacement as an escape.
        if (query == null)
            return null;

        String result = query;

        // Escape parentheses, spaces and question marks
        result = result.replaceAll("\\(", "\\\\(");
        result = result.replaceAll("\\)", "\\\\)");
        result = result.replaceAll(" ", "\\\\ ");
        result = result.replaceAll("\\?", "\\\\\\?");
        return result;
    }

    /**
     * Unescapes the special characters of Lucene's syntax
     */
    protected String unescapeLuceneSpecialChars(String query)
    {
        if (query == null)
            return null;

        String result = query;

        // Drops the backslash before a space, parenthesis or question mark and leaves a backslash
        // before any other character in place.
        result = result.replaceAll("\\\\\\ ", " ");
        result = result.replaceAll("\\\\\\)", "\\)");
        result = result.replaceAll("\\\\\\(", "\\(");
        result = result.replaceAll("\\\\\\?", "?");


        return result;
    }

    /**
     * Discards its argument, so the trace calls in this class produce no output.
     */
    protected void pln(Object s)
    {
    }

    public void advancedSearch()
    {
        pln("USING ADVANCED SEARCH");
        setAdvancedQuery(true);
    }

    public void simpleSearch()
    {
        pln("USING SIMPLE SEARCH");
        setAdvancedQuery(false);
    }

    /**
     * Resets every simple criterion to its initial value and returns to simple mode, also clearing
     * the stored query and the selected entry. The result counts and the advanced sort and limit
     * settings are kept.
     */
    public void clearSimple()
    {
        setMessage("");
        setServiceId("");
        setId("");

        setComponent("");
        setThread("");

        setLogLevels(null);
        setModules(null);
        setHostnames(null);
        setParts(null);
        setTopics(null);

        setDaysOfWeek(null);

        setReverseSimple(false);
        setAdvancedQuery(false);
        setAdvancedQueryString("");
        setSelectedEntry(null);
        setPrecision("MIN");
        setMaxResultsSimple("50");

        setFromDate(null);
        setToDate(null);
        setFromDateTime("");
        setToDateTime("");
        setFromTime("");
        setToTime("");

    }

    /**
     * Clears only the typed query and the advanced sort and limit settings, then switches to
     * advanced mode. The simple fields stay filled, but in this mode getAdvancedQueryString
     * returns the typed text, so they do not affect the query.
     */
    public void clearAdvanced()
    {
        setAdvancedQuery(true);
        setAdvancedQueryString("");
        setSelectedEntry(null);
        setReverseAdvanced(false);
        setMaxResultsAdvanced("50");
    }

    public void onTabChange(TabChangeEvent event)
    {
        // Tab ids other than simple and advanced leave the mode unchanged.
        String activeTabId = event.getTab().getId();
        pln("Tab Changed - Active Tab: " + activeTabId);

        if (activeTabId.equals("simple"))
        {
            setAdvancedQuery(false);
        }
        else if (activeTabId.equals("advanced"))
        {
            setAdvancedQuery(true);
        }
    }

    public void onPrecisionChanged()
    {
        // Rebuilds the mask when the user changes precision, so the time inputs take the matching
        // number of digits.
        updateTimeMask();
        pln("PRECISION1: " + getPrecision());
    }

    /**
     * Mask lengths match what normalizeTime accepts: MIN gives 99:99 (5 characters), SEC gives
     * 99:99:99 (8), and any other precision gives 99:99:99.999 (12). In 12-hour mode the
     * 3-character suffix from amPmMask makes these 8, 11 and 15.
     */
    private void updateTimeMask()
    {
        if (getPrecision().equals("MIN"))
        {
            setTimeMask("99:99" + amPmMask());
        }
        else if (getPrecision().equals("SEC"))
        {
            setTimeMask("99:99:99" + amPmMask());
        }
        else
        {
            setTimeMask("99:99:99.999" + amPmMask());
        }
    }

    private String amPmMask()
    {
        if (this.isUse24hourTime())
        {
            return "";
        }

        return " *m";
    }

    public List<ClusterNodeBean> getClusterNodeList()
    {
        // Asked on each call; a RemoteException is printed and an empty list is returned.
        WFManager mwfmManager = (WFManager)FacesContext.getCurrentInstance().getExternalContext().getSessionMap().get("mwfm_session");

        try
        {
            return mwfmManager.getAllClusterNodes();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        return new Vector<ClusterNodeBean>();
    }

    public List<String> getAvailableComponents()
    {
        // Terms arrive sorted because getUniqueValues copies a TreeSet, and the empty term is
        // dropped so no blank choice is offered.
        List<String> list = getUniqueValues(HPIAIndexedLoggerEntryFields.Component.toString());

        List<String> result = new ArrayList<String>();

        // Remove the empty string
        for (String term : list)
        {
            if (!"".equals(term))
                result.add(term);
        }

        return result;
    }

    public List<String> getAvailableLevels()
    {
        List<String> list = getUniqueValues(HPIAIndexedLoggerEntryFields.Level.toString());

        //
        // Filter out levels not present
        //
        List<String> levels = new ArrayList<String>();
        // Keeps only those of the five known levels that occur in the index, ordered from ERROR
        // down to DEBUG2 rather than alphabetically; any other level term is not offered.
        String[] levelsInOrder = {"ERROR", "WARNING", "INFORMATIVE", "DEBUG", "DEBUG2"};
        for (String level : levelsInOrder)
        {
            if (list.contains(level))
                levels.add(level);
        }

        return levels;
    }

    public List<String> getAvailableModules()
    {
        return getUniqueValues(HPIAIndexedLoggerEntryFields.Module.toString());
    }

    public List<String> getAvailableParts()
    {
        return getUniqueValues(HPIAIndexedLoggerEntryFields.Part.toString());
    }

    public List<String> getAvailableTopics()
    {
        return getUniqueValues(HPIAIndexedLoggerEntryFields.Topic.toString());
    }

    private List<String> getUniqueValues(String fieldName)
    {
        if (uniqueFieldTerms == null)
            return new ArrayList<String>();

        if (uniqueFieldTerms.containsKey(fieldName))
        {
            // A fresh copy, so callers can change the list without touching the cached map.
            List<String> result = new ArrayList<String>(uniqueFieldTerms.get(fieldName));

            return result;
        }
        else
        {
            return new ArrayList<String>();
        }
    }

    public List<String> getPossibleMaxResults()
    {
        return possibleMaxResults;
    }

    public boolean isLogSearchEnabled()
    {
        return logSearchEnabled;
    }

    public void setLogSearchEnabled(boolean logSearchEnabled)
    {
        this.logSearchEnabled = logSearchEnabled;
    }

    public long getTotalResultsCount()
    {
        return totalResultsCount;
    }

    public void setTotalResultsCount(long totalResultsCount)
    {
        this.totalResultsCount = totalResultsCount;
    }

    public long getDisplayedResultsCount()
    {
        return displayedResultsCount;
    }

    public void setDisplayedResultsCount(long displayedResultsCount)
    {
        this.displayedResultsCount = displayedResultsCount;
    }

    public String getTruncateWarning()
    {
        //{0} will be replaced by the number of displayed results and {1} by the total results
        return MessageFormat.format(getMessage(FacesContext.getCurrentInstance(), "warning_many_results"), getDisplayedResultsCount(), getTotalResultsCount());
    }
}
