/*
 * Keeps card access rules in a local SQLite database and decides whether a card may enter at a
 * given instant. setAccessLevel turns nested maps into holiday, access-level, weekly-schedule,
 * device, DST and floor rows, and the remove methods delete those rows by access-level id or site
 * id, child rows before their parents. checkAccessible and getAccessLevelIds run checkAccessTime
 * for each access level, which checks the level's date range, a site shortcut, the DST window,
 * holidays and finally the weekly schedule. Every database step is a Callable run on a fresh
 * single-thread executor, and the caller blocks on its Future, so each public method is
 * synchronous. State is shared through the static instance, the static context and the static
 * database field inherited from AccessRepository; initialize must run first, because most methods
 * skip their work or return false while context is null.
 */
package app.access;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.belrevo.android.libsupremaac.db.room.IntelligentDatabase;

import app.logupload.AppLogger;
import app.db.dao.AccessDaoImpl;
import app.db.entity.AccessDevice;
import app.db.entity.AccessFloor;
import app.db.entity.AccessLevel;
import app.db.entity.AccessSchedule;
import app.db.entity.AccessScheduleTime;
import app.db.entity.Card;
import app.db.entity.DateRange;
import app.db.entity.Dst;
import app.db.entity.DstTime;
import app.db.entity.Holiday;
import app.db.entity.HolidayAccessTime;
import app.db.entity.HolidayTime;
import app.card.packet.FileLogger;
import app.card.packet.ServerTimeSync;
import app.card.packet.StringUtils;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Singleton; obtain it through initialize or getInstance rather than the constructor, so that the
 * shared database field gets bound.
 */
public class AccessLevelManager extends AccessRepository {
    /**
     * Created lazily by getInstance. The field is only set inside the synchronized static methods,
     * so two threads cannot both build an instance there.
     */
    public static AccessLevelManager instance;

    /**
     * Static and shared by every caller. Most methods treat a null context as a gate: logging is
     * skipped, and the write methods (setAccessLevel, setAccessLevels, setCardData,
     * removeCardData, removeAccessLevel2) return false without touching the database.
     */
    public static Context context;

    /**
     * Log tag passed to FileLogger.logInfo in every method.
     */
    public String tag = AccessLevelManager.class.getSimpleName();

    /**
     * The database field is re-fetched on every call, not only when the instance is first built.
     * It therefore uses whatever context is stored at that moment, which is why initialize stores
     * the context before it calls here.
     */
    public static synchronized AccessLevelManager getInstance() {
        if (instance == null) {
            instance = new AccessLevelManager();
        }
        database = IntelligentDatabase.getInstance(context);
        return instance;
    }

    /**
     * Stores the context first so that the getInstance call below binds the database with it. The
     * same singleton is returned on later calls.
     */
    public static synchronized AccessLevelManager initialize(Context context) {
        AccessLevelManager.context = context;
        return getInstance();
    }

