package app.card.packet;

import android.content.SharedPreferences;

import app.card.CardStore;
import app.card.EnvConfig;

import com.belrevo.android.libsupremaac.rest.RestApiModule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class ServerTimeSync {

    /**
     * sync timestamp client & server
     */

    public static ServerTimeSync instance;
    public static long serverTimeOffset;

    public ServerTimeSync() {
        dayOfWeekValues.put("SUNDAY", 1);
        dayOfWeekValues.put("MONDAY", 2);
        dayOfWeekValues.put("TUESDAY", 3);
        dayOfWeekValues.put("WEDNESDAY", 4);
        dayOfWeekValues.put("THURSDAY", 5);
        dayOfWeekValues.put("FRIDAY", 6);
        dayOfWeekValues.put("SATURDAY", 7);
    }

    public static String getTag() {
        return "j";
    }

    public static long toEpochMillis(int year, int month, int weekOfMonth, int dayOfWeek, String timeOfDay, String testTimeZone) {

        String timeZone;

        if(testTimeZone.startsWith("GMT")) {
            timeZone = testTimeZone;
        }else {
            timeZone = toGmtOffset(testTimeZone);
        }

        // Calendar months are zero-based
        int realMonth = month - 1;

        TimeZone tz = TimeZone.getTimeZone(timeZone);
        Calendar calendar = Calendar.getInstance(tz);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, realMonth);
        calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, weekOfMonth);
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);

        // When the requested week runs into the next month, fall back to the fourth occurrence
        if (calendar.get(Calendar.MONTH) != realMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, realMonth);
            calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, weekOfMonth);
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, 4);
        }

        // YYYY-MM-DD
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        sdf1.setTimeZone(tz);
        String data = sdf1.format(calendar.getTime());

        // GMT+0000 format
        if(testTimeZone.startsWith("GMT")) {
            timeZone = testTimeZone;
        }else {
            timeZone = toGmtOffset(testTimeZone);
        }

        // Data + time + TimeZone(GMT+0900)
        data += " " + timeOfDay + " " + timeZone;

        // YYYY-MM-DD(GMT+0900) to epoch(local time)
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm Z");
        sdf2.setTimeZone(TimeZone.getTimeZone(timeZone));
        Date date = null;
        try {
            date = sdf2.parse(data);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date.getTime();
    }

    public static String toGmtOffset(String timeZone) {

        // 해당 스트링으로 부터 TimeZone을 선언한다.
        TimeZone tz = TimeZone.getTimeZone(timeZone);
        int offset = tz.getRawOffset() / 1000; // rawOffset 시간 초단위.
        int hours = Math.abs(offset / 3600);
        int minutes = Math.abs((offset % 3600) / 60);
        String gmtOffset = "GMT"; // GMT 입력 후 나머지

        // 음수의 경우 반대의 플러스로
        if (tz.getRawOffset() < 0) {
            gmtOffset += "-";
        } else {
            gmtOffset += "+";
        }

        // 2자리 수로 헤더 생성.
        String strHours = String.format("%02d", hours);
        String strMinutes = String.format("%02d", minutes);

        //"GMT+0000" 생성
        gmtOffset += strHours + strMinutes;

        return gmtOffset;
    }

    public synchronized static ServerTimeSync getInstance() {
        if (instance == null) {
            instance = new ServerTimeSync();
        }
        return instance;
    }

    public HashMap<String, Integer> dayOfWeekValues = new HashMap<>();
    public int getDayOfWeekValue(String dayOfWeek) {
        int val = dayOfWeekValues.get(dayOfWeek);
        return val;
    }

    public void requestServerTime() {
        String get_time_url = EnvConfig.SERVER_URL + "/status/ping";
        RestApiModule.getInstance().get(get_time_url, null, new PingResultListener());
    }

    /**
     * 메소드 설명 :
     * 로컬의 현재 시간과 서버에서 받은 시간을 비교하여
     * 둘간의 offset을 반환, 조회 적용
     * @param serverTs {@code long} 서버로 부터 전달받은 서버시간
     * @return {@code long} 서버와 로컬간의 시간 Offset
     */
    public long syncServerTime(long serverTs){

        long currentTimeStamp = System.currentTimeMillis() / 1000L;
        long timeOffset = serverTs - currentTimeStamp;

        SharedPreferences prefs = CardStore.getInstance().prefs;
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("SUPREMA_SERVER_TS", timeOffset);
            edit.commit();
        }

        return ServerTimeSync.serverTimeOffset = CardStore.getInstance().getServerTimestamp();

    }

    /**
     * 메소드 설명 :
     * 로컬의 현재 시간과 서버시간 Offset 즉 시간차와의 합으로
     * 서버와 유사하게 맞춰지는 로컬 시간을 리턴
     * 로컬의 시간 획득 진입점
     * @return {@code long} 현재 시간 turn local time = server time + offset
     */
    public long getServerTimeMillis() {
        long currentTimeStamp = System.currentTimeMillis();
        return CardStore.getInstance().getServerTimestamp() * 1000L + currentTimeStamp;
    }

    public String formatTime(String timezone, long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm EEEE Z", Locale.ENGLISH);

        Calendar calendar = Calendar.getInstance();
        simpleDateFormat.setCalendar(calendar);
        calendar.setTimeZone(TimeZone.getTimeZone(timezone));

        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));

        Date date = new Date(timestamp);
        long dstTimeSavings = 0;
        if (TimeZone.getTimeZone(timezone).inDaylightTime(date)){
            dstTimeSavings = TimeZone.getTimeZone(timezone).getDSTSavings();
        }

        return simpleDateFormat.format(new Date(date.getTime() - dstTimeSavings));
    }
}
