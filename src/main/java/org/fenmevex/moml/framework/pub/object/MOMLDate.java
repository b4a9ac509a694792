package org.fenmevex.moml.framework.pub.object;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.fenmevex.moml.core.framework.BaseObject;
import org.fenmevex.moml.core.framework.CalendarModel;
import org.fenmevex.moml.core.framework.Holiday;
import org.fenmevex.moml.core.framework.HolidayTable;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * <p>"date" MOML object class.</p>
 * <p>use data object : Calendar</p>
 */
public class MOMLDate extends BaseObject {

    public static final String CLASS_NAME = "org.fenmevex.moml.framework.pub.object.MOMLDate";
    public static final String OBJ_NAME = "date";

    public static final String YEAR = "year";
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String HOUR12 = "hour12";
    public static final String HOUR24 = "hour24";
    public static final String MIN = "min";
    public static final String SEC = "sec";
    public static final String MILLISEC = "millisec";
    public static final String HOUR = "hour";

    public static ObjectApiInfo objApiInfo;

    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    private Locale locale = Locale.ENGLISH;
    private int year, month, day, hour12, hour24, min, sec, millisec;
    private String amPm = "";
    private String pattern = "yyyy/MM/dd HH:mm:ss";

    private static long zeroDateMillis = -1;

    /**
     * MOML date Object Constructor Method.
     *
     * @param context MOML Context Object
     */
    public MOMLDate(MOMLContext context) {
        super(context);

        this.calendar = Calendar.getInstance(locale);

        this.year = this.calendar.get(Calendar.YEAR);
        this.month = this.calendar.get(Calendar.MONTH) + 1;
        this.day = this.calendar.get(Calendar.DATE);
        this.hour12 = this.calendar.get(Calendar.HOUR);
        this.hour24 = this.calendar.get(Calendar.HOUR_OF_DAY);
        this.min = this.calendar.get(Calendar.MINUTE);
        this.sec = this.calendar.get(Calendar.SECOND);
        this.millisec = this.calendar.get(Calendar.MILLISECOND);
        dateFormat = new SimpleDateFormat(pattern, locale);
    }

    @Override
    public String getDefaultName() {
        return OBJ_NAME;
    }

