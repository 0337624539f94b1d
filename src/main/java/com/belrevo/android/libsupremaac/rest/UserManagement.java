/*
 * Wraps a set of card-holder REST calls behind a shared singleton: user search, received and given
 * reviews, and neighbor lookup and registration. Each public method builds a URL from
 * ApiConstants.apiBaseUrl and a key, then goes through the private get or post helper. That helper
 * runs the card-holder login first and, only when login reports success, sends the request with a
 * bearer Authorization header through RestApiModule. RestApiModule answers through one of two
 * onResult callbacks, one with a raw response string and one with a map. Each method parses the
 * reply with Jackson and passes the outcome only to the caller's UserManagementListener.
 */
package com.belrevo.android.libsupremaac.rest;

import app.card.packet.StringUtils;
import app.card.ApiConstants;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belrevo.android.libsupremaac.SupremaAc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class UserManagement {
    /**
     * Public and lazily filled by getInstance; the class has no instance fields, so any instance
     * behaves the same.
     */
    public static UserManagement sharedInstance = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls, as long
     * as sharedInstance is not reassigned from outside.
     */
    public static UserManagement getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new UserManagement();
        }

        return sharedInstance;
    }

    /**
     * No-op adapter for the interface, so a caller overrides only the callbacks its request uses;
     * every public request method takes this class, not the interface.
     */
    public static class UserManagementListener implements UserManagementListenerInterface {
        @Override
        public void onResult(ArrayList<LinkedHashMap> users) {

        }

        @Override
        public void onResult(HashMap badges) {

        }

        @Override
        public void onResult() {

        }

        @Override
        public void onFailure(String data) {

        }
    }

    /**
     * A request ends in one of four callbacks: a list of user maps, a single map, a bare success,
     * or a failure message.
     */
    public interface UserManagementListenerInterface {
        void onResult(ArrayList<LinkedHashMap> users);
        void onResult(HashMap badges);
        void onResult();
        void onFailure(String data);
    }

    /**
     * Posts a paged user search for the site; size and page go into the body as given, and filter
     * is wrapped in an org.json JSONObject so it is sent as a nested object.
     */
    public void getWholeUserList(String siteKey, int size, int page, HashMap filter, UserManagementListener listener) {
        String send_url = ApiConstants.apiBaseUrl + "/v1/sites/" + siteKey + "/users/search";

        // Double-brace initialization makes an anonymous HashMap subclass that captures size, page
        // and filter and becomes the request body.
        post(send_url, new HashMap() {{
            put("size", size);
            put("page", page);
            put("filter", new JSONObject(filter));
        }}, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object timeStamp, String response) {
                // If parsing throws, the trace is printed and the listener still gets an empty
                // list; if parsing works but there is no "users" key, the listener gets null.
                ObjectMapper objMapper = new ObjectMapper();
                ArrayList<LinkedHashMap> users = new ArrayList<>();
                try {
                    HashMap result = objMapper.readValue(response, HashMap.class);
                    // Unchecked cast that holds because Jackson reads a JSON array inside a
                    // HashMap as an ArrayList of LinkedHashMap, so each user arrives keyed by its
                    // JSON field names.
                    users = (ArrayList<LinkedHashMap>) result.get("users");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                listener.onResult(users);
            }

            @Override
            public void onResult(Object o, HashMap<String, Object> map) {
                // The map-form reply is not parsed here; the caller sees only the no-argument
                // success.
                listener.onResult();
            }

            @Override
            public void onFailure(String data) {
                listener.onFailure(data);
            }
        });
    }

    /**
     * Fetches the reviews a user has received; both reply forms are reduced to a map with just
     * "reviewsCount" and "userId", delivered through the map overload.
     */
    public void getReceivedBadges(String userKey, UserManagementListener listener) {
        String send_url = ApiConstants.apiBaseUrl + "/v1/users/" + userKey + "/review";

        get(send_url, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object timeStamp, String response) {
                ObjectMapper objMapper = new ObjectMapper();
                // Stays empty if parsing throws, so a malformed reply reaches the listener as an
                // empty map rather than as onFailure.
                HashMap data = new HashMap();
                try {
                    HashMap result = objMapper.readValue(response, HashMap.class);
                    // A JSON object decodes to a LinkedHashMap, which is a HashMap, so the cast
                    // holds; a missing key yields null and both keys are still put, with null
                    // values.
                    HashMap reviewsCount = (HashMap) result.get("reviewsCount");
                    String userId = (String) result.get("userId");

                    data.put("reviewsCount", reviewsCount);
                    data.put("userId", userId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                listener.onResult(data);
            }

            @Override
            public void onResult(Object timeStamp, HashMap<String, Object> records) {
                // In the map form the JSON sits under "record"; StringUtils.asString turns it into
                // text, which is then parsed the same way as the string form.
                String recordsToString = StringUtils.asString(records.get("record"));
                ObjectMapper objMapper = new ObjectMapper();
                HashMap data = new HashMap();
                try {
                    HashMap result = objMapper.readValue(recordsToString, HashMap.class);
                    HashMap reviewsCount = (HashMap) result.get("reviewsCount");
                    String userId = (String) result.get("userId");

                    data.put("reviewsCount", reviewsCount);
                    data.put("userId", userId);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                listener.onResult(data);
            }

            @Override
            public void onFailure(String data) {
                listener.onFailure(data);
            }
        });
    }

    /**
     * Posts the reviews this user gives; badges is turned into JSON text by StringUtils.toJson and
     * sent as the single "reviews" field, and both success forms ignore the reply body.
     */
    public void postSendBadges(String userKey, ArrayList badges, final UserManagementListener listener) {
        String send_url = ApiConstants.apiBaseUrl + "/v1/reviewers/" + userKey + "/review";

        post(send_url, new HashMap() {{
            put("reviews", StringUtils.toJson(badges));
        }}, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object timeStamp, String response) {
                listener.onResult();
            }

            @Override
            public void onResult(Object o, HashMap<String, Object> map) {
                listener.onResult();
            }

            @Override
            public void onFailure(String data) {
                listener.onFailure(data);
            }
        });
    }

    /**
     * Reads the neighbors stored for this user; the "neighbors" array from either reply form is
     * passed on as a raw list.
     */
    public void getUsersWhoFoundMe(String userKey, UserManagementListener listener) {
        String send_url = ApiConstants.apiBaseUrl + "/v1/neighbors/" + userKey;

        get(send_url, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object timeStamp, String response) {
                ObjectMapper objMapper = new ObjectMapper();
                // A parse failure leaves this empty list; a reply without "neighbors" replaces it
                // with null.
                ArrayList data = new ArrayList();
                try {
                    HashMap result = objMapper.readValue(response, HashMap.class);
                    data = (ArrayList) result.get("neighbors");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The raw ArrayList binds to the list overload of onResult, not the map one.
                listener.onResult(data);
            }

            @Override
            public void onResult(Object timeStamp, HashMap<String, Object> records) {
                String recordsToString = StringUtils.asString(records.get("record"));
                ObjectMapper objMapper = new ObjectMapper();
                ArrayList data = new ArrayList();
                try {
                    HashMap result = objMapper.readValue(recordsToString, HashMap.class);
                    data = (ArrayList) result.get("neighbors");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                listener.onResult(data);
            }

            @Override
            public void onFailure(String data) {
                listener.onFailure(data);
            }
        });
    }

    /**
     * Adds targetUserKey as a neighbor of userKey by posting to the same URL that
     * getUsersWhoFoundMe reads with GET.
     */
    public void postDiscoveredUserTryingToSendBadge(String userKey, String targetUserKey, final UserManagementListener listener) {
        String send_url = ApiConstants.apiBaseUrl + "/v1/neighbors/" + userKey;

        // Wrapped in a one-element array so the "userIds" field holds a list with just this key.
        final String[] userIds = {targetUserKey};

        post(send_url, new HashMap() {{
            put("userIds", StringUtils.toJson(userIds));
        }}, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object timeStamp, String response) {
                listener.onResult();
            }

            @Override
            public void onResult(Object timeStamp, HashMap<String, Object> records) {
                listener.onResult();
            }

            @Override
            public void onFailure(String data) {
                listener.onFailure(data);
            }
        });
    }

    // Logs the card holder in first so that a current access token is sent with the request.
    private void get(String url, final RestApiModule.RestApiResultListener listener) {
        // The login runs before every request; state 0 means success, and any other state goes to
        // onFailure("Failed to update token") with no request sent and the data argument unused.
        RestApiRequest.getInstance().cardHolderLogin(new RestApiRequest.RestApiStatusListener() {
            @Override
            public void onProcess(int state, String data) {
                if (state == 0) {
                    // Read inside the callback, after login has reported success, rather than
                    // before the login call.
                    String accessToken = SupremaAc.getInstance().getKeyManager().getPrimary().authToken;
                    HashMap header = new HashMap() {{
                        put("Authorization", " Bearer " + accessToken);
                    }};

                    RestApiModule.getInstance().get(url, header, listener);
                } else {
                    listener.onFailure("Failed to update token");

                }
            }
        });
    }

    /**
     * Same login-then-send order as get; body is passed unchanged to RestApiModule.post, and the
     * caller's listener receives both the HTTP outcome and any login failure.
     */
    private void post(String url, final HashMap body, final RestApiModule.RestApiResultListener listener) {
        RestApiRequest.getInstance().cardHolderLogin(new RestApiRequest.RestApiStatusListener() {
            @Override
            public void onProcess(int state, String data) {
                if (state == 0) {
                    String accessToken = SupremaAc.getInstance().getKeyManager().getPrimary().authToken;
                    HashMap header = new HashMap() {{
                        put("Authorization", " Bearer " + accessToken);
                    }};

                    RestApiModule.getInstance().post(url, header, body, listener);
                } else {
                    listener.onFailure("Failed to update token");
                }
            }
        });
    }
}
