/*
 * Holds a report request's user id and start and end date and time strings, and turns them into a
 * parameter map of userId plus epoch milliseconds under st and et.
 */
package app.query;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class ReportQuery {
    public String userId;
    public String startDate;
    public String endDate;
    public String startTime;
    public String endTime;

    public ReportQuery(){
        userId = "";
        startDate = "";
        endDate = "";
        startTime = "";
        endTime = "";
    }

    public void setStartDate(String entry){startDate = entry;}
    public void setEndDate(String entry){endDate = entry;}
    public void setStartTime(String entry){startTime = entry;}
    public void setEndTime(String entry){endTime = entry;}

    public long parseDateTime(String d, String t){
        long epochTime = 0;
        try {
            // Date and time are joined with a space and parsed in the default time zone; the time
            // part must read like "14 : 30", with spaces around the colon and hours 1 to 24. Any
            // string that fails to parse gives 0.
            epochTime = (new SimpleDateFormat("yyyy-MM-dd kk : mm")
                    .parse(d+" "+t).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return epochTime;
    }

    public HashMap toParams() {
        HashMap<String, Object> params = new HashMap<>();
        try {
            long epochStartTime = parseDateTime(startDate, startTime);
            long epochEndTime = parseDateTime(endDate, endTime);
            params.put("userId",userId);
            params.put("st", epochStartTime);
            params.put("et", epochEndTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}