    /**
     * MOMLDate Object API return Method
     *
     * @return MOMLDate Object API
     */
    public static ObjectApiInfo getObjectApiInfo() {
        if (objApiInfo == null) {
            // The descriptor is built lazily on the first call. The unsynchronised null check can
            // let concurrent first calls each build one.
            objApiInfo = ObjectApiInfo.createObjectApiInfo(OBJ_NAME, "1.1.0", "1.1.0", "", MOMLDate.class.getSuperclass());

            objApiInfo.registerMethod("now", null, 0, "1.1.0", "1.1.0", "");
            objApiInfo.registerProperty("locale", null, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("reset", null, 0, "1.1.0", "1.1.0", "");
            objApiInfo.registerProperty("year", null, "1.1.0", "1.1.0", "");
            objApiInfo.registerProperty("month", null, "1.1.0", "1.1.0", "");
            objApiInfo.registerProperty("day", null, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("weekDay", "getWeekDay", 0, "1.1.0", "1.1.0", "");
            objApiInfo.registerProperty("format", null, "1.1.0", "1.1.0", "");
            objApiInfo.registerProperty("hour24", null, "1.1.0", "1.1.0", "");
            objApiInfo.registerProperty("hour12", null, "1.1.0", "1.1.0", "");
            objApiInfo.registerProperty("ampm", "amPm", "1.1.0", "1.1.0", "");
            objApiInfo.registerProperty("min", null, "1.1.0", "1.1.0", "");
            objApiInfo.registerProperty("sec", null, "1.1.0", "1.1.0", "");
            objApiInfo.registerProperty("millisec", null, "1.1.0", "1.1.0", "");
            objApiInfo.registerProperty("date", null, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("getFormatDate", null, 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("getYear", null, 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("getMonth", null, 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("getDay", null, 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("getWeekDay", null, 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("getHour24", null, 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("getHour12", null, 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("getAmpm", "getAmPm", 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("getMin", null, 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("getSec", null, 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("getMillisec", null, 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("addDate", null, 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("diffDate", null, 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("diffDay", null, 1, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("add", null, 2, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("addDate", null, 2, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("diffDate", null, 2, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("diffDay", null, 2, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("getFormatDate", null, 2, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("add", null, 3, "1.1.0", "1.1.0", "");
            objApiInfo.registerMethod("getFormatDate", null, 3, "1.1.0", "1.1.0", "");
        }
        return objApiInfo;
    }

    /**
     * Date 값을 type에 따라 해당 값만큼 더한 후 current Date를 포맷 현식에 맞게 return
     *
     * @param type day, month, year
     * @param addNum add value number
     * @return added date
     */
    public String add(String type, int addNum) {
        // The work is done on a copy, so the object's own calendar and its cached fields stay
        // unchanged.
        Calendar cal = Calendar.getInstance(locale);
        cal.setTime(this.calendar.getTime());
        return addToCalendar(cal, type, addNum);
    }

    /**
     * Date 값을 type에 따라 해당 값만큼 더한 후 date를 포맷 현식에 맞게 return
     *
     * @param date
     * @param type day, month, year
     * @param addNum add value number
     * @return added date
     */
    public String add(String date, String type, int addNum) {
        Calendar cal = Calendar.getInstance(locale);
        try {
            // If parsing fails, the error is recorded and cal keeps the current time, so the
            // addition is applied to now rather than to the input.
            cal.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            getMomlContext().setError("date.parse", "date prase Exception", "date.add date:" + date + ", format:" + pattern + ", type:" + type + ", addNum:" + addNum);
        }

        return addToCalendar(cal, type, addNum);
    }

    /**
     * 해당 Calendar Object에 따라 change일 값을 더하고 포맷 형식에 맞게 return
     * Not named add: a script's call picks a method by name and argument count alone.
     *
     * @param calendar Calendar Object
     * @param type day,hour etc field name
     * @param addNum Addition Number
     * @return added update current date
     */
    public String addToCalendar(Calendar calendar, String type, int addNum) {
        // An unknown type adds nothing and simply returns the input date formatted with the
        // current pattern. The hour type adds to the 24-hour field.
        if (type.equals(YEAR)) {
            calendar.add(Calendar.YEAR, addNum);
        } else if (type.equals(MONTH)) {
            calendar.add(Calendar.MONTH, addNum);
        } else if (type.equals(DAY)) {
            calendar.add(Calendar.DATE, addNum);
        } else if (type.equals(HOUR)) {
            calendar.add(Calendar.HOUR_OF_DAY, addNum);
        } else if (type.equals(MIN)) {
            calendar.add(Calendar.MINUTE, addNum);
        } else if (type.equals(SEC)) {
            calendar.add(Calendar.SECOND, addNum);
        }

        // This mutates the calendar passed in, which is why the public overloads pass a copy.
        return dateFormat.format(calendar.getTime());
    }

    /**
     * milliseconds of 0001/01/01, the zero point for date addition and difference
     */
    private static long getZeroDateMillis() {

        // Cached after the first call; -1 marks "not yet computed", so a zero point that really
        // equalled -1 ms would be recomputed each time.
        if (zeroDateMillis != -1) {
            return zeroDateMillis;
        }
        SimpleDateFormat sdf;
        try {
            sdf = new SimpleDateFormat("yyyy/MM/dd");
            Date zeroDate = sdf.parse("0001/01/01");
            zeroDateMillis = zeroDate.getTime();
        } catch (ParseException e) {
            // Fallback used only if parsing "0001/01/01" fails; the parsed value depends on the
            // default time zone, so this constant may not match it exactly.
            zeroDateMillis = (long) -62135802000000.0;
        }
        return zeroDateMillis;
    }

    /**
     * 현재 Date Value에 해당 날짜를 더한 후 포맷 형식에 맞게 return
     *
     * @param dateValue date value
     * @return added current Date
     */
    public String addDate(String dateValue) {
        // The current calendar is formatted and parsed again, so any part the pattern drops, such
        // as milliseconds, is lost before the addition.
        return addDate(dateFormat.format(calendar.getTime()), dateValue);
    }

    /**
     * date2 값을 date1에 더한 값 dateformat에 맞게 return
     *
     * @param date1 date value1
     * @param date2 date value2
     * @return added date
     */
    public String addDate(String date1, String date2) {
        Date date;
        Date date3;
        try {
            date = dateFormat.parse(date1);
            date3 = dateFormat.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
            getMomlContext().setError("date.parse", "date prase Exception", e.getMessage() + "date.addDate('" + date1 + "', '" + date2 + "')");
            return "";
        }

        long date1Ms = date.getTime();
        long date2Ms = date3.getTime();

        // Both operands count from the epoch, so their sum holds the epoch offset twice;
        // subtracting the zero point shifts date2 to count from 0001/01/01. Example: date1
        // 2000/01/01 plus date2 0001/01/03 gives 2000/01/03, since date2 lies two days past the
        // zero point.
        long sum = date1Ms + date2Ms;
        long addedDatMs = sum - getZeroDateMillis();

        Date addedDate = new Date(addedDatMs);

        return dateFormat.format(addedDate);
    }

    /**
     * 파라미터로 받은 날짜 값에서 현재 date value를 뺀 후 포맷 형식에 맞게 return
     *
     * @param dateValue date value
     * @return difference date
     */
    public String diffDate(String dateValue) {
        return diffDate(dateFormat.format(calendar.getTime()), dateValue);
    }

    /**
     * date2 값에서 date1 값을 뺀 값 dateformat에 맞게 return
     *
     * @param date1 date value1
     * @param date2 date value2
     * @return difference date
     */
    public String diffDate(String date1, String date2) {
        Date date;
        Date date3;
        try {
            date = dateFormat.parse(date1);
            date3 = dateFormat.parse(date2);
        } catch (ParseException e) {
            e.printStackTrace();
            getMomlContext().setError("date.parse", "date prase Exception", e.getMessage() + "date.diffDate('" + date1 + "', '" + date2 + "')");
            return "";
        }

        long date1Ms = date.getTime();
        long date2Ms = date3.getTime();
        long subDateMs;
        // Equal inputs give the zero date itself; date1 later than date2 is rejected with an error
        // and an empty string, so the result is never before 0001/01/01.
        if (date1Ms <= date2Ms) {
            // Adding the zero point back turns a raw span into a date counted from 0001/01/01. A
            // two-day span formats as 0001/01/03 under the default pattern.
            subDateMs = date2Ms - date1Ms + getZeroDateMillis();
        } else {
            getMomlContext().setError("date.invalidValue", "invalid date value", date1 + " is larger than " + date2);
            return "";
        }

        Date subDate = new Date(subDateMs);

        return dateFormat.format(subDate);
    }

    /**
     * 현재 날짜와 입력된 날짜의 차이만큼 일수를 구해 준다.<br/>
     * 이때, 입력 일자는 시분초가 포함되지 않았더는 것를 가정한다(시분초를 무시한다).<br/>
     * 입력된 날짜가 특정 날짜보다 이전 날짜이면 그 차이 일수는 음수가 리턴된다.
     *
     * @param stringDate date value
     * @return date difference
     */
    public int diffDay(String stringDate) {
        return diffDay(dateFormat.format(calendar.getTime()), stringDate);
    }

    /**
     * 입력된 두 날짜의 차이만큼 일수를 구해 준다.<br/>
     * 두 입력된 두 날자는 시분초가 포함되지 않았더는 것를 가정한다(시분초를 무시한다).<br/>
     * - 작은 값의 날짜에 큰 값 날짜를 빼서 - date2 - date1 구하다<br/>
     * - 두 날짜의 차이만큼 일수를 구해 준다.(시분초는 고려하지 않는다.)<br/>
     * - date2가 date1보다 앞서면 양수값이다.<br/>
     *
     * @param stringDate1 date value1
     * @param stringDate2 date value2
     * @return date difference
     */
    public int diffDay(String stringDate1, String stringDate2) {
        Date date1, date2;
        long differenceDate = 0;
        try {
            date1 = dateFormat.parse(stringDate1);
            date2 = dateFormat.parse(stringDate2);

            long date1Ms = date1.getTime();
            long date2Ms = date2.getTime();

            // Integer division by 86,400,000 ms turns epoch millis into whole UTC days. Because
            // Java's remainder keeps the dividend's sign, dates before 1970 truncate toward zero
            // rather than flooring, and local time-zone offsets can move a date across a day
            // boundary.
            long startDate = (date1Ms - (date1Ms % (24 * 60 * 60 * 1000))) / (24 * 60 * 60 * 1000);
            long endDate = (date2Ms - (date2Ms % (24 * 60 * 60 * 1000))) / (24 * 60 * 60 * 1000);

            differenceDate = endDate - startDate;

        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        // The day count is narrowed to int; any parse failure returns 0, the same as for two equal
        // dates, and no error is set on the context.
        return (int) differenceDate;
    }

    /**
     * current am/pm
     *
     * @return am pm string
     */
    public String getAmPm() {
        return getAmPmString(calendar);
    }

    /**
     * am pm date value
     *
     * @param date date value
     * @return am pm string
     */
    public String getAmPm(String date) {
        Calendar cal = Calendar.getInstance(locale);
        try {
            // On a parse failure cal stays at the current time, so the marker for now is returned.
            cal.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return getAmPmString(cal);
    }

    /**
     * calendar object를 통해 am pm string을 return
     *
     * @param calendar
     * @return am pm string
     */
    private String getAmPmString(Calendar calendar) {
        String[] ampm = new DateFormatSymbols(locale).getAmPmStrings();
        // AM_PM is 0 or 1 and indexes the locale's marker strings. The result is lower-cased with
        // US rules and also overwrites the amPm property.
        amPm = ampm[calendar.get(Calendar.AM_PM)].toLowerCase(Locale.US);
        return amPm;
    }

    /**
     * current date
     *
     * @return date string
     */
    public String getDate() {
        return dateFormat.format(calendar.getTime());
    }

    /**
     * get Current day
     *
     * @return day int
     */
    public int getDay() {
        return this.day;
    }

    /**
     * 지정된 날짜의 '일' 필드값을 리턴한다.
     *
     * @param stringDate value
     * @return day int
     */
    public int getDay(String stringDate) {
        return parseField(stringDate, Calendar.DATE, "getDay");
    }

    /**
     * format pattern
     *
     * @return pattern string
     */
    public String getFormat() {
        return pattern;
    }

    /**
     * current date string change pattern
     *
     * @param pattern date pattern
     * @return date string
     */
    public String getFormatDate(String pattern) {
        SimpleDateFormat sdf;
        try {
            sdf = new SimpleDateFormat(pattern, locale);

            return sdf.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            getMomlContext().setError("date.parse", "date prase Exception", e.getMessage() + ": date.getFormatDate('" + pattern + "')");
            return "";
        }
    }

    /**
     * date string & source pattern change target date string<br/>
     * pattern1 -> pattern2
     *
     * @param pattern1 date source pattern
     * @param pattern2 date target pattern
     * @param date date
     * @return target date string
     */
    @Deprecated
    public String getFormatDate(String pattern1, String pattern2, String date) {

        // A null or empty date returns "" before the deprecation error is recorded.
        if (!MOMLMisc.isNotEmpty(date)) {
            return "";
        }

        // 3번째 파라메터(date)는 2번째 파라메터(pattern2) 포맷으로 변환하고, 1번째 파라메터(pattern1)를 사용한다.
        getMomlContext().setError("deprecated", null, "\"date.getFormatDate(3)\" is deprecated, use \"getFormatDate(2)\".");

        SimpleDateFormat sdf1 = new SimpleDateFormat(pattern1, locale);
        Date d = new Date();
        String result = null;
        try {
            // The return value is null when parsing fails, whereas the two-argument overload
            // returns "".
            d = sdf1.parse(date);

            SimpleDateFormat sdf2 = new SimpleDateFormat(pattern2, locale);

            result = sdf2.format(d);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * date string (current pattern) change target date string<br/>
     * pattern -> pattern2
     *
     * @param date date
     * @param pattern2 date target pattern
     * @return target date string
     */
    public String getFormatDate(String date, String pattern2) {

        if (!MOMLMisc.isNotEmpty(date)) {
            return "";
        }

        SimpleDateFormat sdf1;
        SimpleDateFormat sdf2;
        Date d = null;

        try {

            // The source is parsed with the object's current pattern, not with a pattern supplied
            // by the caller.
            sdf1 = new SimpleDateFormat(pattern, locale);
            d = sdf1.parse(date);
            sdf2 = new SimpleDateFormat(pattern2, locale);

            return sdf2.format(d);

        } catch (Exception e) {
            e.printStackTrace();
            getMomlContext().setError("date.parse", "date prase Exception", e.getMessage() + ": date.getFormatDate('" + date + "', '" + pattern2 + "')");
        }

        return "";
    }

    /**
     * current Hour
     *
     * @return 12 hour value
     */
    public int getHour12() {
        return this.hour12;
    }

    /**
     * 지정된 날짜의 'hour12' 필드값을 리턴한다.
     *
     * @param stringDate value
     * @return hour day value
     */
    public int getHour12(String stringDate) {
        return parseField(stringDate, Calendar.HOUR, "getHour12");
    }

    /**
     * current 24Hour
     *
     * @return 24 hour value
     */
    public int getHour24() {
        return this.hour24;
    }

    /**
     * 지정된 날짜의 'hour24' 필드값을 리턴한다.
     *
     * @param stringDate value
     * @return hour day value
     */
    public int getHour24(String stringDate) {
        return parseField(stringDate, Calendar.HOUR_OF_DAY, "getHour24");
    }

    /**
     * current locale value
     *
     * @return init locale
     */
    public String getLocale() {
        return locale.toString();
    }

    /**
     * current Milisec
     *
     * @return miliSec value
     */
    public int getMillisec() {
        return this.millisec;
    }

    /**
     * 지정된 날짜의 'millisecond' 필드값을 리턴한다.
     *
     * @param stringDate value
     * @return millisec value
     */
    public int getMillisec(String stringDate) {
        return parseField(stringDate, Calendar.MILLISECOND, "getMillisec");
    }

    /**
     * current min
     *
     * @return min value
     */
    public int getMin() {
        return this.min;
    }

    /**
     * 지정된 날짜의 'min' 필드값을 리턴한다.
     *
     * @param stringDate value
     * @return min value
     */
    public int getMin(String stringDate) {
        return parseField(stringDate, Calendar.MINUTE, "getMin");
    }

    /**
     * current month
     *
     * @return month value
     */
    public int getMonth() {
        return this.month;
    }

    /**
     * 지정된 날짜의 'month' 필드값을 리턴한다.(0부터 시작하므로 1을 더하고 return 해 준다.)
     *
     * @param stringDate value
     * @return month value
     */
    public int getMonth(String stringDate) {
        // The zero-based Calendar month is shifted to 1 to 12; on a parse failure this returns 1.
        return parseField(stringDate, Calendar.MONTH, "getMonth") + 1;
    }

    /**
     * strDate Month 값의 영문 Month 값을 리턴한다
     *
     * @param stringDate
     * @return
     */
    public String getMonthStr(String stringDate) {
        Calendar cal = Calendar.getInstance(locale);
        Date date = null;
        try {
            date = dateFormat.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        // If parsing fails an empty string is returned. Month names are always English,
        // whatever locale is set.
        cal.setTime(date);
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[cal.get(Calendar.MONTH)];
    }

    /**
     * current Second
     *
     * @return second value
     */
    public int getSec() {
        return sec;
    }

    /**
     * 지정된 날짜의 'sec' 필드값을 리턴한다.
     *
     * @param stringDate value
     * @return sec value
     */
    public int getSec(String stringDate) {
        return parseField(stringDate, Calendar.SECOND, "getSec");
    }

    /**
     * get week day
     *
     * @return week day
     */
    public String getWeekDay() {
        return getWeekDay(getDate());
    }

    /**
     * Monday, Tuesday, ... , Sunday
     *
     * @param date
     * @return sunday, monday ... weekDay string
     */
    public String getWeekDay(String date) {
        Calendar c = Calendar.getInstance(locale);
        Date d = null;
        try {
            d = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        // As above, a parse failure returns an empty string before this point.
        c.setTime(d);

        String[] days = new DateFormatSymbols(locale).getWeekdays();

        // The weekday array is indexed by DAY_OF_WEEK (1 to 7); index 0 is an unused empty entry.
        return days[c.get(Calendar.DAY_OF_WEEK)];
    }

    /**
     * current year
     *
     * @return year value
     */
    public int getYear() {
        return this.year;
    }

    /**
     * 지정된 날짜의 'year' 필드값을 리턴한다.
     *
     * @param stringDate value
     * @return year value
     */
    public int getYear(String stringDate) {
        return parseField(stringDate, Calendar.YEAR, "getYear");
    }

    /**
     * 입력된 날짜가 일요일 또는 공휴일이면 return 1 or return 0
     *
     * @param dateString date value
     * @return holiday - 1 : holiday
     */
    public int isHoliday(String dateString) {
        Calendar baseCal = Calendar.getInstance(locale);
        CalendarModel calModel = new CalendarModel();
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        // A parse failure returns 0 before this point.
        baseCal.setTimeInMillis(date.getTime());
        calModel.setDate(baseCal.get(Calendar.YEAR), baseCal.get(Calendar.MONTH) + 1, baseCal.get(Calendar.DAY_OF_MONTH));

        //공통 휴일
        int iWeekDay = baseCal.get(Calendar.DAY_OF_WEEK) - 1;
        if (iWeekDay == 0) {
            return 1;
        }
        Holiday[] tblHolidays = HolidayTable.holidays;
        // Only the first 16 entries of the table are checked, so the table must have at least 16
        // entries or an index error results.
        for (int i = 0; i < 16; i++) {
            // Type 1 entries are fixed month/day dates compared against the parsed date; type 2
            // entries are matched against fields of the CalendarModel instead.
            if (tblHolidays[i].getType() == 1) {
                if ((baseCal.get(Calendar.MONTH) + 1) == tblHolidays[i].getMonth()
                        && baseCal.get(Calendar.DAY_OF_MONTH) == tblHolidays[i].getDay()) {
                    return 1;
                }
            } else if (tblHolidays[i].getType() == 2) {
                if (calModel.getField(Calendar.DAY_OF_MONTH) == tblHolidays[i].getMonth()) {
                    if (calModel.getField(Calendar.DAY_OF_YEAR) == tblHolidays[i].getDay()) {
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * format pattern
     *
     * @return now date time string
     */
    public String now() {
        Date now = new Date();
        return dateFormat.format(now);
    }

    /**
     * Current time reset And return
     *
     * @return current date time
     */
    public String reset() {
        // clear() resets all fields, so nothing from earlier set calls survives into the new time.
        this.calendar.clear();
        this.calendar.setTime(new Date());
        // The cached int fields are resynchronised here; the individual setters update only their
        // own field and leave the others stale.
        refreshFields();
        return getDate();
    }

    /**
     * set am/pm string
     *
     * @param amPm AmPm
     */
    public void setAmPm(String amPm) {
        this.amPm = amPm;
    }

    /**
     * strDate의 날짜, 시간을 현재 날짜변수에 설정한다.
     *
     * @param stringDate value
     */
    public void setDate(String stringDate) {
        try {
            this.calendar.setTime(dateFormat.parse(stringDate));
            refreshFields();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * set Current Day value
     *
     * @param day day value
     */
    public void setDay(int day) {
        this.day = day;
        this.calendar.set(Calendar.DATE, this.day);
    }

    /**
     * set Format(Pattern) Method
     *
     * @param pattern date pattern
     */
    public void setFormat(String pattern) {
        try {
            // The pattern field is updated only after applyPattern succeeds, so an invalid pattern
            // leaves both the formatter and the field unchanged.
            dateFormat.applyPattern(pattern);
            this.pattern = pattern;
        } catch (Exception e) {
            e.printStackTrace();
            getMomlContext().setError("date.parse", "invalid format", e.getMessage() + " : " + pattern);
        }
    }

    /**
     * set 12 clock
     *
     * @param hour12 12 hour value
     */
    public void setHour12(int hour12) {
        this.hour12 = hour12;
        // The value is applied to HOUR within the current am/pm half, and the cached hour24 field
        // is updated to match.
        this.calendar.set(Calendar.HOUR, this.hour12);
        this.hour24 = this.calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * set 24 clock
     *
     * @param hour24 24 hour value
     */
    public void setHour24(int hour24) {
        this.hour24 = hour24;
        this.calendar.set(Calendar.HOUR_OF_DAY, this.hour24);
    }

    /**
     * 입력한 로캘명을 찾아 해당하는 로캘을 등록한다.<br/>
     * 해당 로캘을 새로운 Simple Date Format을 만들어서 적용하고 달력도 만든다.<br/>
     * 로캘을 못찾는다면 기존 로캘이 유지된다.<br/>
     *
     * @param name Locale Name
     */
    public void setLocale(String name) {
        Locale foundLocale = findLocale(name);
        if (foundLocale != null) {
            // The new formatter keeps the current pattern. The new calendar keeps the time of the
            // previous calendar, so a previously set date is retained.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat.toPattern(), foundLocale);
            Calendar cal = Calendar.getInstance(foundLocale);
            cal.setTime(calendar.getTime());

            dateFormat = sdf;
            calendar = cal;
            locale = foundLocale;
        }
    }

    /**
     * set miliSec
     *
     * @param millisec millisec value
     */
    public void setMillisec(int millisec) {
        this.millisec = millisec;
        this.calendar.set(Calendar.MILLISECOND, this.millisec);
    }

    /**
     * set Minute
     *
     * @param min min value
     */
    public void setMin(int min) {
        this.min = min;
        this.calendar.set(Calendar.MINUTE, this.min);
    }

    /**
     * set Current Month 1~12 Month integrate,
     *
     * @param month month value
     */
    public void setMonth(int month) {
        this.month = month;
        // Property months run from 1 to 12, but Calendar months start at 0.
        this.calendar.set(Calendar.MONTH, this.month - 1);
    }

    /**
     * "year", "month", "day"
     *
     * @param name field
     * @param value field value
     * @return int(boolean)
     */
    public int setPropertyDouble(String name, double value) {
        // Fractional values are truncated by the int cast. The return value is 1 if the name was
        // handled and 0 otherwise.
        if (name.equals(YEAR)) {
            setYear((int) value);
        } else if (name.equals(MONTH)) {
            setMonth((int) value);
        } else if (name.equals(DAY)) {
            setDay((int) value);
        } else if (name.equals(HOUR12)) {
            setHour12((int) value);
        } else if (name.equals(HOUR24)) {
            setHour24((int) value);
        } else if (name.equals(MIN)) {
            setMin((int) value);
        } else if (name.equals(SEC)) {
            setSec((int) value);
        } else if (name.equals(MILLISEC)) {
            setMillisec((int) value);
        } else {
            return 0;
        }
        return 1;
    }

    /**
     * "format"(pattern), "ampm"
     *
     * @param name field
     * @param value field value
     * @return int(boolean)
     */
    public int setPropertyString(String name, String value) {
        if (name.equals("format")) {
            setFormat(value);
        } else if (name.equals("ampm")) {
            setAmPm(value);
        } else {
            return 0;
        }
        return 1;
    }

    /**
     * set second
     *
     * @param sec sec value
     */
    public void setSec(int sec) {
        this.sec = sec;
        this.calendar.set(Calendar.SECOND, this.sec);
    }

    /**
     * set current year
     *
     * @param year year value
     */
    public void setYear(int year) {
        this.year = year;
        this.calendar.set(Calendar.YEAR, this.year);
    }

    /**
     * 이 시간이 포함된 달 내의 주를 리턴한다.
     *
     * @return week of month
     */
    public int week() {
        return this.calendar.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * 이 시간(입력된 날자)의 요일값을 리턴한다.(일요일(0) ~ 토요일(6))
     *
     * @return week day value
     */
    public int weekDay() {
        // The result runs from 0 for Sunday to 6 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * date string를 type에 따라 예외처리 후 값을 return한다.
     *
     * @param stringDate value
     * @param field calendar field name
     * @param methodName method name
     * @return field value
     */
    private int parseField(String stringDate, int field, String methodName) {
        // A fresh formatter is built for each call from the current pattern and locale.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        Date date = null;
        try {
            date = sdf.parse(stringDate);
            Calendar cal = Calendar.getInstance(locale);
            cal.setTime(date);
            return cal.get(field);
        } catch (Exception e) {
            e.printStackTrace();
            getMomlContext().setError("date.parse", "date prase Exception", e.getMessage() + ": date." + methodName + "('" + stringDate + "')");
            // The value 0 is returned on failure, which cannot be told apart from a real field
            // value of 0.
            return 0;
        }
    }

    private static Locale findLocale(String name) {
        Locale[] locales = Locale.getAvailableLocales();

        for (Locale locale : locales) {
            // Matching is exact against Locale.toString(), for example "en_US"; a name with no
            // match returns null, and a null name throws.
            if (name.equals(locale.toString())) {
                return locale;
            }
        }
        return null;
    }

    private void refreshFields() {
        this.year = this.calendar.get(Calendar.YEAR);
        this.month = this.calendar.get(Calendar.MONTH) + 1;
        this.day = this.calendar.get(Calendar.DATE);
        this.hour12 = this.calendar.get(Calendar.HOUR);
        this.hour24 = this.calendar.get(Calendar.HOUR_OF_DAY);
        this.min = this.calendar.get(Calendar.MINUTE);
        this.sec = this.calendar.get(Calendar.SECOND);
        this.millisec = this.calendar.get(Calendar.MILLISECOND);
    }
}
