/*
 * Backs a view-scoped JSF page where a user creates, views, edits or deletes a named business
 * calendar. A calendar holds a time zone, working hours for each weekday, weekly days off, one-off
 * holidays and holidays that recur every year. The constructor fills a time-zone table and calls
 * init, which resets all form state and reads the user's rights, the time format and the existing
 * calendar names from the session. AJAX listeners and actions edit the weekly beans and holiday
 * collections in place. initCalendar loads a stored calendar into them, and submit turns them into
 * CalendarData and stores it through the WFManager kept in the session.
 */
package com.hp.ov.activator.jsf.businesscalendar;

import com.hp.ov.activator.activatorUiNLS.MsgHandler;
import com.hp.ov.activator.mwfm.WFManager;
import com.hp.ov.activator.util.businesscalendar.CalendarData;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.html.HtmlSelectBooleanCheckbox;
import javax.faces.component.html.HtmlSelectOneMenu;
import javax.faces.component.html.HtmlSelectOneRadio;
import javax.faces.context.FacesContext;
import javax.faces.event.AjaxBehaviorEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.autocomplete.AutoComplete;
import org.primefaces.component.spinner.Spinner;
import org.primefaces.event.SelectEvent;

/**
 * Kept for the life of one view, so edits made through successive AJAX requests accumulate in
 * these fields until submit, a reset or init clears them.
 */
@ManagedBean(name = "bc_Bean")
@ViewScoped

public class BusinessCalendarBean implements Serializable{

	private static final long serialVersionUID = -6740858405400111734L;

	/**
	 * CREATE builds a new calendar and refuses a name that is already stored; EDIT loads an
	 * existing calendar and replaces it on save.
	 */
	private enum BusinessCalendarMode{CREATE, EDIT};
	
	/**
	 * Current mode. init sets CREATE for admin users and EDIT for others, and the page changes it
	 * through optionSelected or setCalendarOption.
	 */
	private BusinessCalendarMode calendarOption;
	private String calendarName;
	
	/**
	 * The selectable years as SelectItems, mirrored as Integers below; populateYears fills both
	 * with the current year and the 24 years after it.
	 */
	private List <SelectItem> possibleYears = Collections.<SelectItem>emptyList();
	
	/**
	 * Passed to WFManager.retrieveBusinessCalendar, so a loaded calendar carries holidays for
	 * these years.
	 */
	private List <Integer> supportedYears = Collections.<Integer>emptyList();
	

	/**
	 * First and last entries of supportedYears, both set by populateYears.
	 */
	private int firstSupportedYear;
	
	private int lastSupportedYear;
	
	private List <SelectItem> calendarNames = Collections.<SelectItem>emptyList();
	
	/**
	 * Descriptions from listOfTimeZones, in table order, used as the entries of the time-zone
	 * menu.
	 */
	private List <String> timeZones = Collections.<String>emptyList();
	
	 /**
	  * Holds a description such as "(GMT-03:30) Newfoundland", not a zone ID; getTimeZoneId and
	  * getTimeZone map it back to the ID.
	  */
	 private String selectedTimeZone;
	
	
	/**
	 * Chosen from the session in init; it controls how hours are split into marker and hour and
	 * how they are rebuilt on save.
	 */
	private boolean twelveHourFormat;
	
	/**
	 * Locale AM marker; amPmToInt treats every other marker as PM.
	 */
	private String amString;
	
	private String pmString;
	
	/**
	 * Seven beans ordered from the locale's first day of the week, each carrying its Calendar
	 * weekday constant as its index.
	 */
	private WeeklyCalendarBean weeklyCalendars[];
	
	/**
	 * Date picked for a new one-off holiday, set by holidaySelect or holidayChange and read by
	 * addHoliday.
	 */
	private Date selectedHoliday;
	
	/**
	 * Rows chosen on the page for the delete and make-recurring actions further down.
	 */
	private HolidayBean selectedOneOffHoliday;
	private HolidayBean selectedRecHoliday;

	/**
	 * Date picked for a new recurring holiday; only its day and month matter when it is compared.
	 */
	private Date selectedRecurringHoliday;
	
	
	private Date startDate;
	
	private String datePattern;
	
	private String datePatternWithoutYear;

	/**
	 * Recurring holidays; on load their year is set to the selected year, and comparisons ignore
	 * the year.
	 */
	private Vector<HolidayBean> recurringHolidays = null;
	
	/**
	 * One-off holidays grouped by year, with year Y stored under key Y - 1900. Keys are created on
	 * demand by safelyAddToOneOffHolidays, or all at once by initCalendar.
	 */
	private Map<Integer, Vector<HolidayBean>> oneOffHolidays = null;

	
	private Date currentDate;
	
	/**
	 * These two flags select which entries getHolidayCategories offers.
	 */
	private boolean holiday = false;
	
	private boolean recurringHoliday = false;
	
	private String holidayOption;
	private String editOptionLabel;
	
	/**
	 * getFirstDayOfWeek minus one, so a Sunday start gives 0 and a Monday start gives 1.
	 */
	private int firstWeekDay;
	
	/**
	 * Client id that every message from this bean is posted under, except the duplicate-name error
	 * in submit.
	 */
	private final String ERROR_MESSAGE_ID = "calendarform:errorMessage";
	
	private final String HOLIDAY_CONSTANT = "holiday";
	private final String REC_HOLIDAY = "rec_holiday";
	private final String REMOVE_HOLIDAY = "remove_holiday";
	private final String REMOVE_REC_HOLIDAY = "remove_rec_holiday";
	
	private final int NUMBER_OF_YEARS = 25;
	
	/**
	 * Selected year as text. It is parsed wherever holidays are grouped by year, so it must stay
	 * numeric.
	 */
	private String year;
	
	/**
	 * Maps a zone ID to its display description. Insertion order is kept, so the menu follows the
	 * table built in the constructor, and zones missing from it are appended when first met.
	 */
	private LinkedHashMap <String, String> listOfTimeZones = new LinkedHashMap<String, String>();
	
    
	private boolean disableDelete;
	
	/**
	 * Read from the session flag mwfm_services in init; non-admin users get the view label and are
	 * held in EDIT mode.
	 */
	private boolean adminUser;
	
	

