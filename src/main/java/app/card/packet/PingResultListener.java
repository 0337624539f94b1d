/*
 * Handles the ping response by parsing the JSON text under "record". When status is 200, message
 * is "success" and ts is non-zero, it passes ts to ServerTimeSync.syncServerTime, which stores it
 * as a seconds offset. Other outcomes are only logged.
 */
package app.card.packet;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belrevo.android.libsupremaac.rest.RestApiModule;

import java.io.IOException;
import java.util.HashMap;

public class PingResultListener implements RestApiModule.RestApiResultListener {
    /**
     * String results are ignored; only the map overload acts.
     */
    @Override
    public void onResult(Object object, String msg) {
    }

    @Override
    public void onResult(Object object, HashMap<String, Object> resultMap) {
        String tag = ServerTimeSync.getTag();
        ObjectMapper objectMapper;
        String responseBody = (String) resultMap.get("record");
        HashMap<String, Object> resourceMap;
        if (responseBody == null) {
            FileLogger.logInfo("c.h.a.a.a0.j", "getTimeFromServer invalid body");
            return;
        }
        objectMapper = new ObjectMapper();
        try {
            resourceMap = objectMapper.readValue(responseBody, HashMap.class);
            String message = (String) resourceMap.get("message");
            // Only IOException is caught, so a non-integer status or a missing message or ts
            // throws out of onResult.
            int code = (int) resourceMap.get("status");
            // Reading through toString accepts ts sent either as a number or as a string.
            long ts = Long.parseLong(resourceMap.get("ts").toString());
            if (code == 200 && message.equals("success") && ts != 0) {
                ServerTimeSync.getInstance().syncServerTime(ts);
            } else {
                FileLogger.logInfo("c.h.a.a.a0.j", "wrong data getTimeFromServer");
            }
        } catch (IOException e) {
            FileLogger.logInfo("c.h.a.a.a0.j", "wrong data getTimeFromServer : " + e.toString());
        }
    }

    @Override
    public void onFailure(String errorMsg) {
        FileLogger.logInfo(ServerTimeSync.getTag(), "ping Failed");
    }
}
