/*
 * Fetches site notices, either a paged list or a single notice, and hands parsed results to a
 * listener. Each public entry first asks RestApiRequest.cardHolderLogin to refresh the login, and
 * only on result 0 issues a GET through RestApiModule with the primary key's authToken as a bearer
 * Authorization header. The reply's "record" text is screened by checkValidToken and then parsed
 * with org.json into ResponseNotices or ResponseNoticeDetail. Result callbacks for the GET come
 * from the thread OkHttp uses for enqueued calls.
 */
package com.belrevo.android.libsupremaac.rest;

import app.util.LogUtil;
import app.card.ApiConstants;

import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.response.ResponseNotice;
import com.belrevo.android.libsupremaac.rest.response.ResponseNoticeDetail;
import com.belrevo.android.libsupremaac.rest.response.ResponseNotices;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeManagement {
    /**
     * Created lazily by getInstance on first use and reused afterwards; the class keeps no other
     * state.
     */
    public static NoticeManagement sharedInstance;

    static public NoticeManagement getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NoticeManagement();
        }

        return sharedInstance;
    }

    /**
     * No-op adapter for the listener interface, so callers override only the callbacks they need.
     * The public methods below take this class, not the interface, so callers must pass an
     * instance of it or a subclass.
     */
    public static class NoticeManagementListener implements NoticeManagementListenerInterface {

        @Override
        public void onResult(ResponseNotices responseNotices) {

        }

        @Override
        public void onResult(ResponseNoticeDetail responseNoticeDetail) {

        }

        @Override
        public void onFailure(String msg) {

        }
    }

    public interface NoticeManagementListenerInterface {
        void onResult(ResponseNotices noticeInfos);
        void onResult(ResponseNoticeDetail responseNoticeDetail);
        void onFailure(String msg);
    }

    /**
     * Refreshes the login first because the request reads the authToken from the key manager. Any
     * non-zero result ends with onFailure("failed to update token"), and no request is sent.
     */
    public void getNoticeDetail(final String siteId, final String noticeId, final NoticeManagementListener listener) {
        RestApiRequest.getInstance().cardHolderLogin(new RestApiRequest.RestApiStatusListener() {
            @Override
            public void onProcess(int result, String status) {
                if (result == 0) {
                    requestGetNoticeDetail(siteId, noticeId, listener);
                } else {
                    listener.onFailure("failed to update token");
                }
            }
        });
    }

    public void requestGetNoticeDetail(String siteId, String noticeId, final NoticeManagementListener listener) {
        StringBuilder builder = new StringBuilder();
        LogUtil.a(builder, ApiConstants.apiBaseUrl, "/v1/sites/", siteId, "/notices/");
        // The notice id is appended last to form the request URL.
        String url = builder.append(noticeId).toString();
        HashMap<String, String> header = new HashMap<>();
        // The token is read at call time from the primary key, so it reflects the refresh just
        // done in getNoticeDetail. A null token would put the text "null" into the header.
        header.put("Authorization", " Bearer " + SupremaAc.getInstance().getKeyManager().getPrimary().authToken);

        RestApiModule.getInstance().get(url, header, new RestApiModule.RestApiResultListener() {
            // A result with a string body is treated as a failure with an empty message.
            @Override
            public void onResult(Object responseObj, String responseName) {
                listener.onFailure("");
            }

            @Override
            public void onResult(Object responseObj, HashMap<String, Object> responseBody) {
                // checkValidToken also returns false when the record is not JSON text or has no
                // "message" field. Such replies are reported as failures with an empty message
                // instead of being parsed.
                if (responseBody != null && checkValidToken(responseBody)) {
                    ResponseNoticeDetail responseNoticeDetail = parseResponseNoticeDetail(responseBody);
                    listener.onResult(responseNoticeDetail);
                } else {
                    listener.onFailure("");
                }
            }

            @Override
            public void onFailure(String msg) {
                listener.onFailure(msg);
            }
        });
    }

    /**
     * Any missing field or malformed JSON throws JSONException, and the method then returns an
     * empty ResponseNoticeDetail rather than a partly filled one. The listener still receives it
     * through onResult.
     */
    private ResponseNoticeDetail parseResponseNoticeDetail(HashMap<String, Object> responseBody) {
        String noticeId = "";
        String siteId = "";
        String title = "";
        String email = "";
        String fileUrl = "";

        try {
            // The cast expects the text form that RestApiModule.get stores only for JSON content
            // types; checkValidToken has already rejected other bodies.
            String responseString = (String) responseBody.get("record");

            JSONObject jResult = new JSONObject(responseString);

            noticeId = jResult.getString("noticeId");
            siteId = jResult.getString("siteId");
            title = jResult.getString("title");
            email = jResult.getString("accountEmail");
            fileUrl = jResult.getString("fileUrl");

            return new ResponseNoticeDetail(noticeId, siteId, title, email, fileUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ResponseNoticeDetail();
    }

    /**
     * Follows the same login-then-request sequence as getNoticeDetail. Page and size are passed
     * through unchecked into the query string.
     */
    public void loadNotices(final String siteId, final int page, final int size, final NoticeManagementListener listener) {
        RestApiRequest.getInstance().cardHolderLogin(new RestApiRequest.RestApiStatusListener() {
            @Override
            public void onProcess(int result, String status) {
                if (result == 0) {
                    requestLoadNotices(siteId, page, size, listener);
                } else {
                    listener.onFailure("failed to update token");
                }
            }
        });

    }

    private void requestLoadNotices(String siteId, int page, int size, final NoticeManagementListener listener) {
        StringBuilder builder = new StringBuilder();
        LogUtil.a(builder, ApiConstants.apiBaseUrl, "/v1/sites/", siteId, "/notices?page=");
        // For page 2 and size 20 this tail appends "2&size=20", giving the query page=2&size=20
        // after the "/notices?page=" literal.
        String url = builder.append(page).append("&size=").append(size).toString();
        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", " Bearer " + SupremaAc.getInstance().getKeyManager().getPrimary().authToken);

        RestApiModule.getInstance().get(url, header, new RestApiModule.RestApiResultListener() {
            @Override
            public void onResult(Object responseObj, String responseName) {
                listener.onFailure("");
            }

            @Override
            public void onResult(Object responseObj, HashMap<String, Object> responseBody) {
                // Applies the same token and format screening as the detail request before
                // parsing.
                if (responseBody != null && checkValidToken(responseBody)) {
                    ResponseNotices noticeInfos = parseResponseNotices(responseBody);
                    listener.onResult(noticeInfos);
                } else {
                    listener.onFailure("");
                }
            }

            @Override
            public void onFailure(String msg) {
                listener.onFailure(msg);
            }
        });
    }

    /**
     * Builds the list in place, adding notices one at a time. If a bad element follows some good
     * ones, the earlier notices stay in the result, setTotal is skipped, and total keeps its
     * default.
     */
    private ResponseNotices parseResponseNotices(HashMap<String, Object> responseBody) {
        ResponseNotices responseNotices = new ResponseNotices();

        try {
            String responseString = (String) responseBody.get("record");

            JSONObject jResult = new JSONObject(responseString);
            JSONArray jArrNotices = jResult.getJSONArray("notices");

            // total is read from the reply separately from the array, so it may differ from the
            // number of notices in this reply.
            int total = jResult.getInt("total");

            int length = jArrNotices.length();

            for (int i = 0; i < length; i++) {
                JSONObject jNotice = jArrNotices.getJSONObject(i);
                String noticeId = jNotice.getString("noticeId");
                String siteId = jNotice.getString("siteId");
                String accountId = jNotice.getString("accountId");
                long createdAt = jNotice.getLong("createdAt");
                long lastModifiedAt = jNotice.getLong("lastModifiedAt");
                String title = jNotice.getString("title");
                String email = jNotice.getString("accountEmail");

                responseNotices.addNotice(new ResponseNotice(noticeId, siteId, accountId, createdAt, lastModifiedAt, title, email));
            }

            responseNotices.setTotal(total);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return responseNotices;
    }

    /**
     * Returns false only for the INVALID_TOKEN_PERMISSION message, or when the record cannot be
     * read as a JSON object with a "message" field. Any other message, error texts included,
     * counts as valid.
     */
    private boolean checkValidToken(HashMap<String, Object> responseBody) {
        boolean bValid = true;

        try {
            String responseString = (String) responseBody.get("record");
            final String INVALID_TOKEN_PERMISSION = "INVALID_TOKEN_PERMISSION";

            JSONObject jResult = new JSONObject(responseString);

            String msg = jResult.getString("message");

            if (INVALID_TOKEN_PERMISSION.equals(msg)) {
                bValid = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            bValid = false;
        }
        return bValid;
    }

}