	/**
	 * The table must be filled before init runs, because init looks up the default zone here and
	 * appends it when it is absent.
	 */
	public BusinessCalendarBean(){

		listOfTimeZones.put("Etc/GMT+12", "(GMT-12:00) International Date Line West");
		listOfTimeZones.put("Pacific/Apia", "(GMT-11:00) Midway Island, Samoa");
		listOfTimeZones.put("Pacific/Honolulu", "(GMT-10:00) Hawaii");
		listOfTimeZones.put("America/Anchorage", "(GMT-09:00) Alaska");
		listOfTimeZones.put("America/Los_Angeles", "(GMT-08:00) Pacific Time (US & Canada); Tijuana");
		listOfTimeZones.put("America/Phoenix", "(GMT-07:00) Arizona");
		listOfTimeZones.put("America/Denver", "(GMT-07:00) Mountain Time (US & Canada)");
		listOfTimeZones.put("America/Chihuahua", "(GMT-07:00) Chihuahua, La Paz, Mazatlan");
		listOfTimeZones.put("America/Managua", "(GMT-06:00) Central America");
		listOfTimeZones.put("America/Regina", "(GMT-06:00) Saskatchewan");
		listOfTimeZones.put("America/Mexico_City", "(GMT-06:00) Guadalajara, Mexico City, Monterrey");
		listOfTimeZones.put("America/Chicago", "(GMT-06:00) Central Time (US & Canada)");
		listOfTimeZones.put("America/Indianapolis", "(GMT-05:00) Indiana (East)");
		listOfTimeZones.put("America/Bogota", "(GMT-05:00) Bogota, Lima, Quito");
		listOfTimeZones.put("America/New_York", "(GMT-05:00) Eastern Time (US & Canada)");
		listOfTimeZones.put("America/Caracas", "(GMT-04:00) Caracas, La Paz");
		listOfTimeZones.put("America/Santiago", "(GMT-04:00) Santiago");
		listOfTimeZones.put("America/Halifax", "(GMT-04:00) Atlantic Time (Canada)");
		listOfTimeZones.put("America/St_Johns", "(GMT-03:30) Newfoundland");
		listOfTimeZones.put("America/Buenos_Aires", "(GMT-03:00) Buenos Aires, Georgetown");
		listOfTimeZones.put("America/Godthab", "(GMT-03:00) Greenland");
		listOfTimeZones.put("America/Sao_Paulo", "(GMT-03:00) Brasilia");
		listOfTimeZones.put("America/Noronha", "(GMT-02:00) Mid-Atlantic");
		listOfTimeZones.put("Atlantic/Cape_Verde", "(GMT-01:00) Cape Verde Is.");
		listOfTimeZones.put("Atlantic/Azores", "(GMT-01:00) Azores");
		listOfTimeZones.put("Africa/Casablanca", "(GMT) Casablanca, Monrovia");
		listOfTimeZones.put("Europe/London", "(GMT) Greenwich Mean Time : Dublin, Edinburgh, Lisbon, London");
		listOfTimeZones.put("Africa/Lagos", "(GMT+01:00) West Central Africa");
		listOfTimeZones.put("Europe/Berlin", "(GMT+01:00) Amsterdam, Berlin, Bern, Rome, Stockholm, Vienna");
		listOfTimeZones.put("Europe/Paris", "(GMT+01:00) Brussels, Copenhagen, Madrid, Paris");
		listOfTimeZones.put("Europe/Sarajevo", "(GMT+01:00) Sarajevo, Skopje, Warsaw, Zagreb");
		listOfTimeZones.put("Europe/Belgrade", "(GMT+01:00) Belgrade, Bratislava, Budapest, Ljubljana, Prague");
		listOfTimeZones.put("Africa/Johannesburg", "(GMT+02:00) Harare, Pretoria");
		listOfTimeZones.put("Asia/Jerusalem", "(GMT+02:00) Jerusalem");
		listOfTimeZones.put("Europe/Istanbul", "(GMT+02:00) Athens, Istanbul, Minsk");
		listOfTimeZones.put("Europe/Helsinki", "(GMT+02:00) Helsinki, Kyiv, Riga, Sofia, Tallinn, Vilnius");
		listOfTimeZones.put("Africa/Cairo", "(GMT+02:00) Cairo");
		listOfTimeZones.put("Europe/Bucharest", "(GMT+02:00) Bucharest");
		listOfTimeZones.put("Africa/Nairobi", "(GMT+03:00) Nairobi");
		listOfTimeZones.put("Asia/Riyadh", "(GMT+03:00) Kuwait, Riyadh");
		listOfTimeZones.put("Europe/Moscow", "(GMT+03:00) Moscow, St. Petersburg, Volgograd");
		listOfTimeZones.put("Asia/Baghdad", "(GMT+03:00) Baghdad");
		listOfTimeZones.put("Asia/Tehran", "(GMT+03:30) Tehran");
		listOfTimeZones.put("Asia/Muscat", "(GMT+04:00) Abu Dhabi, Muscat");
		listOfTimeZones.put("Asia/Tbilisi", "(GMT+04:00) Baku, Tbilisi, Yerevan");
		listOfTimeZones.put("Asia/Kabul", "(GMT+04:30) Kabul");
		listOfTimeZones.put("Asia/Karachi", "(GMT+05:00) Islamabad, Karachi, Tashkent");
		listOfTimeZones.put("Asia/Yekaterinburg", "(GMT+05:00) Ekaterinburg");
		listOfTimeZones.put("Asia/Calcutta", "(GMT+05:30) Chennai, Kolkata, Mumbai, New Delhi");
		listOfTimeZones.put("Asia/Katmandu", "(GMT+05:45) Kathmandu");
		listOfTimeZones.put("Asia/Colombo", "(GMT+06:00) Sri Jayawardenepura");
		listOfTimeZones.put("Asia/Dhaka", "(GMT+06:00) Astana, Dhaka");
		listOfTimeZones.put("Asia/Novosibirsk", "(GMT+06:00) Almaty, Novosibirsk");
		listOfTimeZones.put("Asia/Rangoon", "(GMT+06:30) Rangoon");
		listOfTimeZones.put("Asia/Bangkok", "(GMT+07:00) Bangkok, Hanoi, Jakarta");
		listOfTimeZones.put("Asia/Krasnoyarsk", "(GMT+07:00) Krasnoyarsk");
		listOfTimeZones.put("Australia/Perth", "(GMT+08:00) Perth");
		listOfTimeZones.put("Asia/Taipei", "(GMT+08:00) Taipei");
		listOfTimeZones.put("Asia/Singapore", "(GMT+08:00) Kuala Lumpur, Singapore");
		listOfTimeZones.put("Asia/Hong_Kong", "(GMT+08:00) Beijing, Chongqing, Hong Kong, Urumqi");
		listOfTimeZones.put("Asia/Irkutsk", "(GMT+08:00) Irkutsk, Ulaan Bataar");
		listOfTimeZones.put("Asia/Tokyo", "(GMT+09:00) Osaka, Sapporo, Tokyo");
		listOfTimeZones.put("Asia/Seoul", "(GMT+09:00) Seoul");
		listOfTimeZones.put("Asia/Yakutsk", "(GMT+09:00) Yakutsk");
		listOfTimeZones.put("Australia/Darwin", "(GMT+09:30) Darwin");
		listOfTimeZones.put("Australia/Adelaide", "(GMT+09:30) Adelaide");
		listOfTimeZones.put("Pacific/Guam", "(GMT+10:00) Guam, Port Moresby");
		listOfTimeZones.put("Australia/Brisbane", "(GMT+10:00) Brisbane");
		listOfTimeZones.put("Asia/Vladivostok", "(GMT+10:00) Vladivostok");
		listOfTimeZones.put("Australia/Hobart", "(GMT+10:00) Hobart");
		listOfTimeZones.put("Australia/Sydney", "(GMT+10:00) Canberra, Melbourne, Sydney");
		listOfTimeZones.put("Asia/Magadan", "(GMT+11:00) Magadan, Solomon Is., New Caledonia");
		listOfTimeZones.put("Pacific/Fiji", "(GMT+12:00) Fiji, Kamchatka, Marshall Is.");
		listOfTimeZones.put("Pacific/Auckland", "(GMT+12:00) Auckland, Wellington");
		listOfTimeZones.put("Pacific/Tongatapu", "(GMT+13:00) Nuku'alofa");
		init();
	}
	
	
	
	/**
	 * Resets the bean to an empty calendar; it runs from the constructor, after a successful save
	 * or delete, and when CREATE is chosen or reset. It needs a current FacesContext and the
	 * session attributes mwfm_services (a Boolean) and business_calendar_time_format (a String); a
	 * null in either throws when it is unboxed or compared.
	 */
	private void init(){
		populateYears();
		setCalendarEditable(false);
		
		FacesContext context = FacesContext.getCurrentInstance();
		Map<String,Object> sessionMap = context.getExternalContext().getSessionMap();
		adminUser = ((Boolean)sessionMap.get("mwfm_services")).booleanValue();
		String timeFormat = (String)sessionMap.get("business_calendar_time_format");
		
		// unknown formats fall back to 12hr
		if(timeFormat.equals("12hr")){
			twelveHourFormat = true;
		}else if (timeFormat.equals("24hr")){
			twelveHourFormat = false;
		}else{
			twelveHourFormat = true;
		}
		
		// Must run after twelveHourFormat is set, because each weekly bean copies the format and
		// takes 12 or 23 as its maximum hour.
		populateWeeklyCalendar();
		calendarOption = BusinessCalendarMode.CREATE;
		calendarName = null;
		
		disableDelete = true;
		
		startDate = new Date(System.currentTimeMillis());
		
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(startDate);
        
        // Fresh collections. oneOffHolidays starts with no keys, so readers check containsKey or
        // go through safelyAddToOneOffHolidays.
        recurringHolidays = new Vector();
        oneOffHolidays = new HashMap<Integer, Vector<HolidayBean>>();
        
        // The default date instance's pattern for the default locale; the cast relies on that
        // instance being a SimpleDateFormat.
        datePattern = ((SimpleDateFormat) DateFormat.
                getDateInstance()).toPattern();
        // Removes the year letters together with any separators on either side. For dd/MM/yyyy the
        // match is "/yyyy", which leaves dd/MM; for MMM d, yyyy the match is ", yyyy", which
        // leaves MMM d.
        datePatternWithoutYear = datePattern.replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "");
        // HolidayBean receives both patterns through its static setters before any holiday bean is
        // built here.
        HolidayBean.setDatePattern(datePattern);
        HolidayBean.setDatePatternWithoutYear(datePatternWithoutYear);
        
        // The default zone's description becomes the selection. A default zone that is not in the
        // table is added first so that the menu can show it.
        if(listOfTimeZones.containsKey(TimeZone.getDefault().getID())){
        	selectedTimeZone = listOfTimeZones.get(TimeZone.getDefault().getID());
        }else{
        	selectedTimeZone = addToListOfTimeZones(TimeZone.getDefault());
        }
        
        // Rebuilt after the possible addition so that the new description appears in the menu.
        populateTimeZones();
        
        // If the names cannot be read, calendarNames keeps its previous value and a localized
        // error is posted that joins error_header, error_message and the exception text.
        try{
        	populateCalendarNames();
        }catch(Exception e){
        	e.printStackTrace();
        	/**Draw an error message in case we have te exception*/
        	
             //Current locale
            Locale loc = context.getExternalContext().getRequestLocale();
 
            //Resource bundle for business calendar
           ResourceBundle businessCalendarGUIRB = null;
            try{
            	// When the bundle for the request locale is missing, the English bundle is tried
            	// instead; if that is missing too, init throws.
            	businessCalendarGUIRB = ResourceBundle.getBundle("jsf_resources.businessCalendarGUIRB", loc);
            }catch(MissingResourceException mre){
            	  //Multi language support
                //We have to use delegation bundle
         	    loc = new Locale(Locale.ENGLISH.getLanguage());
         	    businessCalendarGUIRB = ResourceBundle.getBundle("jsf_resources.businessCalendarGUIRB",	loc);

            }
            String errorHeader = businessCalendarGUIRB.getString("error_header");
        	String errorMessage = businessCalendarGUIRB.getString("error_message");
        	FacesMessage msg  = new FacesMessage();
        	String detail = errorHeader + ": " + errorMessage + ": " + e.getLocalizedMessage() + ".";
        	msg.setSeverity(FacesMessage.SEVERITY_ERROR);
            msg.setSummary(detail);
            msg.setDetail(detail);
            context.addMessage(ERROR_MESSAGE_ID, msg);
        }
        
        //Current locale
        Locale loc = context.getExternalContext().getRequestLocale();
 
        //Resource bundle for business calendar
        ResourceBundle businessCalendarGUIRB = null;
        try{
        	businessCalendarGUIRB = ResourceBundle.getBundle("jsf_resources.businessCalendarGUIRB", loc);
        }
        catch(MissingResourceException mre){
            //Multi language support
         	  //We have to use delegation bundle
         	loc = new Locale(Locale.ENGLISH.getLanguage());
         	businessCalendarGUIRB = ResourceBundle.getBundle("jsf_resources.businessCalendarGUIRB",	loc);

         }
        
