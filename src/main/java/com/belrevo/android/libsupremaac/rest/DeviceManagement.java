/*
 * Fetches device and device-group listings from a REST backend and turns the JSON replies into
 * ResponseDevices or ResponseDeviceGroups for a listener. Each load method builds a URL on
 * EnvConfig.baseUrl and adds a Bearer header from the key manager's secondary key. It then issues
 * a GET through RestApiModule and parses the map-shaped reply. A plain-string reply, a null map or
 * a parse result of null all reach listener.onFailure with an empty message. Transport errors pass
 * their own message through. Three of the four loaders use the device parser, including the
 * single-group request; only loadDeviceGroupName uses the group parser.
 */
package com.belrevo.android.libsupremaac.rest;

import app.card.EnvConfig;
import app.card.packet2.Device;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.response.ResponseDeviceGroup;
import com.belrevo.android.libsupremaac.rest.response.ResponseDeviceGroups;
import com.belrevo.android.libsupremaac.rest.response.ResponseDevices;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManagement {
    /**
     * Set lazily by getInstance. The class keeps no other state, so sharing this object shares
     * nothing else.
     */
    public static DeviceManagement sharedInstance;


    /**
     * The two onResult overloads are told apart by argument type. The device loaders call the
     * ResponseDevices one, and only loadDeviceGroupName calls the ResponseDeviceGroups one.
     */
    public interface DeviceManagementListenerInterface{
        void onResult(ResponseDevices responseDevices);
        void onResult(ResponseDeviceGroups responseDeviceGroups);
        void onFailure(String error);
    }

    /**
     * Empty base class, so callers override only the callbacks they need. The load methods accept
     * this class rather than the interface.
     */
    public static class DeviceManagementListener implements DeviceManagementListenerInterface {
        @Override
        public void onResult(ResponseDevices responseDevices) {

        }

        @Override
        public void onResult(ResponseDeviceGroups responseDeviceGroups) {

        }

        @Override
        public void onFailure(String error) {
        }

    }


    public static DeviceManagement getInstance(){
         if(sharedInstance == null){
            sharedInstance = new DeviceManagement();
         }
        return sharedInstance;
    }


    /**
     * Expects response "record" to be a JSON string with "records" and "total". Only JSONException
     * is caught. If either key is missing or the JSON is malformed, null is returned.
     */
    private ResponseDevices parseResponseDevices(HashMap<String, Object> response){
        ResponseDevices responseDevices = new ResponseDevices();
        try {
            // A record value that is not a String throws ClassCastException, which the
            // JSONException catch below does not handle.
            String recordStr = (String)response.get("record");
            JSONObject recordJson =  new JSONObject(recordStr);
            JSONArray listJsonRecord = recordJson.getJSONArray("records");
            // total is the server's count and is stored as given. It can exceed the number of
            // devices added, because entries that fail to parse are skipped.
            int total =recordJson.getInt("total");

            int listLength = listJsonRecord.length();
            for (int i = 0; i < listLength; i++) {
                JSONObject deviceInfo = listJsonRecord.getJSONObject(i);
                Device device = parseResponseDevice(deviceInfo);
                // Example: three records where one lacks serial yield two devices, with total
                // still taken from the reply.
                if(device != null) {
                    responseDevices.addDevice(device);
                }
            }

            responseDevices.setTotal(total);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return  responseDevices;
    }


    /**
     * Needs serial, model, id and name; if any is missing, the whole entry becomes null. Optional
     * keys default to an empty public key, battery -1 and batteryWarning false.
     */
    private Device parseResponseDevice( JSONObject deviceInfo){
        Device device;
        try {
            String serial = deviceInfo.getString("serial");
            // The JSON model is stored as name and the JSON name as mode; mode is then passed
            // twice to the Device constructor.
            String name = deviceInfo.getString("model");
            String id = deviceInfo.getString("id");
            String mode = deviceInfo.getString("name");
            String publicKey = "";

            if (deviceInfo.has("devicePublicKey")) {
                publicKey = deviceInfo.getString("devicePublicKey");
            }
            Integer battery = -1;
            if (deviceInfo.has("battery")) {
                battery = deviceInfo.getInt("battery");
            }
            Boolean batteryWarning = false;
            if (deviceInfo.has("batteryWarning")) {
                batteryWarning = deviceInfo.getBoolean("batteryWarning");
            }

            String str = "devicePublicKey:"+publicKey;

            // The remaining constructor arguments are fixed values (true, 1, empty strings, 0).
            // deviceId is assigned from the JSON id after construction.
            device = new Device(true, 1, mode, mode, ""
                    , name, serial, "", 0, "", publicKey, battery, batteryWarning);
            device.deviceId = id;
        } catch (Exception e ){
            e.printStackTrace();
            device = null;
        }
        return  device;
    }


    /**
     * Unlike devices, a group entry missing deviceGroupName or deviceGroupId throws out of the
     * loop, and null is returned. Optional parent and children
     * ids default to "".
     */
    private ResponseDeviceGroups parseResponseDeviceGroups(HashMap<String, Object> response){
        ResponseDeviceGroups responseDeviceGroups = new ResponseDeviceGroups();
        try {
            String recordStr = (String)response.get("record");
            JSONObject recordJson =  new JSONObject(recordStr);
            // total is read before records here, so a missing total fails the call before any
            // group is parsed.
            int total =recordJson.getInt("total");
            JSONArray listJsonRecord = recordJson.getJSONArray("records");

            int listLength = listJsonRecord.length();
            for (int i = 0; i < listLength; i++) {
                JSONObject deviceInfo = listJsonRecord.getJSONObject(i);
                String deviceGroupName = deviceInfo.getString("deviceGroupName");
                String deviceGroupId = deviceInfo.getString("deviceGroupId");


                String parentDeviceGroupId = "";
                if (deviceInfo.has("parentDeviceGroupId")) {
                    parentDeviceGroupId = deviceInfo.getString("parentDeviceGroupId");
                }
                String childrenIds = "";
                // On Android, getString coerces non-string values to text, so a JSON array of ids
                // arrives as its serialized form, for example ["a","b"].
                if (deviceInfo.has("childrenIds")) {
                    childrenIds = deviceInfo.getString("childrenIds");
                }
                ResponseDeviceGroup responseDeviceGroup = new ResponseDeviceGroup(deviceGroupName, deviceGroupId, parentDeviceGroupId, childrenIds);
                responseDeviceGroups.addDeviceGroup(responseDeviceGroup);
            }
            responseDeviceGroups.setTotal(total);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return  responseDeviceGroups;
    }



    /**
     * Sends the offset argument as size, with no page parameter; for example, site S and offset 50
     * give .../sites/S/device-groups?size=50. The token is read when the call is made, so a null
     * key manager throws here rather than reaching onFailure.
     */
    public   void loadDeviceGroupName(String siteId,int offset, DeviceManagementListener listener){
        StringBuilder sb = new StringBuilder();
        sb.append(EnvConfig.baseUrl);
        sb.append("/sites/");
        sb.append(siteId);
        sb.append("/device-groups?size=");
        sb.append(offset);

        String url =sb.toString();
        HashMap<String,String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + SupremaAc.getInstance().getKeyManager().getSecondary().authToken);

        RestApiModule.getInstance().get(url, headers, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object request, String response) {
                // A plain-string reply counts as failure; only the parsed-map overload can
                // succeed.
                listener.onFailure("");
            }

            @Override
            public void onResult(Object request, HashMap<String, Object> response) {
                if(response != null) {
                    ResponseDeviceGroups responseDeviceGroups = parseResponseDeviceGroups(response);
                    if(responseDeviceGroups != null) {
                        listener.onResult(responseDeviceGroups);
                    } else {
                        listener.onFailure("");
                    }
                } else {
                    listener.onFailure("");
                }

            }

            @Override
            public void onFailure(String errorMessage) {
                listener.onFailure(errorMessage);
            }
        });

    }

    /**
     * Fetches pages of 20 devices that belong to no group, with offset as the page number; for
     * example, site S and offset 2 give .../site/S/devices?filter=no_device_group&size=20&page=2.
     * The path uses /site/, while the group endpoints use /sites/.
     */
    public  void loadNoGroupDevices(String siteId, int offset, DeviceManagementListener listener){
        StringBuilder sb = new StringBuilder();
        sb.append(EnvConfig.baseUrl);
        sb.append("/site/");
        sb.append(siteId);
        sb.append("/devices?filter=" + "no_device_group" + "&size=20&page=");
        sb.append(offset);

        String url =sb.toString();
        HashMap<String,String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + SupremaAc.getInstance().getKeyManager().getSecondary().authToken);

        RestApiModule.getInstance().get(url, headers, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object request, String response) {
                listener.onFailure("");
            }

            @Override
            public void onResult(Object request, HashMap<String, Object> response) {
                if(response != null) {
                    ResponseDevices list = parseResponseDevices(response);
                    if(list != null) {
                        listener.onResult(list);
                    } else {
                        listener.onFailure("");
                    }
                } else {
                    listener.onFailure("");
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                listener.onFailure(errorMessage);
            }
        });
    }


    /**
     * Requests one group by id but parses the reply with the device-list parser, so it succeeds
     * only when the reply has record, records and total in the device shape.
     */
    public   void loadSelectedDeviceGroupList(String siteId, String deviceGroupId,DeviceManagementListener listener){
        StringBuilder sb = new StringBuilder();
        sb.append(EnvConfig.baseUrl);
        sb.append("/sites/");
        sb.append(siteId);
        sb.append("/device-groups/");
        sb.append(deviceGroupId);
        String url =sb.toString();
        HashMap<String,String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + SupremaAc.getInstance().getKeyManager().getSecondary().authToken);

        RestApiModule.getInstance().get(url, headers, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object request, String response) {
                listener.onFailure("");
            }

            @Override
            public void onResult(Object request, HashMap<String, Object> response) {
                if(response != null) {
                    ResponseDevices list = parseResponseDevices(response);
                    if(list != null) {
                        listener.onResult(list);
                    } else {
                        listener.onFailure("");
                    }
                } else {
                    listener.onFailure("");
                }


            }

            @Override
            public void onFailure(String errorMessage) {
                listener.onFailure(errorMessage);
            }
        });
    }

    /**
     * Fetches pages of 20 devices within one group; for example, site S, group G and offset 0 give
     * .../site/S/devices?&size=20&page=0&groupid=G&filter=group.
     */
    public void loadSelectedDeviceGroupListDetail(String siteId, String deviceGroupId, int offset, DeviceManagementListener listener){
        StringBuilder sb = new StringBuilder();
        sb.append(EnvConfig.baseUrl);
        sb.append("/site/");
        sb.append(siteId);
        sb.append("/devices?&size=20&page=");
        sb.append(offset);
        sb.append("&groupid=");
        sb.append(deviceGroupId);
        sb.append("&filter=group");
        String url =sb.toString();
        HashMap<String,String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + SupremaAc.getInstance().getKeyManager().getSecondary().authToken);

        RestApiModule.getInstance().get(url, headers, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object request, String response) {
                listener.onFailure("");
            }

            @Override
            public void onResult(Object request, HashMap<String, Object> response) {
                if(response != null) {
                    ResponseDevices list = parseResponseDevices(response);
                    if(list != null) {
                        listener.onResult(list);
                    } else {
                        listener.onFailure("");
                    }
                } else {
                    listener.onFailure("");
                }


            }

            @Override
            public void onFailure(String errorMessage) {
                listener.onFailure(errorMessage);
            }
        });
    }

}
