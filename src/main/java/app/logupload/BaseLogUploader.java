/*
 * Shared logic that stores log entries and sends pending ones to an event-log server. The
 * constructor requests the URL table. handleUrlResponse keeps its eventlog address and starts
 * uploadPendingLogs, which reads every pending log, logs the card holder in and posts the logs
 * through postLogs. handleUploadResult marks each returned id in the repository and tells the
 * listener whether logs still remain. logSource and enabled start null and false, so a subclass or
 * caller must assign logSource and set enabled before anything is stored or sent.
 */
package app.logupload;

import android.os.Handler;
import android.os.Looper;

import app.card.EnvConfig;
import app.card.GuardStub;
import app.card.packet.StringUtils;
import repository.LogRepository;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.rest.RestApiModule;
import com.belrevo.android.libsupremaac.rest.RestApiRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class BaseLogUploader {
    /**
     * Receives onEnabled with whether logs are waiting; it may stay null.
     */
    public GuardStub listener;
    public LogRepository logSource;
    public Handler handler;
    public Boolean enabled;
    /**
     * Empty until the URL table supplies an eventlog address; uploads wait until it is set.
     */
    public String eventLogUrl;

    public abstract void triggerUpload(); // Method that implement in the child

    /**
     * Runs when the URL table arrives. A missing record, an empty table or an empty eventlog value
     * stops here without uploading; a parse error is caught and printed.
     */
    public final void handleUrlResponse(HashMap response) {
        try {
            String jsonStr = (String) response.get("record");
            Gson gson = new Gson();
            HashMap map = gson.fromJson(jsonStr, new TypeToken<HashMap<String, String>>() {
            }.getType());
            if (map == null || map.isEmpty()) {
                return;
            }
            this.eventLogUrl = (String) map.get("eventlog");
            String logMessage = "log server :" + this.eventLogUrl;
            if (this.eventLogUrl == null || this.eventLogUrl.isEmpty()) {
                return;
            }
            // Starts the upload that uploadPendingLogs put off while the address was unknown.
            uploadPendingLogs();

        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("gett log server error :");
            sb.append(e.toString());

            e.printStackTrace();
        }
    }

    public final void handleUploadResult(HashMap response) {
        try {
            ArrayList success = (ArrayList) response.get("success");
            ArrayList duplicated = (ArrayList) response.get("duplicated");
            ArrayList failed = (ArrayList) response.get("failed");

            if ((success != null && !success.isEmpty()) ||
                    (duplicated != null && !duplicated.isEmpty())) {

                // An id in both success and duplicated is marked once, and the set keeps the order
                // the server gave.
                Set uniqueIds = new LinkedHashSet();
                if (success != null)
                    uniqueIds.addAll(success);
                if (duplicated != null && !duplicated.isEmpty())
                    uniqueIds.addAll(duplicated);

                for (String idStr : new ArrayList<String>(uniqueIds)) {
                    // Ids arrive as strings; one that is not numeric throws, and the catch skips
                    // the remaining ids in this response.
                    int logId = Integer.parseInt(idStr);
                    // If uploading has been disabled in the meantime, nothing is marked.
                    if (!this.enabled) continue;
                    // 1: accepted by the server
                    this.logSource.updateLogTime(logId, 1L);
                }
            }

            if (failed != null && !failed.isEmpty()) {
                for (String idStr : (ArrayList<String>) failed) {
                    int logId = Integer.parseInt(idStr);
                    if (!this.enabled) continue;
                    // 2: rejected by the server
                    this.logSource.updateLogTime(logId, 2L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null response, such as one Jackson could not parse, fails inside the try above, yet
        // the listener is still told whether logs remain.
        HashMap[] remaining = null;
        try {
            remaining = this.logSource.getAllLogs();
        } catch (Exception e) {
        }
        boolean hasPending = (remaining != null && remaining.length > 0);
        if (this.listener == null) return;

        // Reports true whenever the repository still returns any log, whatever the server
        // answered.
        this.listener.onEnabled(hasPending);
    }

    public final void postLogs(HashMap postData) {
        // The primary key's auth token is sent as a bearer header.
        String token = SupremaAc.getInstance().getKeyManager().getPrimary().authToken;
        HashMap headers = new HashMap();
        headers.put("Authorization", " Bearer " + token);

        RestApiModule.getInstance().post(this.eventLogUrl, headers, postData, new RestApiModule.RestApiResultListener() {
            public void onResult(Object tag, String body) {
                HashMap response = null;
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // A string body is parsed with Jackson into a map; a parse failure leaves
                    // response null.
                    response = mapper.readValue(body, HashMap.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                handleUploadResult(response);
            }

            public void onResult(Object tag, HashMap<String, Object> data) {
                handleUploadResult(data);
            }

            // A failed post changes nothing, so the logs stay pending for a later call.
            public void onFailure(String error) {
            }
        });
    }

    public BaseLogUploader() {
        // The handler runs on the main looper; uploadPendingLogs clears its queued callbacks
        // before each run.
        this.handler = new Handler(Looper.getMainLooper());
        this.listener = null;
        this.logSource = null;
        this.enabled = false;
        this.eventLogUrl = "";
        // Every new uploader requests the URL table at once, so it can upload as soon as it is
        // enabled and the address arrives.
        fetchUrls();
    }

    public void uploadPendingLogs() {
        if (!this.enabled) return;

        // Drops any queued messages or callbacks on the main-thread handler so that a delayed run
        // does not repeat this one.
        this.handler.removeCallbacksAndMessages(null);

        HashMap[] pending = null;
        try {
            pending = this.logSource.getAllLogs();
        } catch (Exception e) {
        }

        // With nothing pending, the listener hears false and no request is made.
        if (pending == null || pending.length <= 0) {
            if (null == this.listener) return;
            this.listener.onEnabled(false);
            return;
        }
        if (this.eventLogUrl == null || this.eventLogUrl.isEmpty()) {
            // Without an address, this fetches the URL table and returns; handleUrlResponse calls
            // back here once eventlog is known.
            fetchUrls();
            return;
        }

        final HashMap[] logs = pending;
        // Logs the card holder in first; only status 0 leads to posting, and any other status
        // leaves the logs pending.
        RestApiRequest.getInstance().cardHolderLogin(new RestApiRequest.RestApiStatusListener() {
            public void onProcess(int status, String msg) {
                if (status == 0) {
                    HashMap postData = new HashMap();
                    // All pending logs go in one request, formatted under the logs key.
                    postData.put("logs", StringUtils.formatLogs(logs));
                    postLogs(postData);
                }
            }
        });
    }

    public void addLog(int id, HashMap data) {
        // Replaces the stored data of the log with this id; nothing is written while disabled.
        if (!this.enabled) return;
        this.logSource.updateLogData(id, data);
    }

    public final void fetchUrls() {
        HashMap<String, String> headers = new HashMap<>();
        String url = EnvConfig.server("https://" + EnvConfig.getApiHost() + ".service.example" + "/v1/urls");

        RestApiModule.getInstance().get(url, headers, new RestApiModule.RestApiResultListener() {
            public void onResult(Object tag, String body) {
            }

            public void onFailure(String error) {
            }

            // Only the map form of the response is handled; a string body or a failure leaves
            // eventLogUrl as it was.
            public void onResult(Object tag, HashMap<String, Object> data) {
                handleUrlResponse(data);
            }
        });
    }
}