        // Admins get the edit_calendar label. Everyone else gets view_calendar and is put straight
        // into EDIT mode, so they can only load existing calendars.
        if (adminUser) {
        	editOptionLabel = businessCalendarGUIRB.getString("edit_calendar");
        }
        else {
        	editOptionLabel = businessCalendarGUIRB.getString("view_calendar");
        	calendarOption = BusinessCalendarMode.EDIT;
        }
	}

	
	// Add a new time zone to the list of available timezones

	private String addToListOfTimeZones(TimeZone tz){


		// Builds a description in the table's "(GMT±hh:mm) name" form from the raw offset, so
		// daylight saving is ignored, then stores it under the zone ID and returns it. For +5:45
		// the offset is 20700000 ms, which gives 5 hours with a remainder of 2700000 ms, or 45
		// minutes, so the text starts "(GMT+05:45)".
		String tzDescription = null;
		String shortTimeZone = tz.getDisplayName();
		int totalRawOffset = tz.getRawOffset();
		int rawOffsetHours = totalRawOffset / (3600*1000);
		// The remainder keeps the sign of the offset. -3:30 is -12600000 ms, which gives -3 hours
		// and -30 minutes, so the minutes are made positive and the sign is taken from the hours.
		int rawOffsetMinutes = (totalRawOffset % (3600*1000)) / (60* 1000);
		if (rawOffsetMinutes < 0) {
			rawOffsetMinutes = rawOffsetMinutes * -1;
		}
		int zeroInt = 0;
		int rawOffsetHoursAbs;
		if (rawOffsetHours < 0) {
			rawOffsetHoursAbs = rawOffsetHours * -1;
		}
		else {
			rawOffsetHoursAbs = rawOffsetHours;
		}
		String rawOffsetHour = null;
		// Pads the hours to two digits and adds the sign, with zero counted as positive; -3
		// becomes "-03" and 10 becomes "+10".
		if (rawOffsetHoursAbs < 10) {
			if (rawOffsetHours < 0) {
				rawOffsetHour = "-0" + rawOffsetHoursAbs;
			}
			else {
				rawOffsetHour = "+0" + rawOffsetHoursAbs;
			}

		}
		else {
			if (rawOffsetHours < 0) {
				rawOffsetHour = "-" + rawOffsetHoursAbs;
			}
			else {
				rawOffsetHour = "+" + rawOffsetHoursAbs;
			}
		}
		String rawOffsetMinute = null;
		if (rawOffsetMinutes < 10) {
					rawOffsetMinute = "0" + rawOffsetMinutes;
		}
		else {
					rawOffsetMinute = "" + rawOffsetMinutes;
		}
		tzDescription = "(GMT" + rawOffsetHour + ":" + rawOffsetMinute + ") " + shortTimeZone;

		// Adds the entry, or replaces it if the ID is already present; callers rebuild timeZones
		// afterwards where the menu must show it.
		listOfTimeZones.put(tz.getID(), tzDescription);
		return tzDescription;
	}
	/**
	 * Returns the mode as its constant name, the same text the radio buttons post back.
	 */
	public String getCalendarOption() {
		return calendarOption.toString();
	}

	/**
	 * valueOf accepts only CREATE or EDIT; any other text throws IllegalArgumentException, and
	 * null throws NullPointerException.
	 */
	public void setCalendarOption(String calendarOption) {
		this.calendarOption = BusinessCalendarMode.valueOf(calendarOption);
	}

	
	public String getCalendarOptionCreate() {
		return BusinessCalendarMode.CREATE.toString();
	}

	public String getCalendarOptionEdit() {
		return BusinessCalendarMode.EDIT.toString();
	}

	public String getCalendarName() {
		return calendarName;
	}

	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}

	public List <SelectItem> getPossibleYears(){
		return possibleYears;
	}
	
	public void setPossibleYears(List <SelectItem> possibleYears){
		this.possibleYears = possibleYears;
	}
	
	public List <Integer> getSupportedYears(){
		return supportedYears;
	}
	
	public void setSupportedYears(List <Integer> supportedYears){
		this.supportedYears = supportedYears;
	}

	public int getFirstSupportedYear(){
		return firstSupportedYear;
	}
	
	public void setFirstSupportedYear(int firstSupportedYear){
		this.firstSupportedYear = firstSupportedYear;
	}
	
	public int getLastSupportedYear(){
		return lastSupportedYear;
	}
	
	public void setLastSupportedYear(int lastSupportedYear){
		this.lastSupportedYear = lastSupportedYear;
	}

	
	/**
	 * Fills both year lists with the current year Y through Y + 24, and sets the selected year and
	 * firstSupportedYear to Y. The loop leaves its counter at Y + 25, so lastSupportedYear becomes
	 * Y + 24.
	 */
	private void populateYears(){
		final int NUMBER_OF_YEARS = 25;
		List <SelectItem> possibleYears = new ArrayList<SelectItem>();
		List <Integer> supportedYears = new ArrayList<Integer>();
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(new Date(System.currentTimeMillis()));
        int firstSupportedYear = currentDate.get(Calendar.YEAR);
        year = "" + firstSupportedYear;
        this.firstSupportedYear = firstSupportedYear;
        for (int i = 0; i < NUMBER_OF_YEARS; i++) {
        	SelectItem d = new SelectItem("" + firstSupportedYear);
        	possibleYears.add(d);
        	Integer j = new Integer(firstSupportedYear);
        	supportedYears.add(j);
            firstSupportedYear++;
        }
        setPossibleYears(possibleYears);
        setSupportedYears(supportedYears);
        lastSupportedYear = firstSupportedYear - 1;
	}
	
	/**
	 * Reads the names from the session's WFManager. A null list yields an empty menu, while a
	 * missing manager or a failing call throws back to init.
	 */
	private void populateCalendarNames() throws Exception{
		WFManager mgr = null;
		FacesContext context = null;
		context = FacesContext.getCurrentInstance();
		Map<String,Object> sessionMap = context.getExternalContext().getSessionMap();
		mgr = (WFManager)sessionMap.get("mwfm_session");
		List<String> mgr_calendarNames = mgr.getCalendarNames();
		List<SelectItem> calendarNames = new ArrayList<SelectItem>();
		if(mgr_calendarNames!=null){
			SelectItem item = null;
			for(int i=0;i<mgr_calendarNames.size();i++){
				item = new SelectItem(mgr_calendarNames.get(i));
				
				calendarNames.add(item);
			}
		}
		setCalendarNames(calendarNames);
		
		
		
	}
	
	/**
	 * Builds seven empty weekly beans in the locale's week order. Names come from
	 * DateFormatSymbols weekday names, which are indexed by the same Calendar constants used as
	 * bean indexes. In 12-hour mode the start defaults to the AM marker and the end to the PM
	 * marker, and every bean starts not dirty.
	 */
	private void populateWeeklyCalendar(){
		weeklyCalendars = new WeeklyCalendarBean[7];
		
		int iaWeekOfTheDays[] = getWeekDaysIndexes();
		
		DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
		String[] weekdays =  dfs.getWeekdays();
		String[] amPmStrings = dfs.getAmPmStrings();
		WeeklyCalendarBean weeklyCalendar = null;
		for(int i=0;i<iaWeekOfTheDays.length;i++){
			weeklyCalendar = new WeeklyCalendarBean();
			weeklyCalendar.setWeekName(weekdays[iaWeekOfTheDays[i]]);
			weeklyCalendar.setTwelveHourFormat(twelveHourFormat);
			if(twelveHourFormat){
				weeklyCalendar.setAmpmStart(amPmStrings[0]);
				weeklyCalendar.setAmpmEnd(amPmStrings[1]);
			}
			
			weeklyCalendar.setMaxHour(twelveHourFormat?12:23);
			weeklyCalendar.setMaxMin(59);
			weeklyCalendar.setIndex(iaWeekOfTheDays[i]);
			
			weeklyCalendar.setDirty(false);
			weeklyCalendars[i] = weeklyCalendar;
			
		}
		amString = amPmStrings[0];
		pmString = amPmStrings[1];
	}
	
	/**
	 * Returns the Calendar weekday constants rotated so that the locale's first day comes first,
	 * and sets firstWeekDay as a side effect. With Monday first, Sunday is smaller and is held
	 * back, Tuesday to Saturday follow Monday, and Sunday is appended last.
	 */
	private int[] getWeekDaysIndexes() {
		Calendar calendar = Calendar.getInstance();

		int iaWeekInts[] = new int[7];
		iaWeekInts[0] = Calendar.SUNDAY;
		iaWeekInts[1] = Calendar.MONDAY;
		iaWeekInts[2] = Calendar.TUESDAY;
		iaWeekInts[3] = Calendar.WEDNESDAY;
		iaWeekInts[4] = Calendar.THURSDAY;
		iaWeekInts[5] = Calendar.FRIDAY;
		iaWeekInts[6] = Calendar.SATURDAY;

		int first_day_of_week = calendar.getFirstDayOfWeek();
		firstWeekDay = first_day_of_week - 1;

		Vector v = new Vector();
		Vector vRemainingDays = new Vector();
		v.addElement(first_day_of_week);

		for (int i = 0; i < iaWeekInts.length; i++) {
			// Skips the first day, which is already at the front.
			if (!v.contains(iaWeekInts[i])) { //if the integer value isn't already in the vector

				// Store remaining days and add them later to ensure proper order
				if (iaWeekInts[i] < first_day_of_week) {
					vRemainingDays.add(iaWeekInts[i]);
				} else {
					v.addElement(iaWeekInts[i]);
				}
			}
		}
// Add remaining days at end of week
		for (int i = 0; i < vRemainingDays.size(); i++) {
			v.addElement(vRemainingDays.elementAt(i));
		}

// Convert vector to int array for calling method
		int iaWeekDays[] = new int[7];

		for (int i = 0; i < v.size(); i++) {
			iaWeekDays[i] = ((Integer) v.elementAt(i)).intValue();
		}
		return(iaWeekDays);
	}
	
	
	/**
	 * The four time listeners share this shape. The menu value carries both a weekday index and a
	 * number, which Util.getIdx and Util.getVal split, and the bean with the matching index gets
	 * the parsed number. A non-numeric value throws NumberFormatException; an index that matches
	 * no bean changes nothing.
	 */
	public void startHourChanged(AjaxBehaviorEvent event){
		plnDebug("startHourChanged - "  + event.getSource());
		HtmlSelectOneMenu menu = (HtmlSelectOneMenu)event.getSource();
		
		String item = (String)menu.getValue();
		plnDebug("startHourChanged - item = "  + item);
		String idx = Util.getIdx(item);
		String val = Util.getVal(item);
		plnDebug("startHourChanged - idx/val = "  + idx + "/" + val);
		for(WeeklyCalendarBean b : weeklyCalendars){
			if(idx.equals("" + b.getIndex())){
				plnDebug("startHourChanged - found index: " + idx);
				b.setStartHour(Integer.parseInt(val));
			}
		}
	}
	
	/**
	 * Same lookup as startHourChanged, but it sets the start minute.
	 */
	public void startMinChanged(AjaxBehaviorEvent event){
		plnDebug("startMinChanged - "  + event.getSource());
		HtmlSelectOneMenu menu = (HtmlSelectOneMenu)event.getSource();
		
		String item = (String)menu.getValue();
		plnDebug("startMinChanged - item = "  + item);
		String idx = Util.getIdx(item);
		String val = Util.getVal(item);
		plnDebug("startMinChanged - idx/val = "  + idx + "/" + val);
		for(WeeklyCalendarBean b : weeklyCalendars){
			if(idx.equals("" + b.getIndex())){
				plnDebug("startMinChanged - found index: " + idx);
				b.setStartMin(Integer.parseInt(val));
			}
		}
	}
	
	/**
	 * Same lookup as startHourChanged, but it sets the end hour.
	 */
	public void endHourChanged(AjaxBehaviorEvent event){
		plnDebug("endHourChanged - "  + event.getSource());
		HtmlSelectOneMenu menu = (HtmlSelectOneMenu)event.getSource();
		
		String item = (String)menu.getValue();
		plnDebug("endHourChanged - item = "  + item);
		String idx = Util.getIdx(item);
		String val = Util.getVal(item);
		plnDebug("endHourChanged - idx/val = "  + idx + "/" + val);
		for(WeeklyCalendarBean b : weeklyCalendars){
			if(idx.equals("" + b.getIndex())){
				plnDebug("endHourChanged - found index: " + idx);
				b.setEndHour(Integer.parseInt(val));
			}
		}
	}
	
	/**
	 * Same lookup as startHourChanged, but it sets the end minute.
	 */
	public void endMinChanged(AjaxBehaviorEvent event){
		plnDebug("endMinChanged - "  + event.getSource());
		HtmlSelectOneMenu menu = (HtmlSelectOneMenu)event.getSource();
		
		String item = (String)menu.getValue();
		plnDebug("endMinChanged - item = "  + item);
		String idx = Util.getIdx(item);
		String val = Util.getVal(item);
		plnDebug("endMinChanged - idx/val = "  + idx + "/" + val);
		for(WeeklyCalendarBean b : weeklyCalendars){
			if(idx.equals("" + b.getIndex())){
				plnDebug("endMinChanged - found index: " + idx);
				b.setEndMin(Integer.parseInt(val));
			}
		}
	}
	
	/**
	 * Reads the mode from the radio button; choosing CREATE resets the whole form through init. In
	 * both cases the form stays locked until a name is chosen or typed.
	 */
	public void optionSelected(AjaxBehaviorEvent event){
		plnDebug("optionSelected: " + event.getSource());
		HtmlSelectOneRadio radio = (HtmlSelectOneRadio)event.getSource();
		plnDebug("optionSelected: value = "  + radio.getValue());
		calendarOption = BusinessCalendarMode.valueOf(""+radio.getValue());
		if(calendarOption == BusinessCalendarMode.CREATE){
			/**if is creat option selected then we call init method
			 * to reinitialize the screen
			 */
			init();
		}
		setCalendarEditable(false);
	}
	
	/**
	 * Gates editing of the form. It is false after init and after optionSelected, and true once a
	 * name is selected or changed.
	 */
	private boolean calendarEditable = true;
	
	/**
	 * Returns the same flag as isCaldendarEditable.
	 */
	public boolean getCaldendarEditable(){
		plnDebug("getCalendarEditable = " + calendarEditable);
		return calendarEditable;
	}
	
	public boolean isCaldendarEditable() {
		plnDebug("isCalendarEditable = " + calendarEditable);
		return calendarEditable;
	}
	public void setCalendarEditable(boolean calendarEnabled) {
		this.calendarEditable = calendarEnabled;
		plnDebug("setCalendarEditable = " + calendarEditable);
	}
	
	
	
	/**
	 * Records the chosen name and, in EDIT mode, loads that calendar into the form. A failed load
	 * posts the exception text and returns before the form is unlocked. In CREATE mode the name is
	 * only recorded; a null value becomes the text "null".
	 */
	public void calendarNameSelected(SelectEvent event){
		plnDebug("calendarNameSelected: " + event.getSource());
		
		
		AutoComplete autoComplete = (AutoComplete)event.getSource();
		plnDebug("calendarNameSelected: Value = "  + autoComplete.getValue());
		calendarName = autoComplete.getValue()+"";
		
		if(calendarOption == BusinessCalendarMode.EDIT){
			
			WFManager mgr = null;
			FacesContext context = null;
			context = FacesContext.getCurrentInstance();
			Map<String,Object> sessionMap = context.getExternalContext().getSessionMap();
			mgr = (WFManager)sessionMap.get("mwfm_session");
			
			CalendarData  calendarData = null; 
			try{
				plnDebug("calendarNameSelected -- supportedYears: " + supportedYears);
				calendarData = mgr.retrieveBusinessCalendar(calendarName, supportedYears);
				plnDebug("calendarNameSelected: " + calendarData.toString());
			}catch(Exception e){
				FacesMessage message = new FacesMessage();
				message.setSeverity(FacesMessage.SEVERITY_ERROR);
				message.setDetail(e.getMessage());
				message.setSummary(e.getMessage());
				FacesContext.getCurrentInstance().addMessage(ERROR_MESSAGE_ID, message);
				return;
			}
			initCalendar(calendarData);
		}
		setCalendarEditable(true);
		
	}
	
	
	/**
	 * Typing a name also unlocks the form, but nothing is loaded.
	 */
	public void calendarNameChanged(AjaxBehaviorEvent event){
		plnDebug("calendarNameChanged: " + event.getSource());
		setCalendarEditable(true);
	}
	
	/**
	 * Replaces the form with a stored calendar: time zone, weekly hours and days off, one-off
	 * holidays grouped by year, and recurring holidays. A zone ID missing from the table is added
	 * to it and to the menu first.
	 */
	private void initCalendar(CalendarData calendarData){
		
		if(listOfTimeZones.containsKey(calendarData.getTimezone())){
			setSelectedTimeZone(listOfTimeZones.get(calendarData.getTimezone()));
		}else{
			selectedTimeZone = addToListOfTimeZones(TimeZone.getTimeZone(calendarData.getTimezone()));
			populateTimeZones();
		}
		
		List<Integer> weeklyHolidays = calendarData.getWeeklyHolidays();
		
		// The cast needs the stored weekly day-off list to be an ArrayList; any other List type
		// throws ClassCastException.
		populateWeeklyCalendar(calendarData.getBusinessHours(),(ArrayList)weeklyHolidays);
		
		
		List weeklyCalendar = calendarData.getYearlyHolidays();
		
		/**init the one off holidays map
		 * this map will enable us to use the spinner bar 
		 * to change year and show the corresponding one off holidays
		 */
		oneOffHolidays = new HashMap<Integer, Vector<HolidayBean>>();
		// Pre-creates keys 0 to 199, which cover years 1900 to 2099 after the offset, so the add
		// below needs no key check.
		for(int i=0; i<200; i++) {
			oneOffHolidays.put(i, new Vector());
		}
		
		recurringHolidays = new Vector();
		if(weeklyCalendar!=null){
			
			HolidayBean holidayBean = null;
			Calendar calendar = null;
			for(int i=0; i<weeklyCalendar.size();i++){
				calendar = (Calendar)weeklyCalendar.get(i);
				holidayBean = new HolidayBean();
				holidayBean.setDate(calendar.getTime());
				plnDebug("initCalendar - one-off-holiday-year: " + (calendar.get(Calendar.YEAR)-1900));
				// A holiday in year Y goes under key Y - 1900, the same key used by addHoliday and
				// getOneOffHolidays.
				oneOffHolidays.get(calendar.get(Calendar.YEAR)-1900).add(holidayBean);
				
			}
			
		}
		
		List recurrintHolidaysLst  = calendarData.getRecurringHolidays();
		
		
		if(recurrintHolidaysLst !=null){
			HolidayBean holidayBean = null;
			Calendar calendar = null;
			for(int i=0; i<recurrintHolidaysLst.size();i++){
				calendar = (Calendar)recurrintHolidaysLst.get(i);
				holidayBean = new HolidayBean();
				// Moves each recurring date into the selected year, so the list shows it against
				// that year. This changes the Calendar object held by calendarData.
				calendar.set(Calendar.YEAR, Integer.parseInt(year));
				holidayBean.setDate(calendar.getTime());
				holidayBean.setRecurring(true);
				holidayBean.setNewItem(false);
				this.recurringHolidays.add(holidayBean);
			}
		}
		// Sorts each year's list and the recurring list in place by the natural order of
		// HolidayBean.
		sortHolidays();
	}
	
	/**
	 * Collections.sort requires HolidayBean to be Comparable. Empty lists are left unchanged.
	 */
	private void sortHolidays() {
		Set<Integer> s = oneOffHolidays.keySet();
		for (Integer i : s) {

            Collections.sort( oneOffHolidays.get(i) );
        }
		
		Collections.sort( recurringHolidays );
	}
	
	/**
	 * Builds the seven weekly beans from stored data. businessHours maps a weekday constant to a
	 * list of start and end Calendars, and weeklyHolidays lists the weekday constants that are
	 * days off. A day with no entry keeps empty times.
	 */
	private void populateWeeklyCalendar(HashMap<Integer, List<Calendar>> businessHours,ArrayList<Integer> weeklyHolidays){
		weeklyCalendars = new WeeklyCalendarBean[7];
		
		int iaWeekOfTheDays[] = getWeekDaysIndexes();
		
		DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
		String[] weekdays =  dfs.getWeekdays();
		String[] amPmStrings = dfs.getAmPmStrings();
		WeeklyCalendarBean weeklyBean = null;
		Calendar cal1 = null; 
		Calendar cal2 = null;;
		List<Calendar> businessTxt = null;
		for(int i=0;i<iaWeekOfTheDays.length;i++){
			weeklyBean = new WeeklyCalendarBean();
				weeklyBean.setWeekName(weekdays[iaWeekOfTheDays[i]]);
				businessTxt = businessHours.get(iaWeekOfTheDays[i]);
				
				if(businessTxt!=null){
					// Element 0 is the start and element 1 the end; a list shorter than two throws
					// IndexOutOfBoundsException.
					cal1 = businessTxt.get(0);
					cal2 = businessTxt.get(1);
					
				}
				/**
				 * 12 -hours
				 */
				weeklyBean.setTwelveHourFormat(twelveHourFormat);
				if(twelveHourFormat){
					if(businessTxt==null){
						weeklyBean.setAmpmStart(amPmStrings[0]);
						weeklyBean.setAmpmEnd(amPmStrings[1]);
					}else{
						// Converts a 24-hour hour into a marker and an hour: 9 gives AM 9, 17
						// gives PM 5, 12 gives PM 0, and 0 gives AM 0.
						int amPm1 = cal1.get(Calendar.HOUR_OF_DAY);
						
						if(amPm1<12){
							weeklyBean.setAmpmStart(amPmStrings[0]);
							if(amPm1<10){
								weeklyBean.setStartHour(amPm1);
								
							}else{
								weeklyBean.setStartHour(amPm1);
							}
							
						}else{
							weeklyBean.setAmpmStart(amPmStrings[1]);	
							if((amPm1-12)<10){
								weeklyBean.setStartHour(amPm1 - 12);
								
							}else{
								weeklyBean.setStartHour(amPm1 - 12);
							}
						}
						if(cal1.get(Calendar.MINUTE)<10){
							weeklyBean.setStartMin(cal1.get(Calendar.MINUTE));
						}else{
							weeklyBean.setStartMin(cal1.get(Calendar.MINUTE));
						}
						// The end time is split the same way; 17:30 gives the PM marker, hour 5
						// and minute 30.
						int amPm2 = cal2.get(Calendar.HOUR_OF_DAY);
						
						if(amPm2<12){
							weeklyBean.setAmpmEnd(amPmStrings[0]);
							if(amPm2<10){
								weeklyBean.setEndHour(amPm2);
								
							}else{
								weeklyBean.setEndHour(amPm2);
							}
							
						}else{
							weeklyBean.setAmpmEnd(amPmStrings[1]);	
							if((amPm2-12)<10){
								weeklyBean.setEndHour(amPm2 - 12);
								
							}else{
								weeklyBean.setEndHour(amPm2 - 12);
							}
						}
						if(cal2.get(Calendar.MINUTE)<10){
							weeklyBean.setEndMin(cal2.get(Calendar.MINUTE));
						}else{
							weeklyBean.setEndMin(cal2.get(Calendar.MINUTE));
						}
						
					}
					
					
				}else{
					// In 24-hour mode the stored hour and minute are copied unchanged.
					if(businessTxt!=null){
						if(cal1.get(Calendar.HOUR_OF_DAY)<10){
							weeklyBean.setStartHour(cal1.get(Calendar.HOUR_OF_DAY));
						}else{
							weeklyBean.setStartHour(cal1.get(Calendar.HOUR_OF_DAY));
						}
						
						if(cal1.get(Calendar.MINUTE)<10){
							weeklyBean.setStartMin(cal1.get(Calendar.MINUTE));
						}else{
							weeklyBean.setStartMin(cal1.get(Calendar.MINUTE));
						}
						
						
						if(cal2.get(Calendar.HOUR_OF_DAY)<10){
							weeklyBean.setEndHour(cal2.get(Calendar.HOUR_OF_DAY));
						}else{
							weeklyBean.setEndHour(cal2.get(Calendar.HOUR_OF_DAY));
						}
						
						if(cal2.get(Calendar.MINUTE)<10){
							weeklyBean.setEndMin(cal2.get(Calendar.MINUTE));
						}else{
							weeklyBean.setEndMin(cal2.get(Calendar.MINUTE));
						}
					}
				}
				
				
				weeklyBean.setMaxHour(twelveHourFormat?12:23);
				weeklyBean.setMaxMin(59);
				weeklyBean.setIndex(iaWeekOfTheDays[i]);
				// contains matches because the int weekday is boxed to an Integer.
				if(weeklyHolidays.contains(iaWeekOfTheDays[i])){
					weeklyBean.setWeeklyHoliday(true);
				}
				weeklyBean.setDirty(false);
				weeklyCalendars[i] = weeklyBean;
		}
		amString = amPmStrings[0];
		pmString = amPmStrings[1];
	}
	
	/**
	 * Only records the spinner value as text; holiday lists for the new year are then read through
	 * getOneOffHolidays.
	 */
	public void yearChanged(AjaxBehaviorEvent event){
		plnDebug("yearChanged: " + event.getSource());
		Spinner m = (Spinner)event.getSource();
		year = m.getValue() + "";
		plnDebug("yearChanged: year = "  + year);
	}
	
	
	
	/**
	 * Compares Dates exactly across every year, so the same day at a different time of day does
	 * not match.
	 */
	private boolean isOneOffHoliday(Date holiday) {
		Set<Integer> s = oneOffHolidays.keySet();
		for (Integer i : s) {
			List<HolidayBean> list = oneOffHolidays.get(i);
			for(HolidayBean h : list) {
				if(h.getDate().equals(holiday))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Matches on day and month only, through Util.datesEqualIgnoreYear.
	 */
	private boolean isRecurringHoliday(Date holiday) {
		for(HolidayBean h : recurringHolidays) {
			if(Util.datesEqualIgnoreYear(holiday, h.getDate()))
				return true;
		}
		return false;
	}
	
	public Object getToolTip(Date date){
			        return null;
	}
	
	/**
	 * Reads the request attribute named by HOLIDAY_CONSTANT and, if it is present, copies the
	 * checkbox value into its recurring flag. The loop only logs the request attributes.
	 */
	public void recurringHolidaySelected(AjaxBehaviorEvent event){
		plnDebug("recurringHolidaySelected: " + event.getSource());
		HtmlSelectBooleanCheckbox hsbc =  (HtmlSelectBooleanCheckbox)event.getSource();
		FacesContext context = FacesContext.getCurrentInstance();
		Map<String,Object> parent = context.getExternalContext().getRequestMap();
		Set<String> keys = parent.keySet();
		for(String k : keys){
			plnDebug("recurringHolidaySelected - k/v = " + k + "/"  + parent.get(k));
		}
		if(parent.containsKey(HOLIDAY_CONSTANT)){
			HolidayBean bean = (HolidayBean)parent.get(HOLIDAY_CONSTANT);
			plnDebug("recurringHolidaySelected - holiday: " + bean);
			bean.setRecurring((Boolean)hsbc.getValue());
		}
	}
	
	public void holidaySelect(SelectEvent event){
		// This format is used only for the debug line.
		SimpleDateFormat df = new SimpleDateFormat(getDatePattern());
		Date d = (Date)event.getObject();
		plnDebug("holidaySelect - date: " + df.format(d));
		selectedHoliday = d;
		
		
		
	}
	
	public void holidayChange(AjaxBehaviorEvent event){
		plnDebug("holidayChange : " + event.getSource());
		
		org.primefaces.component.calendar.Calendar calendar = (org.primefaces.component.calendar.Calendar)event.getSource();
		plnDebug("holidayChange - value: " + calendar.getValue());
		selectedHoliday = (Date)calendar.getValue();
		
	}
	
	public void recurringHolidaySelect(SelectEvent event){
		SimpleDateFormat df = new SimpleDateFormat(getDatePatternWithoutYear());
		Date d = (Date)event.getObject();
		plnDebug("recurringHolidaySelect - date: " + df.format(d));
		selectedRecurringHoliday = d;
	}
	
	public void recurringHolidayChange(AjaxBehaviorEvent event){
		plnDebug("recurringHolidayChange : " + event.getSource());
		
		org.primefaces.component.calendar.Calendar calendar = (org.primefaces.component.calendar.Calendar)event.getSource();
		plnDebug("recurringHolidayChange - value: " + calendar.getValue());
		plnDebug("recurringHolidayChange - sel: " + selectedRecurringHoliday);
		selectedRecurringHoliday = (Date)calendar.getValue();
	}
	
	/**
	 * Validates the picked date and adds it as a one-off holiday. A null selection posts an error
	 * and stops. A date outside the selected year only triggers a warning and is still stored
	 * under its own year. A date that is already a one-off holiday (exact match) or a recurring
	 * holiday (same day and month) is refused with an error.
	 */
	public void addHoliday(){
		
		SimpleDateFormat df = new SimpleDateFormat(getDatePattern());
		
		if(getSelectedHoliday()!=null){
			plnDebug("addHoliday - " + df.format(getSelectedHoliday()));
		}
		
		Calendar cal = Calendar.getInstance();
		if(getSelectedHoliday() == null){
			writeGrowlMessage ("specify_holiday",null, "specify_holiday", null, FacesMessage.SEVERITY_ERROR);
			return;
		}
		cal.setTime(getSelectedHoliday());
		
		plnDebug("addHoliday - calendar.YEAR: " +  cal.get(Calendar.YEAR));
		plnDebug("addHoliday - calendar.MONTH: " +  cal.get(Calendar.MONTH));
		plnDebug("addHoliday - calendar.DAY_OF_MONTH: " + cal.get(Calendar.DAY_OF_MONTH));
		
		if (cal.get(Calendar.YEAR) != Integer.parseInt(year)) {
			plnDebug("addHoliday - ERROR y/y : " +  cal.get(Calendar.YEAR) + "/" + year );
			writeGrowlMessage ("wrong_year_date",null,"wrong_year_date_hint", new Object[]{""+cal.get(Calendar.YEAR)}, FacesMessage.SEVERITY_WARN);
		}
		
		boolean exists = false;
		
		// The one-off check comes first, so a date that matches both kinds is reported as a
		// one-off holiday.
		if(isOneOffHoliday(getSelectedHoliday())){
			writeGrowlMessage ("already_holiday",null,"already_holiday_hint", new Object[]{getSelectedHoliday()}, FacesMessage.SEVERITY_ERROR);
			exists = true;
		}else{
			if(isRecurringHoliday(getSelectedHoliday())){
				writeGrowlMessage ("already_recurring_holiday",null,"already_recurring_holiday_hint", new Object[]{getSelectedHoliday()}, FacesMessage.SEVERITY_ERROR);
				exists = true;
			}
		}
		
		plnDebug("addHoliday - DAY_OF_MONTH: 4");
		plnDebug("addHoliday - MONTH: " + Calendar.MONTH);
		plnDebug("addHoliday - YEAR: " + Calendar.YEAR);
		
		if(!exists){
			final HolidayBean newHoliday = new HolidayBean();
			newHoliday.setDate(getSelectedHoliday());
			// Stored under the year of the date itself, not the selected year.
			safelyAddToOneOffHolidays(cal.get(Calendar.YEAR)-1900, newHoliday);
			writeGrowlMessage ("holiday_added",null,"holiday_added_desc", new Object[]{newHoliday.getString(),""+cal.get(Calendar.YEAR)}, FacesMessage.SEVERITY_INFO);
		}
		
		sortHolidays();
	}

	/**
	 * Creates the year's list on first use, since after init the map has no keys, and flags the
	 * new holiday as new.
	 */
	private void safelyAddToOneOffHolidays(Integer year, final HolidayBean newHoliday) {
		newHoliday.setNewItem(true);
		if (!oneOffHolidays.containsKey(year)) {
			oneOffHolidays.put(year, new Vector<HolidayBean>());
		}
		oneOffHolidays.get(year).add(newHoliday);
	}
	
	/**
	 * Adds the picked date, flagged as new, as a recurring holiday. A null selection posts an
	 * error and stops.
	 */
	public void addRecurringHoliday(){

		
		SimpleDateFormat df = new SimpleDateFormat(getDatePatternWithoutYear());
		
		if(getSelectedRecurringHoliday()!=null){
			plnDebug("addRecurringHoliday - " + df.format(getSelectedRecurringHoliday()));
		}
		
		Calendar cal = Calendar.getInstance();
		
		if(getSelectedRecurringHoliday() == null){
			writeGrowlMessage ("specify_holiday",null, "specify_holiday", null, FacesMessage.SEVERITY_ERROR);
			return;
		}
		cal.setTime(getSelectedRecurringHoliday());
		
		plnDebug("addRecurringHoliday - calendar.YEAR: " +  cal.get(Calendar.YEAR));
		plnDebug("addRecurringHoliday - calendar.MONTH: " +  cal.get(Calendar.MONTH));
		plnDebug("addRecurringHoliday - calendar.DAY_OF_MONTH: " + cal.get(Calendar.DAY_OF_MONTH));
		
		boolean exists = false;
		if(!exists){
			HolidayBean rec = new HolidayBean();
			rec.setNewItem(true);
			rec.setDate(getSelectedRecurringHoliday());
			recurringHolidays.add(rec);
		}
		
		sortHolidays();
	}
	
	/**
	 * Looks up both keys in the bundle and fills their placeholders with MessageFormat; a null
	 * parameter array leaves the placeholders as they are. Posts the result under ERROR_MESSAGE_ID
	 * with the given severity. A missing key throws MissingResourceException.
	 */
	private void writeGrowlMessage (String summaryStr, Object[] summaryParam, String detailStr, Object[] detailParam, FacesMessage.Severity serverity) {
        FacesContext context = FacesContext.getCurrentInstance();
		Locale loc = context.getExternalContext().getRequestLocale();
        
        ResourceBundle businessCalendarGUIRB = null;
        try{
        	businessCalendarGUIRB = ResourceBundle.getBundle("jsf_resources.businessCalendarGUIRB", loc);
        }
        catch(MissingResourceException mre){
            //Multi language support
         	  //We have to use delegation bundle
         	loc = new Locale(Locale.ENGLISH.getLanguage());
         	businessCalendarGUIRB = ResourceBundle.getBundle("jsf_resources.businessCalendarGUIRB",	loc);

        }
        String summary = MessageFormat.format(businessCalendarGUIRB.getString(summaryStr), summaryParam);
		String detail = MessageFormat.format(businessCalendarGUIRB.getString(detailStr), detailParam);
		
		FacesMessage msg  = new FacesMessage();
		msg.setSeverity(serverity);
		msg.setSummary(summary);
		msg.setDetail(detail);
		context.addMessage(ERROR_MESSAGE_ID, msg);
		
		plnDebug("writeGrowlMessage (summary/detail): " + summary + "/"  + detail);

	}
	
	
	/**
	 * Builds the holiday action menu from the two flags. With neither set it offers mark and
	 * mark-recurring; with only holiday set, remove and mark-recurring; with only recurringHoliday
	 * set, remove and remove-recurring. With both set the list is empty. The bundle is loaded on
	 * every call.
	 */
	public List<SelectItem> getHolidayCategories(){
		
		 Locale loc = FacesContext.getCurrentInstance().getExternalContext().getRequestLocale();
	        
	        ResourceBundle businessCalendarGUIRB = null;
	        try{
	        	businessCalendarGUIRB = ResourceBundle.getBundle("jsf_resources.businessCalendarGUIRB", loc);
	        }
	        catch(MissingResourceException mre){
	            //Multi language support
	         	  //We have to use delegation bundle
	         	loc = new Locale(Locale.ENGLISH.getLanguage());
	         	businessCalendarGUIRB = ResourceBundle.getBundle("jsf_resources.businessCalendarGUIRB",	loc);

	        }
		
		ArrayList<SelectItem> list = new ArrayList<SelectItem>();
		
		if(!holiday&&!recurringHoliday){
			SelectItem item  = new SelectItem();
	    	item.setValue(HOLIDAY_CONSTANT);
	    	item.setLabel(businessCalendarGUIRB.getString("mark_holiday"));
	    	list.add(item);
	    	
	    	
	    	item  = new SelectItem();
	    	item.setValue(REC_HOLIDAY);
	    	item.setLabel(businessCalendarGUIRB.getString("mark_rec_holiday"));
	    	list.add(item);
	    	
	    	
		}
		
		if(holiday&&!recurringHoliday){
			SelectItem item  = new SelectItem();
    		item.setValue(REMOVE_HOLIDAY);
    		item.setLabel(businessCalendarGUIRB.getString("rem_holiday"));
	    	list.add(item);
	    	
	    	item  = new SelectItem();
    		item.setValue(REC_HOLIDAY);
    		item.setLabel(businessCalendarGUIRB.getString("mark_rec_holiday"));
	    	list.add(item);
	    	
	    	
		}
		
		if(!holiday&&recurringHoliday){
			SelectItem item  = new SelectItem();
    		item.setValue(REMOVE_HOLIDAY);
    		item.setLabel(businessCalendarGUIRB.getString("rem_holiday"));
	    	list.add(item);
	    	
	    	
	    	item  = new SelectItem();
    		item.setValue(REMOVE_REC_HOLIDAY);
    		item.setLabel(businessCalendarGUIRB.getString("rem_rec_holiday"));
	    	list.add(item);
		}
		
		return list;
	}
	

	
	/**
	 * Works like writeGrowlMessage, but always with error severity and with the two keys read as
	 * plain strings, without placeholders.
	 */
	private void printErrorMessage(String errorMsgSummary, String errorMsgDetail){
		FacesContext context = FacesContext.getCurrentInstance();
		Locale loc = context.getExternalContext().getRequestLocale();
        /**
         * Gets business calendar resource bundle, one that contains all/some localized messages
         * related to business calendar gui.
         */
        ResourceBundle businessCalendarGUIRB = null;
        try{
        	businessCalendarGUIRB = ResourceBundle.getBundle("jsf_resources.businessCalendarGUIRB", loc);
        }
        catch(MissingResourceException mre){
            //Multi language support
         	  //We have to use delegation bundle
         	loc = new Locale(Locale.ENGLISH.getLanguage());
         	businessCalendarGUIRB = ResourceBundle.getBundle("jsf_resources.businessCalendarGUIRB",	loc);

        }
		String errorHeader = businessCalendarGUIRB.getString(errorMsgSummary);
		String errorDetail = businessCalendarGUIRB.getString(errorMsgDetail);
		
		FacesMessage msg  = new FacesMessage();
		msg.setSeverity(FacesMessage.SEVERITY_ERROR);
		msg.setSummary(errorHeader);
		msg.setDetail(errorDetail);
		context.addMessage(ERROR_MESSAGE_ID, msg);
	}

	/**
	 * Refuses a null or empty name and logs the current state. It then saves over the stored
	 * calendar in EDIT mode, or stores a new one in CREATE mode.
	 */
	public void submit(){		
		
		CalendarData calendarData = new CalendarData();
		
		
		if(calendarName==null||calendarName.length()==0){
			printErrorMessage("empty_calendar_name", "empty_calendar_name_hint");
			return;
		}
		
		Set<Integer> s = oneOffHolidays.keySet();

		for (Integer i : s) {
			List<HolidayBean> list = oneOffHolidays.get(i);
		
			for(HolidayBean h : list) {
				plnDebug("submit(" + calendarName + ") - one-off-holiday: " + h);
			}
		}
		
		for (HolidayBean h: recurringHolidays){
			plnDebug("submit(" + calendarName + ") - recurring-holiday: " + h);
		}
		
		for (WeeklyCalendarBean w: weeklyCalendars){
			plnDebug("submit(" + calendarName + ") - weeklycal: " + w);
		}
		
		if(calendarOption == BusinessCalendarMode.EDIT){
			submit(calendarData, true);
		}else if(calendarOption == BusinessCalendarMode.CREATE){
			
			submit(calendarData, false);
		}
	}

	/**
	 * Every marker other than amString counts as PM; a null marker throws.
	 */
	private int amPmToInt(String ampm){
		return ampm.equals(amString)?Calendar.AM:Calendar.PM;
	}
	
	/**
	 * Builds CalendarData from the form and stores it. Each weekday that is not a day off becomes
	 * a pair of Calendars set to today with the chosen hour and minute. An end before or equal to
	 * its start posts an error and returns before anything is stored. Days off go to the weekly
	 * holiday list.
	 */
	private void submit(CalendarData calendarData, boolean editCalendar){
		
		calendarData.setCalendarName(calendarName);
		
		 
		List<Integer> weeklyHolidays = new ArrayList<Integer>();
		
		
		// getTimeZoneId returns null when the selected description matches no table entry.
		calendarData.setTimezone(getTimeZoneId());
		
		
		HashMap<Integer, List<Calendar>> iaWeekOfTheDays = new HashMap<Integer, List<Calendar>>();
		
		 Calendar selCal1 = null;
		 Calendar selCal2 = null;
		 
		 
		 
		for (WeeklyCalendarBean w: weeklyCalendars){
		 	Integer i = w.getIndex();
		 	List <Calendar> hours = new ArrayList<Calendar>(2);
		 	selCal1 = Calendar.getInstance();
		 	selCal2 = Calendar.getInstance();
		 	
			if(!w.isWeeklyHoliday()){
				selCal1.set( Calendar.MINUTE, w.getStartMin());
				selCal2.set( Calendar.MINUTE, w.getEndMin());
				if(twelveHourFormat){
					// Calendar.HOUR counts from 0 to 11, so 12 is mapped to 0: 12 PM becomes noon
					// and 12 AM becomes midnight.
					selCal1.set( Calendar.HOUR, w.getStartHour() % 12);
					selCal1.set( Calendar.AM_PM, amPmToInt(w.getAmpmStart()) );
					selCal2.set( Calendar.HOUR, w.getEndHour() % 12);
					selCal2.set( Calendar.AM_PM, amPmToInt(w.getAmpmEnd()) );					
				}else{
					selCal1.set( Calendar.HOUR_OF_DAY, w.getStartHour());
					selCal2.set( Calendar.HOUR_OF_DAY, w.getEndHour());
				}
				// Both calendars come from the current time with only hour and minute overwritten,
				// so they compare by the chosen times; a start of 5 PM with an end of 9 AM is
				// rejected.
				if (selCal2.before(selCal1)) {
					writeGrowlMessage ("wrong_business_hours", null, "wrong_business_hours_hint", null, FacesMessage.SEVERITY_ERROR);
					return;
				} else if (selCal2.equals(selCal1)) {
					writeGrowlMessage ("same_business_hours", null, "same_business_hours_hint", new Object[]{w.getWeekName()}, FacesMessage.SEVERITY_ERROR);
					return;
				}
				
				hours.add(selCal1);
				hours.add(selCal2);
				
				
				// Days with hours are keyed by their weekday constant, the key
				// populateWeeklyCalendar reads back.
				iaWeekOfTheDays.put(i, hours);
			}else{
				weeklyHolidays.add(w.getIndex());
			}
			
		}
		calendarData.setBusinessHours(iaWeekOfTheDays);
		calendarData.setWeeklyHolidays(weeklyHolidays);
		
		
		
		List <Calendar> yearlyHolidays = new ArrayList<Calendar>();
		
		Calendar c = null;
		Set<Integer> s = oneOffHolidays.keySet();
		// One-off holidays of all years are sent, flattened into one list.
		for (Integer i : s) {
			List<HolidayBean> list = oneOffHolidays.get(i);
			for(HolidayBean h : list) {
				c = Calendar.getInstance();
				c.setTime(h.getDate());
				yearlyHolidays.add(c);
			}		
		}
		calendarData.setYearlyHolidays(yearlyHolidays);
		
		
		List <Calendar> recurringHolidays1 = new ArrayList<Calendar>();
		for(HolidayBean h: this.recurringHolidays){
			c = Calendar.getInstance();
			c.setTime(h.getDate());
			recurringHolidays1.add(c);
		}
		calendarData.setRecurringHolidays(recurringHolidays1);
		
		
		WFManager mgr = null;
		FacesContext context = null;
		context = FacesContext.getCurrentInstance();
		Map<String,Object> sessionMap = context.getExternalContext().getSessionMap();
		mgr = (WFManager)sessionMap.get("mwfm_session");
		
		CalendarData previousData = null;
		try{
			// EDIT replaces the calendar by reading it, deleting it, then writing the new data.
			// previousData keeps the copy that was read, so the catch block can write it back if
			// the new write fails. CREATE refuses any name already returned by getCalendarNames.
			if(editCalendar){
				CalendarData storedData = mgr.retrieveBusinessCalendar(calendarName, supportedYears);
				mgr.deleteCalendar(calendarName);
				previousData = storedData;
			} else { //check if calendar exists already
				List <String> calNames1 = mgr.getCalendarNames();
				if ((calNames1 != null) && calNames1.contains(calendarName)) {
					// Text comes from MsgHandler with these fallbacks and is posted as a global
					// message with a null client id.
					FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, MsgHandler.getString("504","Error"), MsgHandler.getString("1662","A calendar with the same name already exists in the system")));
					return;
				}
			}
			mgr.updateBusinessCalendar(calendarData);
			// Cleared once the new data is stored, so a later failure in messaging or init does
			// not write the old calendar back over it.
			previousData = null;
			if(editCalendar){
				writeGrowlMessage ("update_okay", null, "update_okay_desc", new Object[]{calendarData.getCalendarName()}, FacesMessage.SEVERITY_INFO);
			}else{
				writeGrowlMessage ("save_okay", null, "save_okay_desc", new Object[]{calendarData.getCalendarName()}, FacesMessage.SEVERITY_INFO);
			}
			/**
			 * init the default calendar
			 */
			init();
		}catch(Exception e){
			// Restores under the current name. A failed restore is only printed, and the
			// submit_error message is posted in either case.
			if(previousData != null){
				try{
					previousData.setCalendarName(calendarName);
					mgr.updateBusinessCalendar(previousData);
				}catch(Exception restoreException){
					restoreException.printStackTrace();
				}
			}
			writeGrowlMessage ("submit_error", null, "submit_error_desc", new Object[]{calendarData.getCalendarName()}, FacesMessage.SEVERITY_FATAL);
			e.printStackTrace();
		}
		
	};
	
	/**
	 * Reverse lookup of the selected description: the first zone with that exact text wins, and no
	 * match gives null.
	 */
	private String getTimeZoneId(){
		Iterator<String> it = listOfTimeZones.keySet().iterator();
		String timezoneId = null;
		while(it.hasNext()){
			String key = it.next();
			if(listOfTimeZones.get(key).equals(selectedTimeZone)){
				timezoneId = key;
				break;
			}
		}
		return timezoneId;
	}
	
	
	/**
	 * CREATE clears the form through init. EDIT reloads the stored calendar; on failure it posts
	 * the exception text and leaves the form as it was.
	 */
	public void resetCalendar(){
		if(calendarOption == BusinessCalendarMode.CREATE){
			init();
		}else if(calendarOption == BusinessCalendarMode.EDIT){
			WFManager mgr = null;
			FacesContext context = null;
			context = FacesContext.getCurrentInstance();
			Map<String,Object> sessionMap = context.getExternalContext().getSessionMap();
			mgr = (WFManager)sessionMap.get("mwfm_session");
			
			CalendarData  calendarData = null; 
			try{
				calendarData = mgr.retrieveBusinessCalendar(calendarName, supportedYears);
			}catch(Exception e){
				FacesMessage message = new FacesMessage();
				message.setSeverity(FacesMessage.SEVERITY_ERROR);
				message.setDetail(e.getMessage());
				message.setSummary(e.getMessage());
				FacesContext.getCurrentInstance().addMessage(ERROR_MESSAGE_ID, message);
				return;
			}
			initCalendar(calendarData);
		}
	}
	
	/**
	 * Deletes the named calendar from the store, then resets the form. A failure posts the
	 * exception text and leaves the form unchanged.
	 */
	public void deleteCalendar(){
		if(calendarName==null||calendarName.length()==0){
			printErrorMessage("empty_calendar_name", "empty_calendar_name_hint");
			return;
		}
		
		WFManager mgr = null;
		FacesContext context = null;
		context = FacesContext.getCurrentInstance();
		Map<String,Object> sessionMap = context.getExternalContext().getSessionMap();

		mgr = (WFManager)sessionMap.get("mwfm_session");
		try{
			mgr.deleteCalendar(calendarName);
			init();
			
		}catch(Exception e){
			e.printStackTrace();
			FacesMessage message = new FacesMessage();
			message.setSeverity(FacesMessage.SEVERITY_ERROR);
			message.setDetail(e.getMessage());
			message.setSummary(e.getMessage());
			FacesContext.getCurrentInstance().addMessage(ERROR_MESSAGE_ID, message);
			return;
		}
	}
	
	/**
	 * Removes the stored holidays of the selected year only, through cleanupCalendar, then reloads
	 * the calendar for all supported years. Unsaved edits in the form are replaced by the stored
	 * state.
	 */
	public void deleteHolidays(){
		if(calendarName==null||calendarName.length()==0){
			printErrorMessage("empty_calendar_name", "empty_calendar_name_hint");
			return;
		}
		
		WFManager mgr = null;
		FacesContext context = null;
		context = FacesContext.getCurrentInstance();
		Map<String,Object> sessionMap = context.getExternalContext().getSessionMap();
		mgr = (WFManager)sessionMap.get("mwfm_session");
		try{
			List<Integer> years=new ArrayList<Integer>();
			// new Integer parses the year text and throws NumberFormatException if it is not
			// numeric.
			years.add(new Integer(year));
			mgr.cleanupCalendar(calendarName, years);
			CalendarData  calendarData = mgr.retrieveBusinessCalendar(calendarName, supportedYears);
			initCalendar(calendarData);
			
		}catch(Exception e){
			e.printStackTrace();
			FacesMessage message = new FacesMessage();
			message.setSeverity(FacesMessage.SEVERITY_ERROR);
			message.setDetail(e.getMessage());
			message.setSummary(e.getMessage());
			FacesContext.getCurrentInstance().addMessage(ERROR_MESSAGE_ID, message);
			return;
		}
	}
	
	public List<SelectItem> getCalendarNames() {
		return calendarNames;
	}

	
	public void setCalendarNames(List<SelectItem> calendarNames) {
		this.calendarNames = calendarNames;
	}

	/**
	 * Returns a sequence for calendarNames
	 */
	public List<String> completeCalendarName(String query) {
		// The query is not used: every known name is returned, or none in CREATE mode. The labels
		// come from SelectItem(value), which takes its label from the value's text.
		List<String> results = new ArrayList<String>();

		if(calendarOption == BusinessCalendarMode.CREATE){
			return results;
		}
		
		
		for (SelectItem item : calendarNames) {
			results.add(item.getLabel());
			
		}
		
		return results;
	}
	
	public List<String> getTimeZones() {
		return timeZones;
	}
	
	

	public void setTimeZones(List<String> timeZones) {
		this.timeZones = timeZones;
	}
	
	

	public WeeklyCalendarBean[] getWeeklyCalendars() {
		return weeklyCalendars;
	}

	public void setWeeklyCalendars(WeeklyCalendarBean[] weeklyCalendars) {
		this.weeklyCalendars = weeklyCalendars;
	}

	public String getAmString() {
		return amString;
	}

	public void setAmString(String amString) {
		this.amString = amString;
	}

	public String getPmString() {
		return pmString;
	}

	public void setPmString(String pmString) {
		this.pmString = pmString;
	}

	public boolean isTwelveHourFormat() {
		return twelveHourFormat;
	}

	public void setTwleveHourFormat(boolean twleveHourFormat) {
		this.twelveHourFormat = twleveHourFormat;
	}

	public Date getSelectedHoliday() {
		return selectedHoliday;
	}

	public void setSelectedHoliday(Date selectedHoliday) {
		this.selectedHoliday = selectedHoliday;
	}

	public Date getSelectedRecurringHoliday() {
		plnDebug("getSelectedRecurringHoliday(): " + selectedRecurringHoliday);
		return selectedRecurringHoliday;
	}

	public void setSelectedRecurringHoliday(Date selectedRecurringHoliday) {
		this.selectedRecurringHoliday = selectedRecurringHoliday;
	}

	public String getSelectedTimeZone() {
		return selectedTimeZone;
	}

	public void setSelectedTimeZone(String selectedTimeZone) {
		this.selectedTimeZone = selectedTimeZone;
	}
	
	/**
	 * Same lookup as getTimeZoneId, but it returns the TimeZone; an unmatched description falls
	 * back to the JVM default zone.
	 */
	public TimeZone getTimeZone(){
		Iterator<String> it = listOfTimeZones.keySet().iterator();
		String timezoneId = null;
		while(it.hasNext()){
			String key = it.next();
			if(listOfTimeZones.get(key).equals(selectedTimeZone)){
				timezoneId = key;
				break;
			}
		}
		if(timezoneId!=null){
			return TimeZone.getTimeZone(timezoneId);
		}
		return TimeZone.getDefault();
	}

	public Date getStartDate() {
		return startDate;
	}


	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}


	public String getDatePattern() {
		return datePattern;
	}


	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}


	public String getDatePatternWithoutYear() {
		return datePatternWithoutYear;
	}


	public void setDatePatternWithoutYear(String datePatternWithoutYear) {
		this.datePatternWithoutYear = datePatternWithoutYear;
	}


	public Vector<HolidayBean> getRecurringHolidays() {
		return recurringHolidays;
	}


	public void setRecurringHolidays(Vector<HolidayBean> recurringHolidays) {
		this.recurringHolidays = recurringHolidays;
	}


	public Vector<HolidayBean> getOneOffHolidays() {
		// Returns the list for the selected year; the year text is parsed on each call and shifted
		// by 1900 to form the map key.
		return oneOffHolidays.get(new Integer(year) - 1900);
	}


	public void setOneOffHolidays(Vector<HolidayBean> oneOffHolidays) {
		// Replaces the list stored for the selected year.
		this.oneOffHolidays.put((new Integer(year) - 1900), oneOffHolidays);
	}


	public Date getCurrentDate() {
		return currentDate;
	}


	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}


	public boolean isHoliday() {
		return holiday;
	}


	public void setHoliday(boolean holiday) {
		this.holiday = holiday;
	}


	public boolean isRecurringHoliday() {
		return recurringHoliday;
	}


	public void setRecurringHoliday(boolean recurringHoliday) {
		this.recurringHoliday = recurringHoliday;
	}


	public String getHolidayOption() {
		return holidayOption;
	}


	public void setHolidayOption(String holidayOption) {
		this.holidayOption = holidayOption;
	}
	
	/**
	 * Copies the descriptions in table order; it must run after every change to listOfTimeZones
	 * for the menu to match.
	 */
	private void populateTimeZones(){
		List <String> tz = new ArrayList<String>();
		
		Iterator<String> it = listOfTimeZones.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			tz.add(listOfTimeZones.get(key));
			
		}
		setTimeZones(tz);
	}


	public boolean isEditMode() {
		plnDebug("isEditMode: " + calendarOption);
		if(calendarOption == BusinessCalendarMode.EDIT){
			return true;
		}
		return false;
	}



	public boolean isDisableDelete() {
		return disableDelete;
	}



	public void setDisableDelete(boolean disableDelete) {
		this.disableDelete = disableDelete;
	}



	public boolean isAdminUser() {
		return adminUser;
	}



	public void setAdminUser(boolean adminUser) {
		this.adminUser = adminUser;
	}



	public String getEditOptionLabel() {
		return editOptionLabel;
	}



	public void setEditOptionLabel(String editOptionLabel) {
		this.editOptionLabel = editOptionLabel;
	}



	public void cancelEdit() {

	}



	public int getFirstWeekDay() {
		return firstWeekDay;
	}



	public void setFirstWeekDay(int firstWeekDay) {
		this.firstWeekDay = firstWeekDay;
	}



	public LinkedHashMap<String, String> getListOfTimeZones() {
		return listOfTimeZones;
	}



	public void setListOfTimeZones(LinkedHashMap<String, String> listOfTimeZones) {
		this.listOfTimeZones = listOfTimeZones;
	}



	public String getYear() {
		return year;
	}



	public void setYear(String year) {
		this.year = year;
	}
	
	/**
	 * Moves the selected one-off holiday, as the same bean flagged new, into the recurring list,
	 * but only if it was found and removed from its year.
	 */
	public void makeOneOffHolidayRecurring() {
		plnDebug("makeOneOffHolidayRecurring - " + selectedOneOffHoliday);
		if (deleteOneOffHolidayInternal()) {
			selectedOneOffHoliday.setNewItem(true);
			recurringHolidays.add(selectedOneOffHoliday);
			writeGrowlMessage ("new_recurring", null, "new_recurring_desc", new Object[]{selectedOneOffHoliday.getStringWithoutYear()}, FacesMessage.SEVERITY_INFO);
		}
	}
	
	public void deleteOneOffHoliday() {
		plnDebug("deleteOneOffHoliday - " + selectedOneOffHoliday);
		if (deleteOneOffHolidayInternal())
			writeGrowlMessage ("del_holiday", null, "del_holiday_desc", new Object[]{selectedOneOffHoliday.getString()}, FacesMessage.SEVERITY_INFO);
	}

	/**
	 * Finds the list by the holiday's own year and removes the bean by equals. It returns false
	 * when that year has no key or the bean is absent, and callers then post no message.
	 */
	private boolean deleteOneOffHolidayInternal() {
		Calendar c = Calendar.getInstance();
		c.setTime(selectedOneOffHoliday.getDate());
		int year = c.get(Calendar.YEAR)-1900;
		if (oneOffHolidays.containsKey(year)) {
			if (oneOffHolidays.get(year).remove(selectedOneOffHoliday)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes by equals and posts the message whether or not anything was removed.
	 */
	public void deleteRecurringHoliday() {
		plnDebug("deleteRecurringHoliday - " + selectedRecHoliday);
		recurringHolidays.remove(selectedRecHoliday);
		writeGrowlMessage ("del_rec_holiday", null, "del_rec_holiday_desc", new Object[]{selectedRecHoliday.getStringWithoutYear()}, FacesMessage.SEVERITY_INFO);
	}
	
	/**
	 * Empties the selected year's list only when its key exists; otherwise nothing changes and no
	 * message is posted.
	 */
	public void deleteOneOffHolidays() {
		plnDebug("deleteOneOffHolidays");
		int year = Integer.parseInt(getYear())-1900;
		if (oneOffHolidays.containsKey(year)) {
			oneOffHolidays.put(year, new Vector<HolidayBean>());
			writeGrowlMessage("all_holidays_deleted", null, "all_holidays_deleted_desc", new Object[]{"" + Integer.parseInt(getYear())}, FacesMessage.SEVERITY_INFO);
		}
	}
	
	public void deleteRecurringHolidays() {
		plnDebug("deleteRecurringHolidays");
		recurringHolidays.clear();
		writeGrowlMessage("all_recur_holidays_deleted", null, "all_recur_holidays_deleted_desc", null, FacesMessage.SEVERITY_INFO);
	}



	public HolidayBean getSelectedOneOffHoliday() {
		return selectedOneOffHoliday;
	}



	public void setSelectedOneOffHoliday(HolidayBean selectedOneOffHoliday) {
		this.selectedOneOffHoliday = selectedOneOffHoliday;
	}



	public HolidayBean getSelectedRecHoliday() {
		return selectedRecHoliday;
	}



	public void setSelectedRecHoliday(HolidayBean selectedRecHoliday) {
		this.selectedRecHoliday = selectedRecHoliday;
	}



	/**
	 * The delete button is shown only to admins in EDIT mode.
	 */
	public boolean isDeleteCalendarRendered() {
		if (isAdminUser() && isEditMode()) {
			return true;
		}
		return false;
	}



	/**
	 * Ignores the value; the state is derived elsewhere.
	 */
	public void setDeleteCalendarDisabled(boolean deleteCalendarDisabled) {
	}
	
	/**
	 * Disabled unless the selected year has at least one one-off holiday. The key is checked
	 * first, so a year without a list counts as empty.
	 */
	public boolean isDeleteOneOffHolidaysDisabled() {
		if ((oneOffHolidays.containsKey(Integer.parseInt(getYear())-1900)) &&
				(oneOffHolidays.get(Integer.parseInt(getYear())-1900).size() > 0)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Ignores the value; the state is computed by isDeleteOneOffHolidaysDisabled.
	 */
	public void setDeleteOneOffHolidaysDisabled(boolean disabled) {
		
	}
	
	/**
	 * Enabled as long as any recurring holiday exists.
	 */
	public boolean isDeleteRecurringHolidaysDisabled() {
		if (recurringHolidays.size() > 0) {
			return false;
		}
		return true;
	}
	
	public void setDeleteRecurringHolidaysDisabled(boolean disabled) {
		
	}


    /**
     * Passes debug text to Debug.println, tagged with this class's simple name.
     */
    private void plnDebug (String s) {
    	Debug.println (getClass().getSimpleName(), s);
    }
}
