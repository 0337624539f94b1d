/*
 * Searches entrance event logs for the signed-in card holder and delivers them as
 * ResponseEntranceLogs. loadEntranceLog first calls RestApiRequest.cardHolderLogin. Only when that
 * reports request code 0 does it POST a Jackson-serialized search body to the event-log search
 * endpoint, with the primary key's token. The string reply must pass checkValidToken before it is
 * parsed; a map-shaped reply always fails.
 */
package com.belrevo.android.libsupremaac.rest;

import app.card.ApiConstants;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.response.ResponseEntranceLog;
import com.belrevo.android.libsupremaac.rest.response.ResponseEntranceLogs;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntranceLogManagement {
    public static EntranceLogManagement sharedInstance;


    public interface EntranceLogManagementListenerInterface{
        void onResult(ResponseEntranceLogs responseEntranceLogs);
        void onFailure(String error);
    }

    public static class EntranceLogManagementListener implements EntranceLogManagementListenerInterface {
        @Override
        public void onResult(ResponseEntranceLogs responseEntranceLogs) {

        }


        @Override
        public void onFailure(String error) {
        }

    }


    public static EntranceLogManagement getInstance(){
         if(sharedInstance == null){
            sharedInstance = new EntranceLogManagement();
         }
        return sharedInstance;
    }


    /**
     * Unlike the device parsers, a JSONException does not produce null. total is set first and the
     * logs parsed so far are kept, so a bad third entry returns the first two.
     */
    private ResponseEntranceLogs parseResponseEntranceLogs(String response){
        ResponseEntranceLogs responseEntranceLogs = new ResponseEntranceLogs();
        try {
            JSONObject recordJson =  new JSONObject(response);

            int total = recordJson.getInt("total");
            responseEntranceLogs.setTotal(total);

            JSONArray listJsonRecord = recordJson.getJSONArray("logs");

            int listLength = listJsonRecord.length();
            for (int i = 0; i < listLength; i++) {
                JSONObject deviceInfo = listJsonRecord.getJSONObject(i);

                String deviceName = deviceInfo.getString("deviceName");
                String siteId = deviceInfo.getString("siteId");
                Long timestamp = deviceInfo.getLong("timestamp");
                int code = deviceInfo.getInt("code");
                ResponseEntranceLog  responseEntranceLog = new ResponseEntranceLog(deviceName,siteId,timestamp,code);
                responseEntranceLogs.addEntranceLog(responseEntranceLog);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  responseEntranceLogs;
    }


   /**
    * A reply is valid only if it parses as JSON and has a message key whose value is not
    * INVALID_TOKEN_PERMISSION. A reply with no message key throws inside the try and counts as
    * invalid, so the caller reports failure.
    */
   private boolean checkValidToken(String response){
        boolean valid = false;
        try {
            JSONObject recordJson =  new JSONObject(response);
            String  message = recordJson.getString("message");
            if("INVALID_TOKEN_PERMISSION".equals(message)){
                valid = false;
            } else {
                valid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  valid;

   }


    /**
     * The parameters go into the body under different names: startTime as sort, startRow as page
     * and numRows as size. filter is nested as a JSON object.
     */
    private void  requestLoadEntranceLog(HashMap filter, String startTime, int startRow, int numRows,EntranceLogManagementListener listener) {

        StringBuilder sb = new StringBuilder();
        sb.append(ApiConstants.apiBaseUrl);
        sb.append("/v1/eventlogs/search");

        String url = sb.toString();


        HashMap<String, String> headers = new HashMap<>();
        HashMap<String,Object> body =  new HashMap<>();
        body.put("filter", filter);
        body.put("sort",startTime);
        body.put("page",startRow);
        body.put("size",numRows);

        // This request uses the primary key's token, whereas the device requests use the secondary
        // key's.
        headers.put("Authorization", " Bearer " + SupremaAc.getInstance().getKeyManager().getPrimary().authToken);

        ObjectMapper objectMapper = new ObjectMapper();
        try {
            String postData = objectMapper.writeValueAsString(body);
            RestApiModule.getInstance().post(url, headers, postData,new RestApiModule.RestApiResultListener() {
                @Override
                public void onResult(Object request, String response) {
                    boolean valid = checkValidToken(response);
                    if(valid) {
                        ResponseEntranceLogs responseEntranceLogs = parseResponseEntranceLogs(response);
                        listener.onResult(responseEntranceLogs);
                    } else {
                        listener.onFailure("");
                    }
                }

                @Override
                public void onResult(Object request, HashMap<String, Object> response) {
                    listener.onFailure("");

                }

                @Override
                public void onFailure(String errorMessage) {
                    listener.onFailure(errorMessage);
                }
            });
        } catch (JsonProcessingException e) {
            // If serialization fails, nothing is sent and the listener receives no callback.
            e.printStackTrace();
        }
    }

    /**
     * A login runs before every search. Any request code other than 0 ends in onFailure("failed to
     * update token"), and no search is sent.
     */
    public void loadEntranceLog(HashMap filter, String sort, int page, int size,EntranceLogManagementListener listener) {
        RestApiRequest.getInstance().cardHolderLogin(new RestApiRequest.RestApiStatusListener() {
            @Override
            public void onProcess(int requestCode, String message) {
                if(requestCode == 0) {
                    requestLoadEntranceLog(filter,sort, page, size,listener);
                } else {
                    listener.onFailure("failed to update token");
                }
            }
        });
    }


}