    /**
     * Collects Long values for every access level of this card and site that passes
     * checkAccessTime with 1 or 2. The result is an empty list when the database is unset, when
     * the id query fails or returns nothing, or when no level passes.
     */
    public ArrayList<Long> getAccessLevelIds(String cardId, String siteId, long now) {
        String[] results = null;
        ArrayList<Long> checkedIds = new ArrayList<>();

        // A null database leaves results null, which skips the loop below, so the caller gets an
        // empty list rather than an error.
        if ( database == null ) {
            results = null;
            if(context != null)
                FileLogger.logInfo(tag, "getAccessLevelIds : db not init");
        }
        else {
            // Starts empty so that a failed future.get leaves a zero-length array, and the loop is
            // skipped just as for a query with no rows.
            results = new String[0];
            // The task takes siteId before cardId, the reverse of this method's parameter order.
            QueryStringsByTwoTask callable = new QueryStringsByTwoTask(this, siteId, cardId);
            Future<String[]> future = submitAndShutdown(callable);
            try {
                results = future.get();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(results != null && (results.length != 0)) {
            for (String cardAccessLevelId : results) {
                // Every level is checked with the same instant, so each level's result depends
                // only on its own rules.
                int checkInt = checkAccessTime(cardAccessLevelId, siteId, cardId, now);

                // Both passing codes count: 2 comes from the site shortcut in checkAccessTime and
                // 1 from a weekly-schedule match. Levels with any other code add nothing.
                if (checkInt == 2 || checkInt == 1) {
                    // Queried per passing level with the level id and card id; its values are
                    // appended in level order, and duplicates across levels are kept.
                    QueryLongValuesTask callable = new QueryLongValuesTask(this, cardAccessLevelId, cardId);

                    ArrayList<Long> checkInts = null;
                    Future<ArrayList<Long>> future = submitAndShutdown(callable);
                    try {
                        checkInts = future.get();
                    }
                    catch (Exception e) {
                        FileLogger.logInfo(tag, e.toString());
                    }

                    // checkInts stays null when the future throws, and that level then contributes
                    // nothing.
                    if (checkInts != null)
                        checkedIds.addAll(checkInts);
                }
            }
        }

        return checkedIds;
    }

    /**
     * Returns 1 when the card may enter, or a code from checkAccessTime or 814 otherwise. One
     * level returning 2 grants access at once, and the remaining levels are not checked.
     */
    public int checkAccessible(String siteId, String cardId, long now) {
        ArrayList<Integer> checkResults = null;
        // Stays 1 when at least one level returned 1 and none returned 815.
        int returnResult = 1;
        if(context != null)
            LogUtil.concat("Check Accesible : ", cardId);

        // Both a failed query (which leaves this empty array) and a null query result lead to the
        // 814 return below.
        String[] accessLevelIds = new String[0];
        QueryStringsByPairTask callable = new QueryStringsByPairTask(this, siteId, cardId);

        Future<String[]> future = submitAndShutdown(callable);
        try {
            accessLevelIds = future.get();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if( accessLevelIds == null || accessLevelIds.length == 0) {
            if(context != null)
                FileLogger.logInfo(tag, "invalid DB data AccessLevelId");
            return 814;
        }

        checkResults = new ArrayList<>();

        LogUtil.newBuilder("AccessLevel Id count : ").append(accessLevelIds.length).toString();

        // Levels are checked in query order. That order matters, because the fallback below
        // reports the first collected code.
        for(String accessLevelId : accessLevelIds) {
            int checkTime = checkAccessTime(accessLevelId, siteId, cardId, now) ;
            // Code 2 comes only from the site shortcut in checkAccessTime, so it grants access
            // without DST, holiday or schedule checks.
            if( checkTime == 2 ) {
                return 1;
            }
            checkResults.add(checkTime);
        }

        if( checkResults.size() == 0 ) {
            returnResult = 817;
        }
        else {
            LogUtil.newBuilder("results : ").append(checkResults.toString()).toString();

            // Precedence, worked: [819, 815, 1] gives 815, because 815 outranks everything, even a
            // 1. [819, 1] gives 1, because the default stays. [816, 819] gives 816, the first code
            // collected.
            if( checkResults.contains(815) ) {
                returnResult = 815;
            }
            else if( !checkResults.contains(1) ) {
                LogUtil.newBuilder("return ").append(checkResults.get(0)).toString();
                returnResult = checkResults.get(0);
            }
        }
        return returnResult;
    }


    /**
     * Checks one access level at instant now (epoch milliseconds) and returns 2 on the site
     * shortcut, 1 on a weekly-schedule match, and otherwise 814, 815, 816 or 819, depending on
     * which step stops it. The steps run in a fixed order and each one can return early: timezone,
     * date range, site, DST, holiday, weekly schedule.
     */
    public final int checkAccessTime(String accessLevelId, String siteId, String cardId, long now) {
        int result = 816;
        String timezone = null;
        // The timezone string is looked up with the card id only, not with the access-level id.
        QueryByLabelTask callableString = new QueryByLabelTask(this, cardId);

        Future<String> futureString = submitAndShutdown(callableString);
        try {
            timezone = futureString.get();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // With no timezone nothing can be formatted into a local date, so the check ends with 814
        // before any other lookup.
        if (timezone == null || timezone.isEmpty()){
            return 814;
        }

        AppLogger.getInstance().addParam("deviceTimezone", timezone);
        String log = "check aclvId " + accessLevelId;

        ServerTimeSync.getInstance();
        // gmtTimezone is the GMT form used below to format now into a local date, time and
        // weekday.
        String gmtTimezone = ServerTimeSync.toGmtOffset(timezone);
        if(context != null)
            LogUtil.concat("TIMEZONE name to GMT string : ", gmtTimezone);

        int inPeriod = 0;
        DateRange dateRange = null;

        if ( database == null ) {
            if(context != null)
                FileLogger.logInfo(tag, "getAccessLevelPeriod : db not init");
        }
        else {
            // Reads the level's start and end dates. If the database is unset or this read fails,
            // dateRange stays null and the method returns 819.
            QueryStringsByKeyTask callableDateRange = new QueryStringsByKeyTask(this, accessLevelId);

            Future<DateRange> futureDateRange = submitAndShutdown(callableDateRange);
            try {
                dateRange = futureDateRange.get();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // a negative end date means the period has no end
        if ( dateRange != null && now >= dateRange.startDate && ( now <= dateRange.endDate || dateRange.endDate < 0 )  ) {
            inPeriod = 1;
        }

        if( inPeriod == 0 ) {
            return 819;
        }

        // Only 1 counts as a match. A failed get, or a null that fails on unboxing, lands in the
        // catch and leaves 0.
        int isSiteAccessMatch = 0;

        /** check Access Site */
        FindFirstByKeyTask callableLong = new FindFirstByKeyTask(this, siteId);
        Future<Long> futureLong = submitAndShutdown(callableLong);
        try {
            isSiteAccessMatch = ( futureLong.get() == 1 ) ? 1 : 0;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if( isSiteAccessMatch == 1 ) {
            // A site match returns before the DST, holiday and weekly-schedule steps, so none of
            // those rules apply to it.
            return 2;
        }

        String dstId = null;

        if(context != null)
            LogUtil.concat("daoGetDstOffset: ", siteId);

        if ( database == null ) {
            dstId = null;
            if(context != null)
                FileLogger.logInfo(tag, "daoGetDstOffset : db not init");
        }
        else {
            // Finds the DST rule stored for this timezone and site, the same pair that
            // setAccessLevel uses when it replaces DST rows.
            QueryPairTask callableId = new QueryPairTask(this, timezone, siteId);
            Future<String> future = submitAndShutdown(callableId);
            try {
                dstId = future.get();
            }
            catch (ExecutionException e) {
                e.printStackTrace();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        long dstOffset = 0;
        boolean isInDstDate = false;

        // Without a DST rule isInDstDate stays false, so no offset is applied and the local time
        // comes from gmtTimezone alone.
        if( dstId == null ) {
            FileLogger.logInfo(tag, "dstId NULL");
        }
        else {
            // The flag 1 selects the start boundary and 0 the end boundary, matching the 1L and 0L
            // that setAccessLevel writes.
            DstTime daoStartDstTime = getDstTime(dstId, 1);
            DstTime daoEndDstTime = getDstTime(dstId, 0);

            if( daoStartDstTime == null || daoEndDstTime == null ) {
                FileLogger.logInfo(tag, "dst start/end time is NULL");
            }
            else {
                // The offset is read here only to pull the end boundary back. It is read again
                // further down once the instant is known to be inside the window.
                dstOffset = getDstOffset(timezone, siteId);
                String timezoneName = ServerTimeSync.toGmtOffset(timezone);

                int nowYear = 0;
                int nowMonth = 0;

                // timezoneName is already the output of toGmtOffset; it is converted again only
                // when it lacks the GMT prefix, so that TimeZone.getTimeZone gets a GMT form.
                Calendar currentTime = Calendar.getInstance( TimeZone.getTimeZone(timezoneName.startsWith("GMT") ? timezoneName :ServerTimeSync.toGmtOffset(timezoneName)) );
                currentTime.setTimeInMillis(now);
                nowYear = currentTime.get(Calendar.YEAR);

                currentTime = Calendar.getInstance( TimeZone.getTimeZone(timezoneName.startsWith("GMT") ? timezoneName :ServerTimeSync.toGmtOffset(timezoneName)) );
                currentTime.setTimeInMillis(now);
                // Calendar.MONTH counts from 0, so the +1 gives 1 to 12, the same scale as the
                // stored DST months.
                nowMonth = currentTime.get(Calendar.MONTH) + 1;

                int startYear = (int)daoStartDstTime.year;
                int endYear = (int)daoEndDstTime.year;
                int startMonth = (int)daoStartDstTime.month;
                int endMonth = (int)daoEndDstTime.month;
                int startWeek = (int)daoStartDstTime.week;
                int endWeek = (int)daoEndDstTime.week;
                String startDayOfWeek = daoStartDstTime.dayOfWeek;
                String endDayOfWeek = daoEndDstTime.dayOfWeek;
                String startTime = daoStartDstTime.time;
                String endTime = daoEndDstTime.time;

                // When both stored years are nonzero, they are used as given (the end year through
                // nowYear). Otherwise the years are inferred from the current year, and any stored
                // start year is overwritten.
                if( (startYear != 0) && (endYear != 0)) {
                    nowYear = endYear;
                }
                else if (startMonth > endMonth) {
                    // DST period spans the turn of the year
                    startYear = nowYear;
                    if(endMonth < nowMonth) {
                        nowYear = nowYear + 1;
                    }
                    else {
                        startYear = startYear - 1;
                    }
                }
                else {
                    // A window that does not wrap (start month not after end month) is placed
                    // entirely in the current year.
                    startYear = nowYear;
                }

                // Weekday names are turned into the numbers that toEpochMillis expects.
                int startDayOfWeekValue = ServerTimeSync.getInstance().getDayOfWeekValue(startDayOfWeek);
                int endDayOfWeekValue = ServerTimeSync.getInstance().getDayOfWeekValue(endDayOfWeek);
                // Each boundary is the given weekday of the given week of the month, at the given
                // time, in the zone. The start uses startYear and the end uses nowYear, which by
                // now holds the end year.
                long dstStartDate = ServerTimeSync.toEpochMillis(startYear, startMonth, startWeek, startDayOfWeekValue, startTime, timezoneName);
                long dstEndDate = ServerTimeSync.toEpochMillis(nowYear, endMonth, endWeek, endDayOfWeekValue, endTime, timezoneName);

                // The offset is in minutes, so 60 moves the end boundary back by 60 * 60 * 1000 =
                // 3,600,000 ms.
                dstEndDate = dstEndDate - ( dstOffset * 60 * 1000 );

                log = "isInDstDate?:" + dstStartDate + "<" + now + "<" + dstEndDate;

                // The window is half-open: an instant equal to dstStartDate is inside it, and one
                // equal to the adjusted end is outside.
                if(dstStartDate <= now && now < dstEndDate) {
                    isInDstDate = true;
                }
            }
        }

        // The offset applies only inside the window; outside it the local time is formatted with
        // no DST shift.
        if ( isInDstDate ) {
            dstOffset = getDstOffset(timezone, siteId);
        }
        else {
            dstOffset = 0;
        }
        // Records the offset actually applied (0 outside DST) together with the timezone added
        // earlier.
        AppLogger.getInstance().addParam("deviceDst", dstOffset);

        // The DST shift is added in milliseconds before formatting; for example, 60 minutes adds
        // 3,600,000. The code expects a space-separated result of date, time and weekday.
        String isoDate = ServerTimeSync.getInstance().formatTime(gmtTimezone, (now + (dstOffset * 60 * 1000)));

        String[] csv = isoDate.split(" ");
        String dateKey = csv[0];
        String timeKey = csv[1];
        // The weekday token is upper-cased before it becomes the weekly-schedule key below.
        String dayOfWeekKey = csv[2].toUpperCase();
        // An empty date part means the formatting gave nothing usable, so the check ends with 814
        // before any holiday or schedule lookup.
        if(dateKey.length() == 0){
            if(context != null)
                FileLogger.logInfo(tag, "invalid get Data");
            return 814;
        }
        String logString = "";
        int isHoliday = 0;
        long daoResult = 0;

        // Holiday lookup for this access level on the local date.
        QueryByPairTask callableLong2 = new QueryByPairTask(this, accessLevelId, dateKey);

        Future<Long> futureLong2 = submitAndShutdown(callableLong2);
        try {
            daoResult = futureLong2.get();
            logString = "isHoliday alId: " + accessLevelId + ", date : " + dateKey + ", res : " + daoResult;

            // Only a result of exactly 1 marks a holiday. Any other value, or an exception, treats
            // the day as ordinary.
            isHoliday = ( daoResult == 1 ) ? 1 : 0;
        }
        catch (Exception e) {
            FileLogger.logInfo(tag, LogUtil.newBuilder("Exception isHoliday : ").append(e.toString()).toString());
        }

        if( isHoliday == 1 ) {
            // Starts at 1, so if the holiday time lookup throws, the holiday does not block access
            // and the weekly-schedule check below still runs.
            int isHolidayTimeMatch = 1;
            long daoResultHolidayTime = 0;
            QueryByThreeKeysTask callableLong3 = new QueryByThreeKeysTask(this, accessLevelId, dateKey, timeKey);

            Future<Long> futureLong3 = submitAndShutdown(callableLong3);
            try {
                daoResultHolidayTime = futureLong3.get();
                logString = "isHoliday alId: " + accessLevelId + ", date : " + dateKey+ ", time : " + timeKey + ", res : " + daoResultHolidayTime;

                isHolidayTimeMatch = ( daoResultHolidayTime == 1 ) ? 1 : 0;
            }
            catch (Exception e) {
                FileLogger.logInfo(tag, LogUtil.newBuilder("Exception isHoliday : ").append(e.toString()).toString());
            }

            // A time inside a holiday window does not grant entry by itself. It only lets the
            // check go on to the weekly schedule, exactly like a day that is not a holiday.
            if( isHolidayTimeMatch == 1 ){
                //Do Nothing / You are enter.
            }
            else{
                if(context != null)
                    FileLogger.logInfo(tag, "Today is Holiday");
                return 815;
            }
        }

        long daoCheckAccessResult = 0;
        // The weekly check is keyed by weekday, local time, site and card; the access-level id is
        // not part of this lookup.
        QueryByFourKeysTask callableLong4 = new QueryByFourKeysTask(this, dayOfWeekKey, timeKey, siteId, cardId);

        Future<Long> futureLong4 = submitAndShutdown(callableLong4);
        try {
            daoCheckAccessResult = futureLong4.get();
        }
        catch (Exception e) {
            FileLogger.logInfo(tag, e.toString());
        }

        // Only a result of exactly 1 gives 1. Any other value, or a failed lookup (which leaves
        // 0), gives 816.
        result = ( daoCheckAccessResult == 1 ) ? 1 : 816;

        if(context != null)
            logString = dayOfWeekKey + "," + timeKey + "," + siteId + "," + cardId + ", res " + result;

        return result;
    }

    /**
     * Writes one access level from a nested map and returns whether it and its present parts
     * passed validation. Parts are written in this order: holidays, the level row, weekly
     * schedules, devices, DST rules per timezone, floors. Each write runs through execute and
     * finishes before the next starts.
     */
    public boolean setAccessLevel(HashMap<String, Object> data) {
        boolean isValidationAccessLevel = false;

        // With no context nothing is parsed or written, and the method returns false.
        if(context != null) {
            LogUtil.newBuilder("setAccessLevel : ").append(data.toString()).toString();

            String id = (String)data.get("id");
            // toLong returns -1 when a value is missing or unparsable, which is what the
            // required-field check below tests for.
            Long lastModifiedAt = toLong(data.get("lastModifiedAt"));
            String siteId = (String)data.get("siteId");
            Long weekLimitation = toLong(data.get("weekLimitation"));
            String component = StringUtils.asString(data.get("component"));
            ArrayList<HashMap<String, Object>> devices = (ArrayList<HashMap<String, Object>>)data.get("devices");
            ArrayList<HashMap<String, Object>> weekSchedules = (ArrayList<HashMap<String, Object>>)data.get("weekSchedules") ;
            HashMap<String, Object> holidays = (HashMap<String, Object>)data.get("holiday") ;
            ArrayList<HashMap<String, Object>> timeZones = (ArrayList<HashMap<String, Object>>)data.get("timeZones");
            ArrayList<HashMap<String, Object>> floors = (ArrayList<HashMap<String, Object>>)data.get("floors");

            String holidayId = null;
            if ( holidays != null ) {
                holidayId = (String)holidays.get("id");
            }

            long type = toLong(data.get("type"));
            // Missing dates become -1. checkAccessTime treats a negative end date as open-ended,
            // and -1 is below any positive now.
            Long startDate = toLongOrDefault(data.get("startDate"), -1);
            Long endDate = toLongOrDefault(data.get("endDate"), -1);
            // With no component, the presence of a "floors" key selects ELEVATOR; the key counts
            // even if its value is null.
            if ( component.isEmpty() ) {
                if ( data.containsKey("floors") ) {
                    component = "ELEVATOR";
                }
                else {
                    component = "DOOR";
                }
            }

            // Any missing required field stops everything: nothing is written for this level,
            // including holidays, devices and DST rows.
            if( id == null || lastModifiedAt == -1 || siteId == null || weekLimitation == -1 || type == -1) {
                if (context != null) {
                    FileLogger.logInfo(tag, "setAccessLevel is invalidation");
                }
                isValidationAccessLevel = false;
            }
            else {
                isValidationAccessLevel = true;

                if (context != null) {
                    String log = "success check validation > insert ACLevel, id : " + id + " , last modified time :" + lastModifiedAt + " , site id:" + siteId;
                }

                /** AccessHoliday Load / Write */

                if( holidays != null ) {
                    // Individual invalid holiday entries are logged and skipped below; they do not
                    // change the returned flag.
                    if (context != null) {
                        String holidaysSiteId = (String)holidays.get("siteId");
                        String holidayName = (String)holidays.get("name");

                        ArrayList<HashMap<String, Object>> holidayList = (ArrayList<HashMap<String, Object>>)holidays.get("holidays");

                        // A holiday block without a "holidays" list has no holiday times to write.
                        int holidaysCount = holidayList == null ? 0 : holidayList.size();
                        long isHoliday = 0;
                        if (holidayId == null || holidaysSiteId == null || holidayName == null) {
                            if (context != null) {
                                FileLogger.logInfo(tag, "invalid holiday data");
                            }
                        }
                        else {
                            // Returns 1 when this holiday id is already stored.
                            FindByKeyTask callable = new FindByKeyTask(this, holidayId);
                            Future<Long> future = submitAndShutdown(callable);
                            try {
                                isHoliday = future.get();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }

                            // An existing holiday triggers removal of every holiday stored for its
                            // site, not just this id, before the new one is inserted.
                            if( isHoliday == 1 ) {
                                removeHolidays(holidaysSiteId);
                            }

                            // Insert Holiday
                            Holiday holidayEntity = new Holiday(holidayId, holidayName, holidaysSiteId);
                            // The Holiday row is inserted before its times, even when the list of
                            // times is empty.
                            execute(new InsertNoteTask(this, holidayEntity));

                            // Insert HoildayTime
                            if ( holidaysCount > 0 ) {
                                HolidayTime[] holidayTimes = new HolidayTime[holidaysCount];
                                // idx advances only for valid entries, so the valid holiday times
                                // are packed at the front of the array.
                                int idx = 0;
                                ArrayList<HolidayAccessTime> holidayAccessTimes = new ArrayList<>();

                                for(HashMap<String, Object> holiday : holidayList) {
                                    String holidayTimeId = (String)holiday.get("id");
                                    String holidayTimeName = (String)holiday.get("name");
                                    String holidayTimeStartDate = (String)holiday.get("startDate");
                                    String holidayTimeEndDate = (String)holiday.get("endDate");

                                    if( holidayTimeId ==  null || holidayTimeName == null || holidayTimeStartDate == null ) {
                                        if (context != null) {
                                            FileLogger.logInfo(tag, "invalid holiday data");
                                        }
                                    }
                                    else {
                                        // A missing end date makes a single-day holiday ending on
                                        // its start date.
                                        if ( holidayTimeEndDate == null ) {
                                            holidayTimeEndDate = holidayTimeStartDate;
                                        }
                                        HolidayTime holidayTimeObj = new HolidayTime(holidayTimeId, holidayId, holidayTimeName, holidayTimeStartDate, holidayTimeEndDate);
                                        holidayTimes[idx++] = holidayTimeObj;

                                        // A failure here is caught per holiday: the HolidayTime
                                        // already placed in the array stays, and the access times
                                        // added before the failure are kept.
                                        try {
                                            ArrayList<HashMap<String, String>> times = (ArrayList<HashMap<String, String>>)holiday.get("times");
                                            if( times != null && !times.isEmpty() ) {
                                                for (HashMap<String, String> t : times) {
                                                    String st = t.get("st");
                                                    // Each window's end moves back one minute; for
                                                    // example, {"st":"09:00","et":"18:00"} is stored as
                                                    // 09:00 to 17:59. A null et throws inside
                                                    // convertEndTime and is caught below.
                                                    String et = convertEndTime(t.get("et"));

                                                    holidayAccessTimes.add(new HolidayAccessTime(holidayId, holidayTimeId, st, et));
                                                }
                                            }
                                        }
                                        catch (Exception e) { FileLogger.logInfo(tag, LogUtil.newBuilder("Failed to get holiday access time ").append(e.getLocalizedMessage()).toString()); }
                                    }
                                }

                                HolidayAccessTime[] arr = new HolidayAccessTime[holidayAccessTimes.size()];
                                arr = holidayAccessTimes.toArray(arr);

                                // All holiday times and their access windows for this holiday are
                                // written by one task.
                                execute(new InsertDevicesAndProfilesTask(this, holidayTimes, arr));
                            } // if (holidaysCount > 0)
                        }
                    }
                    else {
                        isValidationAccessLevel = false;
                    }
                }

                // The level row is written only after the holiday steps, and it carries holidayId
                // (null when no holiday block was given).
                AccessLevel accessLevel = new AccessLevel(id, holidayId, lastModifiedAt, type, weekLimitation, siteId, component, startDate, endDate);
                // Inside one transaction; if insert throws, setTransactionSuccessful is skipped
                // and endTransaction rolls the insert back.
                execute((new Callable() {
                    public Void call() throws Exception {
                        AccessDaoImpl dao = (AccessDaoImpl) database.getAccessDeviceDao();
                        dao.database.assertNotSuspendingTransaction();
                        dao.database.beginTransaction();
                        try {
                            dao.accessLevelInsertionAdapter.insert(accessLevel);
                            dao.database.setTransactionSuccessful();
                        } finally {
                            dao.database.endTransaction();
                        }

                        return null;
                    }
                }));

                // Stays false only when weekSchedules is present but context is null. Invalid
                // schedule entries are logged and skipped without clearing it.
                boolean isWeekSchedulesValidation = false;
                if( weekSchedules != null ) {
                    if ( context != null ) {
                        isWeekSchedulesValidation = true;
                        /** AccessSchedule Load / Write */

                        int weekSchedulesCount = weekSchedules.size();

                        for( int i = 0; i < weekSchedulesCount; i++ ) {
                            if( context != null ) {
                                HashMap<String, Object> schedule = weekSchedules.get(i);

                                String dayOfWeek = (String)schedule.get("dayOfWeek");
                                // A missing limitation becomes -1 and is still stored on the
                                // schedule row.
                                long limitation = toLong(schedule.get("limitation"));
                                ArrayList<HashMap<String, Object>> scheduleTimeList = (ArrayList<HashMap<String, Object>>)schedule.get("times");

                                if( dayOfWeek == null || scheduleTimeList == null ) {
                                    if( context != null ) {
                                        FileLogger.logInfo(tag, "invalid schedule data");
                                    }
                                }
                                else {
                                    AccessSchedule scheduleEntity = new AccessSchedule(id, dayOfWeek, limitation);

                                    // execute blocks until the insert finishes, so the asId query
                                    // that follows sees this row.
                                    execute(new InsertRecordTask(this, scheduleEntity));

                                    long asId = 0;

                                    // The returned id links the times below to this schedule; asId
                                    // stays 0 if the query fails.
                                    QueryByIdTask callableLong = new QueryByIdTask(this, id);
                                    Future<Long> future = submitAndShutdown(callableLong);

                                    try {
                                        asId = future.get();
                                    }
                                    catch (ExecutionException e) {
                                        e.printStackTrace();
                                    }
                                    catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    if( context != null ) {
                                        String log = "get asId : " + asId;
                                    }

                                    /** AccessSchedule Time Load / Write */

                                    if( context != null ) {
                                        int scheduleTimesLength = scheduleTimeList.size();

                                        // An empty times list is only logged, and the validation
                                        // flag stays true.
                                        if( scheduleTimesLength <= 0 ) {
                                            if( context != null ) {
                                                FileLogger.logInfo(tag, "setScheduleTimes, Wrong data length");
                                            }
                                        }
                                        else {
                                            AccessScheduleTime[] scheduleTimes = new AccessScheduleTime[scheduleTimesLength];
                                            int idx = 0;

                                            for (HashMap<String, Object> scheduleTime: scheduleTimeList ) {
                                                String et = (String)scheduleTime.get("et");
                                                String st = (String)scheduleTime.get("st");
                                                // An end time without a colon is treated as missing,
                                                // because convertEndTime needs a colon to split on.
                                                et = (et == null || !et.contains(":")) ? null : convertEndTime(et);

                                                long accessTimeLimitation = toLong(scheduleTime.get("limitation"));

                                                // et is null here when it was missing or had no
                                                // colon, and convertEndTime was then skipped.
                                                if( et == null || st == null || accessTimeLimitation == -1 ) {
                                                    if( context != null ) {
                                                        FileLogger.logInfo(tag, "invalid schedule data");
                                                    }
                                                }
                                                else {
                                                    scheduleTimes[idx++] = new AccessScheduleTime(asId, st, et, accessTimeLimitation);
                                                }

                                            }
                                            execute(new InsertTagsTask(this, scheduleTimes));
                                        }
                                    }
                                    else {
                                        isWeekSchedulesValidation = false;
                                    }
                                }
                            }
                            else {
                                isWeekSchedulesValidation = false;
                            }
                        } //for( int i = 0; i < weekSchedulesCount; i++ )
                    }

                    // The level is reported valid only if the level checks and the schedule checks
                    // both passed.
                    isValidationAccessLevel = isValidationAccessLevel && isWeekSchedulesValidation;
                }

                /** AccessLevel Devices Load / Write */

                boolean isDevicesValidation = false;
                // When devices is present and context is set, the device flag stays true even if
                // every entry is invalid or the list is empty; the problems are only logged.
                if( devices != null ) {
                    if( context != null ) {
                        isDevicesValidation = true;

                        int devicesCount = devices.size();

                        if( devicesCount <= 0 ) {
                            if( context != null ) {
                                FileLogger.logInfo(tag, "invalid devices count");
                            }
                        }
                        else {
                            AccessDevice[] accessDevices = new AccessDevice[devicesCount];
                            int idx = 0;

                            for(HashMap<String, Object> device : devices) {
                                String deviceId = (String)device.get("id");
                                String serial = (String) device.get("serial");
                                String model = (String) device.get("model");
                                String name = (String) device.get("name");
                                String timeZone = (String) device.get("timeZone");
                                String devicePublicKey = (String) device.get("devicePublicKey");
                                // devicePublicKey is optional and is stored as given, possibly
                                // null.
                                if( deviceId ==  null || serial == null || model == null || name == null || timeZone == null) {
                                    if( context != null ) {
                                        FileLogger.logInfo(tag, "invalid device data");
                                    }
                                }
                                else {
                                    // The access-level id comes first and the device's own id
                                    // later in this constructor.
                                    accessDevices[idx++] = new AccessDevice(id, serial, model, name, timeZone, deviceId, devicePublicKey);
                                }
                            }

                            execute(new InsertLinksTask(this, accessDevices));
                        } //if( devicesCount <= 0 )
                    } //if( context != null )
                    else {
                        isDevicesValidation = false;
                    }

                    isValidationAccessLevel = isValidationAccessLevel && isDevicesValidation;
                }

                // Each timezone entry first clears the DST rule stored for (timeZone, siteId),
                // then inserts the new one if a dst block is present. An entry without dst
                // therefore just removes the old rule.
                if( timeZones != null ) {
                    for (HashMap<String, Object> timeZoneData : timeZones) {
                        String timeZone = (String) timeZoneData.get("timeZone");
                        HashMap<String, Object> dstItem = (HashMap<String, Object>) timeZoneData.get("dst");

                        String dstId = null;
                        QueryByTwoKeysTask callable3 = new QueryByTwoKeysTask(this, timeZone, siteId);
                        Future<String> future3 = submitAndShutdown(callable3);
                        try {
                            dstId = future3.get();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        try {
                            // DstTime rows are removed before their Dst row, children first.
                            if (dstId != null && dstId.length() > 0) {
                                removeDstTime(dstId);
                                removeDst(dstId);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (timeZone != null && dstItem != null) {
                            String newDstId = (String) dstItem.get("id");
                            // A missing offset becomes -1 and is still stored on the Dst row.
                            long timeOffsetMinute = toLong(dstItem.get("timeOffsetMinute"));

                            if (newDstId == null) {
                                if(context != null) {
                                    FileLogger.logInfo(tag, "invalid dst data");
                                }
                            }
                            else {
                                HashMap<String, Object> dstStart = (HashMap<String, Object>)dstItem.get("start");
                                HashMap<String, Object> dstEnd = (HashMap<String, Object>)dstItem.get("end");

                                if( dstStart == null || dstEnd == null ) {
                                    if( context != null ) {
                                        FileLogger.logInfo(tag, "empty start/end dst infomation");
                                    }
                                }
                                else {
                                    long dstStartYear = 0;
                                    long dstEndYear = 0;
                                    try {
                                        // toLong catches its own errors, so a missing year becomes
                                        // -1 rather than 0. checkAccessTime then treats it as a
                                        // stored, nonzero year.
                                        dstStartYear = toLong(dstStart.get("year"));
                                        dstEndYear = toLong(dstEnd.get("year"));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    long dstStartMonth = toLong(dstStart.get("month"));
                                    long dstStartWeek = toLong(dstStart.get("week"));
                                    String dstStartDayOfWeek = (String) dstStart.get("dayOfWeek");
                                    String dstStartTime = (String) dstStart.get("time");
                                    long dstEndMonth = toLong(dstEnd.get("month"));
                                    long dstEndWeek = toLong(dstEnd.get("week"));
                                    String dstEndDayOfWeek = (String) dstEnd.get("dayOfWeek");
                                    String dstEndTime = (String) dstEnd.get("time");

                                    // Only the weekdays are required here; missing months or weeks
                                    // still pass, as -1 from toLong.
                                    if( dstStartDayOfWeek == null || dstEndDayOfWeek == null ) {
                                        if( context != null ) {
                                            FileLogger.logInfo(tag, "can not parsed DST elements");
                                        }
                                    }
                                    else {
                                        Dst dst = new Dst(newDstId,
                                                timeZone,
                                                siteId,
                                                timeOffsetMinute);

                                        // Flag 1L marks the start boundary and 0L the end, which
                                        // is how getDstTime(dstId, 1) and getDstTime(dstId, 0)
                                        // read them back.
                                        DstTime startDstTime = new DstTime(newDstId, 1L,
                                                dstStartYear, dstStartMonth, dstStartWeek, dstStartDayOfWeek,
                                                dstStartTime);

                                        DstTime endDstTime = new DstTime(newDstId,  0L,
                                                dstEndYear, dstEndMonth, dstEndWeek, dstEndDayOfWeek,
                                                dstEndTime);

                                        // The Dst row and both boundary rows are written by one
                                        // task.
                                        execute(new InsertProfileTask(this, dst, startDstTime, endDstTime));
                                    } //if( dstStartDayOfWeek == null || dstEndDayOfWeek == null )
                                } // if( dstStart == null || dstEnd == null )
                            }
                        }
                    } //for (HashMap<String, Object> timeZoneData : timeZones )
                }

                // A null database is only logged here; building and writing the floor rows still
                // goes ahead inside the try below.
                if( floors != null ) {
                    if ( database == null ) {
                        if ( context != null ) {
                            FileLogger.logInfo(tag, "setAccessFloors: db not init");
                        }
                    }

                    try {
                        AccessFloor[] accessFloors = new AccessFloor[floors.size()];
                        int idx = 0;

                        for(HashMap<String, Object> floor : floors) {

                            String deviceId = StringUtils.asString(floor.get("deviceId"));
                            ArrayList<Long> deviceFloors = (ArrayList<Long>) floor.get("floors");
                            // One row per entry: the access-level id, the device id and that
                            // device's list of floors.
                            accessFloors[idx++] = new AccessFloor(id, deviceId, deviceFloors);
                        }
                        execute((new InsertReadingsTask(this, accessFloors)));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // False when context is null, a required field is missing, or context was null inside the
        // schedule or device branches.
        return isValidationAccessLevel;
    }

    /**
     * Parses via String.valueOf first: 12 or "12" gives 12. If that fails, it unboxes a Double:
     * 12.0 gives 12, by truncation. null, "abc" or an unsupported type gives -1. A real -1 also
     * ends up as -1.
     */
    public final long toLong(Object data) {
        long result = -1;
        try {
            result = Long.parseLong(String.valueOf(data));
        }
        catch (Exception e) {
        }

        try {
            // The Double path runs only when parsing left -1, so an input such as "12.0" (a
            // String) fails both steps and gives -1.
            if ( result == -1 ) {
                result = (long)((double)data);
            }
        }
        catch (Exception e) {
        }

        return result;
    }

    /**
     * Unlike toLong, the Double cast is tried only when parsing throws, and def comes back when
     * both fail. For example, (null, -1) gives -1, 3.5 gives 3, and "7" gives 7.
     */
    public final long toLongOrDefault(Object data, long def) {
        long result = def;
        try {
            result = Long.parseLong(String.valueOf(data));
        } catch (Exception e) {
            try {
                result = (long)((double)data);
            }
            catch (Exception e2) {
                // The first exception, from parsing, is printed rather than the cast failure.
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the DST offset in minutes stored for this timezone and group id, or 0 when the
     * database is unset or the lookup fails.
     */
    public long getDstOffset(String timezone, String groupId) {
        long result = 0;

        if( context != null )
            LogUtil.concat("daoGetDstOffset: ", groupId);

        if(database == null) {
            if( context != null)
                FileLogger.logInfo(tag, "daoGetDstOffset : db not init");
        }
        else {
            result = 0;

            QueryPairByGroupTask callable = new QueryPairByGroupTask(this, timezone, groupId);

            Future<Long> future = submitAndShutdown(callable);
            try {
                result = future.get();
            }
            catch (ExecutionException e) {
                e.printStackTrace();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the start (isStart 1) or end (isStart 0) boundary of a DST rule, or null when the
     * database is unset, the lookup fails, or no row matches.
     */
    public DstTime getDstTime(String dstId, int isStart){
        DstTime result = null;

        if(context != null)
            LogUtil.concat("daoGetDstOffset: ", dstId);


        if( database == null ) {
            result = null;
            if( context != null)
                FileLogger.logInfo(tag, "daoGetDstOffset : db not init");
        }
        else {
            Callable<DstTime> callable = new Callable() {
                public DstTime call() throws Exception {
                    return database.getAccessDeviceDao().findDstTime(dstId, (long) isStart);
                }
            };

            Future<DstTime> future = submitAndShutdown(callable);
            try {
                result = future.get();
            }
            catch (ExecutionException e) {
                e.printStackTrace();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    // Runs the callable on a new single-thread executor and waits for it to finish
    public final Void execute(Callable callable){
        Void result = null;

        Future future = submitAndShutdown(callable);
        try {
            result = (Void) future.get();
        }
        catch (ExecutionException e) {
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Deletes the schedule-time rows of one schedule id. It returns true whenever the database is
     * set, whatever number of rows the delete affects.
     */
    public boolean removeAccessScheduleTimes(long scheduleId) {
        if(context != null) {

            String log = "daoRemoveAccessScheduleTimes : " + scheduleId;
        }

        if(database == null) {
            if(context != null)
                FileLogger.logInfo(tag, "daoRemoveAccessScheduleTimes : db not init");
            return false;
        }

        execute((new Callable() {
            public Void call() throws Exception {
                AccessDaoImpl dao = (AccessDaoImpl) database.getAccessDeviceDao();
                dao.database.assertNotSuspendingTransaction();
                // The prepared statement is shared by the DAO, so it is released in the finally
                // even when the delete throws.
                SupportSQLiteStatement statement = dao.deleteAccessScheduleTimeStatement.acquire();
                statement.bindLong(1, scheduleId);
                dao.database.beginTransaction();
                try {
                    // Runs inside a transaction; without setTransactionSuccessful, endTransaction
                    // rolls the delete back.
                    statement.executeUpdateDelete();
                    dao.database.setTransactionSuccessful();
                } finally {
                    dao.database.endTransaction();
                    dao.deleteAccessScheduleTimeStatement.release(statement);
                }

                return null;
            }
        }));

        return true;
    }

    /**
     * Deletes the device rows of one access level; a null id is bound as SQL NULL. The method
     * returns true whenever the database is set.
     */
    public boolean removeAccessDevice(String accessLevelId) {
        if(context != null)
            LogUtil.concat("daoRemoveAccessDevice : ", accessLevelId);

        if(database == null) {
            if(context != null)
                FileLogger.logInfo(tag, "daoRemoveAccessDevice : db not init");

            return false;
        }

        execute((new Callable() {
            public Void call() throws Exception {
                AccessDaoImpl dao = (AccessDaoImpl) database.getAccessDeviceDao();
                dao.database.assertNotSuspendingTransaction();
                SupportSQLiteStatement statement = dao.deleteAccessDeviceStatement.acquire();
                if (accessLevelId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, accessLevelId);
                }
                dao.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    dao.database.setTransactionSuccessful();
                } finally {
                    dao.database.endTransaction();
                    dao.deleteAccessDeviceStatement.release(statement);
                }

                return null;
            }
        }));

        return true;
    }

    /**
     * Writes each map in order and keeps going after a failure. The result is true only if every
     * level was valid: an empty list gives true with context set, and false with context null.
     */
    public boolean setAccessLevels(ArrayList<HashMap<String, Object>> datas) {
        boolean isValidate = false;

        if( context != null ) {
            isValidate = true;

            int length = datas.size();

            for (int i = 0; i < length; i++) {
                HashMap<String, Object> data = datas.get(i);

                // setAccessLevel is called before the && so that every map is written even after
                // an earlier one failed.
                isValidate = (setAccessLevel(data)) && isValidate;
            }
        }

        return isValidate;
    }

    /**
     * Returns the device public key for the id and group id, "" when the lookup throws, and
     * whatever the DAO returns otherwise, null included.
     */
    public String queryString(String id, String groupId) {
        String result = null;

        Callable callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return database.getAccessDeviceDao().getDevicePublicKey(id, groupId);
            }
        };

        Future<String> future = submitAndShutdown(callable);
        try {
            result = future.get();
        }
        catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Deletes the floor rows of one access level. It returns true whenever the database is set.
     */
    public boolean removeAccessFloors(String accessLevelId) {
        if(context != null)
            LogUtil.concat("daoRemoveAccessFloors: ", accessLevelId);


        if(database == null) {
            if(context != null)
                FileLogger.logInfo(tag, "daoRemoveAccessFloors: db not init");

            return false;
        }

        execute((new Callable() {
            public Void call() throws Exception {
                AccessDaoImpl dao = (AccessDaoImpl) database.getAccessDeviceDao();
                dao.database.assertNotSuspendingTransaction();
                SupportSQLiteStatement statement = dao.deleteAccessFloorsStatement.acquire();
                if (accessLevelId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, accessLevelId);
                }
                dao.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    dao.database.setTransactionSuccessful();
                } finally {
                    dao.database.endTransaction();
                    dao.deleteAccessFloorsStatement.release(statement);
                }

                return null;
            }
        }));

        return true;
    }

    /**
     * Deletes only the access-level row itself; removeAccessLevel2 removes its child rows first.
     */
    public boolean removeAccessLevel(String accessLevelId) {
        if(context != null)
            LogUtil.concat("daoRemoveAccessLevel : ", accessLevelId);

        if(database == null) {
            if(context != null)
                FileLogger.logInfo(tag, "daoRemoveAccessLevel : db not init");

            return false;
        }

        execute((new Callable<Void>() {
            public Void call() throws Exception {
                AccessDaoImpl dao = (AccessDaoImpl) database.getAccessDeviceDao();
                dao.database.assertNotSuspendingTransaction();
                SupportSQLiteStatement statement = dao.deleteAccessLevelStatement.acquire();
                if (accessLevelId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, accessLevelId);
                }
                dao.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    dao.database.setTransactionSuccessful();
                } finally {
                    dao.database.endTransaction();
                    dao.deleteAccessLevelStatement.release(statement);
                }

                return null;
            }
        }));

        return true;
    }

    /**
     * True only when the DAO returns exactly 1 for this site and device; a failure leaves 0 and
     * gives false.
     */
    public boolean checkMatch(String site, String device) {
        Callable callable = new Callable<Long>() {
            public Long call() throws Exception {
                return database.getAccessDeviceDao().hasElevatorAccess(site, device);
            }
        };

        long result = 0;

        Future<Long> future = submitAndShutdown(callable);
        try {
            result = future.get();
        }
        catch (Exception e) {
            FileLogger.logInfo(tag, e.toString());
        }


        return (result == 1);
    }

    /**
     * Inserts one card row inside a transaction. It returns false when context, database, siteId
     * or cardId is missing, and false also if an exception escapes execute.
     */
    public boolean setCardData(String siteId, String cardId, long lastModifiedAt) {

        if(context != null) {

            if(database == null) {
                return false;
            }

            if(siteId == null || cardId == null) {
                return false;
            }

            String log = "setCardData : " + siteId + ", cardId : " + cardId + ", lastModifiedAt : " + lastModifiedAt;

            boolean isValidationCard = true;

            Card card = new Card(siteId, cardId, lastModifiedAt);

            try {
                execute(new Callable() {
                    public Void call() throws Exception {
                        AccessDaoImpl dao = (AccessDaoImpl) database.getAccessDeviceDao();
                        dao.database.assertNotSuspendingTransaction();
                        dao.database.beginTransaction();
                        try {
                            dao.cardInsertionAdapter.insert(card);
                            dao.database.setTransactionSuccessful();
                        } finally {
                            dao.database.endTransaction();
                        }

                        return null;
                    }
                });
            }
            catch (Exception e) {
                isValidationCard = false;
                if(context != null) {
                    FileLogger.logInfo(tag, LogUtil.newBuilder("card data is invalidation : ").append(e.toString()).toString());
                }
            }

            return isValidationCard;
        }

        return false;
    }

    /**
     * Deletes the weekly-schedule rows of one access level. Their time rows are keyed by schedule
     * id, so removeAccessLevel2 removes those first.
     */
    public boolean removeAccessSchedules(String accessLevelId) {
        if(context != null)
            LogUtil.concat("daoRemoveAccessSchedules : ", accessLevelId);

        if(database == null) {
            if(context != null)
                FileLogger.logInfo(tag, "daoRemoveAccessSchedules : db not init");

            return false;
        }

        execute((new Callable() {
            public Void call() throws Exception {
                AccessDaoImpl dao = (AccessDaoImpl) database.getAccessDeviceDao();
                dao.database.assertNotSuspendingTransaction();
                SupportSQLiteStatement statement = dao.deleteAccessScheduleStatement.acquire();
                if (accessLevelId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, accessLevelId);
                }
                dao.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    dao.database.setTransactionSuccessful();
                } finally {
                    dao.database.endTransaction();
                    dao.deleteAccessScheduleStatement.release(statement);
                }

                return null;
            }
        }));

        return true;
    }

    /**
     * Deletes one card row by id; a null id is bound as SQL NULL. It returns false when context or
     * database is missing, and true otherwise.
     */
    public boolean removeCardData(String cardId) {

        if(context != null) {
            if(database == null) {
                return false;
            }

            String log = "daoRemoveCardData : " + cardId;

            execute(new Callable() {
                public Void call() throws Exception {
                    AccessDaoImpl dao = (AccessDaoImpl) database.getAccessDeviceDao();
                    dao.database.assertNotSuspendingTransaction();
                    SupportSQLiteStatement statement = dao.deleteCardStatement.acquire();
                    if (cardId == null) {
                        statement.bindNull(1);
                    } else {
                        statement.bindString(1, cardId);
                    }
                    dao.database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        dao.database.setTransactionSuccessful();
                    } finally {
                        dao.database.endTransaction();
                        dao.deleteCardStatement.release(statement);
                    }
                    return null;
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Deletes the Dst row with this id. Callers remove its DstTime rows first, with removeDstTime.
     */
    public boolean removeDst(String groupId) {
        if(context != null)
            LogUtil.concat("daoRemoveDst: ", groupId);

        if(database == null) {
            if(context != null)
                FileLogger.logInfo(tag, "daoRemoveDst : db not init");

            return false;
        }

        execute((new Callable() {
            public Void call() throws Exception {
                AccessDaoImpl dao = (AccessDaoImpl) database.getAccessDeviceDao();
                dao.database.assertNotSuspendingTransaction();
                SupportSQLiteStatement statement = dao.deleteDstStatement.acquire();
                if (groupId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, groupId);
                }
                dao.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    dao.database.setTransactionSuccessful();
                } finally {
                    dao.database.endTransaction();
                    dao.deleteDstStatement.release(statement);
                }

                return null;
            }
        }));

        return true;
    }


    /**
     * Deletes both boundary rows (start and end) of the given DST rule.
     */
    public boolean removeDstTime(String dstId) {
        if(context != null)
            LogUtil.concat("daoRemoveDstTime: ", dstId);

        if(database == null) {
            if(context != null)
                FileLogger.logInfo(tag, "daoRemoveDstTime: db not init");

            return false;
        }

        execute((new Callable() {
            public Void call() throws Exception {
                AccessDaoImpl dao = (AccessDaoImpl) database.getAccessDeviceDao();
                dao.database.assertNotSuspendingTransaction();
                SupportSQLiteStatement statement = dao.deleteDstTimeStatement.acquire();
                if (dstId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, dstId);
                }
                dao.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    dao.database.setTransactionSuccessful();
                } finally {
                    dao.database.endTransaction();
                    dao.deleteDstTimeStatement.release(statement);
                }

                return null;
            }
        }));

        return true;
    }

    // Moves an "HH:mm" end time one minute back (00:00 becomes 23:59)
    public String convertEndTime(String time) {
        // times[1] is read outside the try, so an input without a colon throws to the caller. The
        // schedule path checks for a colon first, and the holiday path catches the exception.
        String[] times = time.split(":");
        String hour = times[0];
        String minute = times[1];

        try {
            int h = Integer.parseInt(hour);
            int m = Integer.parseInt(minute);

            // Worked: "09:30" gives "09:29", "18:00" gives "17:59", "24:00" gives "23:59", and
            // "7:05" gives "07:04" because of the zero padding.
            if( m == 0 ) {
                if( h == 0 ) {
                    h = 23;
                }
                else {
                    h -= 1;
                }

                m = 59;
            }
            else {
                m -= 1;
            }

            time = String.format("%02d", h) + ":" + String.format("%02d", m);
        }
        catch (Exception e) {
            if(context != null)
                FileLogger.logInfo(tag, LogUtil.newBuilder("endTime Replase Failed : ").append(e.toString()).toString());
        }

        return time;
    }

    /**
     * Returns the value that getAccessLevelLastModified gives for this id. The result is -1 when
     * the database is unset, and stays -1 if the lookup throws.
     */
    public long countAccessLevelRecords(String accessLevelId) {
        Callable callable = new Callable<Long>() {
            public Long call() throws Exception {
                return database.getAccessDeviceDao().getAccessLevelLastModified(accessLevelId);
            }
        };

        long result = -1;

        if(database == null) {
            if(context != null) {
                FileLogger.logInfo(tag, "removeAccessLevel : db not init");
            }
            return result;
        }

        Future<Long> future = submitAndShutdown(callable);
        try {
            result = future.get();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the value that getCardLastModified gives for this card. The result is -1 when the
     * database is unset, and stays -1 if the lookup throws.
     */
    public long countCardData(String cardId) {
        long result = -1;
        Callable callable = new Callable<Long>() {
            public Long call() throws Exception {
                return database.getAccessDeviceDao().getCardLastModified(cardId);
            }
        };

        if(database == null) {
            if(context != null) {
                FileLogger.logInfo(tag, "removeAccessLevel : db not init");
            }
            return result;
        }

        Future<Long> future = submitAndShutdown(callable);
        try {
            result = future.get();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the access-level ids stored for a site. The result is null when the database is
     * unset, an empty array when the lookup throws, and otherwise whatever the DAO returns.
     */
    public String[] getCustomAccessLevelIds(String groupId) {
        String[] result = null;

        if(database == null) {
            if(context != null) {
                FileLogger.logInfo(tag, "getCustomAccessLevelIds : db not init");
            }
            return result;
        }

        result = new String[0];

        Callable<String[]> callable = new Callable<String[]>() {
            public String[] call() throws Exception {
                return database.getAccessDeviceDao().getAccessLevelIdsBySite(groupId);
            }
        };

        Future<String[]> future = submitAndShutdown(callable);
        try {
            result = future.get();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Removes one access level, children before the parent: schedule times per schedule id, then
     * schedules, devices, floors and finally the level row. It returns true only if every step
     * reported success.
     */
    public boolean removeAccessLevel2(String accessLevelId) {
        boolean result = false;

        if(context == null ||  database == null)
            return result;

        long[] scheduleIds = null;
        boolean isRemoveAll = true;
        Callable<long[]> callableInt = new Callable<long[]>() {
            public long[] call() throws Exception {
                return database.getAccessDeviceDao().getScheduleIds(accessLevelId);
            }
        };

        // If this query fails, scheduleIds stays null; reading its length below then throws into
        // the catch, so no removal runs and false is returned.
        Future<long[]> future = submitAndShutdown(callableInt);
        try {
            scheduleIds = future.get();
        }
        catch (Exception e) {
            isRemoveAll = false;
            if(context != null)
                FileLogger.logInfo(tag, LogUtil.newBuilder("removeAccessLevels : ").append(e.toString()).toString());

        }

        try {
            int length = scheduleIds.length;
            for(int i = 0; i < length; i++) {
                long scheduleId = scheduleIds[i];

                // Each schedule's times must go before removeAccessSchedules, because they are
                // found through the schedule ids read above.
                isRemoveAll = removeAccessScheduleTimes(scheduleId) && isRemoveAll;
            }

            isRemoveAll = removeAccessSchedules(accessLevelId) && isRemoveAll;
            isRemoveAll = removeAccessDevice(accessLevelId) && isRemoveAll;
            isRemoveAll = removeAccessFloors(accessLevelId) && isRemoveAll;
            isRemoveAll = removeAccessLevel(accessLevelId) && isRemoveAll;

            result = isRemoveAll;
        }
        catch (Exception e2) {
            result = isRemoveAll;
            FileLogger.logInfo(tag, e2.toString());
        }

        if(context != null) {
            String log = "remove accessLevel [id:" + accessLevelId + "] Done";
        }

        return result;
    }

    /**
     * Removes every access level of a site, then the site's holidays, then its DST rules. It
     * returns false only when the database is unset or the id query throws; per-level results are
     * ignored.
     */
    public boolean removeAccessLevels(String groupId) {

        if(database == null) {
            if(context != null)
                FileLogger.logInfo(tag, "removeAccessLevels: db not init");
            return false;
        }

        String[] accessLevelIds = null;
        Callable<String[]> callable = new Callable() {
            public String[] call() throws Exception {
                return database.getAccessDeviceDao().getAccessLevelIdsBySite(groupId);
            }
        };

        Future<String[]> future = submitAndShutdown(callable);
        try {
            accessLevelIds = future.get();
            // With no access levels, the method returns true at this point, and the site's
            // holidays and DST rules are left in place.
            if(accessLevelIds.length <= 0 ) {
                if(context != null)
                    FileLogger.logInfo(tag, "Have not any ALs Ids");

                return true;
            }
        }
        catch (Exception e) {
            if(context != null)
                FileLogger.logInfo(tag, LogUtil.newBuilder("removeAccessLevels : ").append(e.toString()).toString());

            return false;
        }

        for (String accessLevelId : accessLevelIds) {
            // The result is ignored, so one level that fails to be removed does not stop the
            // others.
            removeAccessLevel2(accessLevelId) ;
        }

        removeHolidays(groupId);

        // These ids are DST rule ids for the site; each rule's times are deleted before the rule
        // itself.
        QueryStringsByIdTask callableString = new QueryStringsByIdTask(this, groupId);

        String[] results = new String[0];
        Future<String[]> futureString = submitAndShutdown(callableString);
        try {
            results = futureString.get();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        int length = results.length;
        for(int i = 0; i < length; i++) {
            String dstId = results[i];

            removeDstTime(dstId);
            removeDst(dstId);
        }

        return true;
    }

    /**
     * The parameter is passed to getHolidayIdsBySite, and callers pass a site id. Each holiday is
     * removed child rows first: access times, then holiday times, then the holiday row.
     */
    public void removeHolidays(String accessLevelId) {
        if( database == null ) {
            if (context != null) {
                FileLogger.logInfo(tag, "removeAccessLevel : db not init");
            }
            return;
        }

        String[] holidayIds = null;

        Callable <String[]> callable = new Callable() {
            public String[] call() throws Exception {
                return database.getAccessDeviceDao().getHolidayIdsBySite(accessLevelId);
            }
        };

        Future<String[]> future2 = submitAndShutdown(callable);
        try {
            holidayIds = future2.get();
        }
        catch (Exception e) {
            FileLogger.logInfo(tag, e.toString());
            // A failed id query ends the method, and no holiday is removed.
            return;
        }

        if( holidayIds.length > 0 ) {
            for( String holidayId : holidayIds ) {
                if(context != null)
                    LogUtil.concat("daoRemoveHolidayAccessTime : ", holidayId);

                if(database == null) {
                    if(context != null)
                        FileLogger.logInfo(tag, "daoRemoveHolidayAccessTime : db not init");
                }
                else {
                    // Access-time rows go first, because they refer to both the holiday and its
                    // holiday times.
                    execute(new DeleteByTagTask(this, holidayId));
                }

                if(context != null)
                    LogUtil.concat("daoRemoveHolidayTime : ", holidayId);

                if(database == null) {
                    if(context != null)
                        FileLogger.logInfo(tag, "daoRemoveHolidayTime : db not init");
                }
                else {
                    execute(new DeleteByNameTask(this, holidayId));
                }

                if(context != null)
                    LogUtil.concat("daoRemoveHoliday : ", holidayId);

                if(database == null) {
                    if(context != null)
                        FileLogger.logInfo(tag, "daoRemoveHoliday : db not init");
                }
                else{
                    // The holiday row is deleted last, after both kinds of child rows for this id.
                    execute(new DeleteByKeyTask(this, holidayId));
                }
            }
        }

        if(context != null) {
            String log = "remove Holidays [id:" + accessLevelId + "] Done";
        }
    }

    // Runs callable on its own single-thread executor, which ends once the callable has run
    private static <T> Future<T> submitAndShutdown(Callable<T> callable) {
        // Each call starts its own thread, so tasks from different calls do not share an executor
        // or a queue.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<T> future = executor.submit(callable);
        // shutdown stops new submissions but lets the queued callable run, and the thread ends
        // once it completes; callers then wait on the returned Future.
        executor.shutdown();
        return future;
    }
}
