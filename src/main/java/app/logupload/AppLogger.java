/*
 * Builds one log entry at a time and stores it through the inherited repository and upload logic.
 * requestUploadLogs opens an entry by choosing its id and clearing params. addErrorCode,
 * addBatteryLog, addStatusLog, addParam and addDeviceInfo then put fields into params and rewrite
 * the whole map under lastLogId. Codes are strings made of a two-digit prefix, picked from network
 * type and code, followed by the code padded to three digits. Nothing is written to the repository
 * while enabled is false.
 */
package app.logupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.card.CardStore;
import app.card.packet.ServerTimeSync;
import app.util.ByteUtil;

import com.google.gson.JsonObject;
import com.belrevo.android.libsupremaac.utils.AcNetworkManager;

import java.util.HashMap;

public class AppLogger extends BaseLogUploader {

    public static AppLogger instance;
    public Context context;
    /**
     * Id of the entry that the add methods update; set by requestUploadLogs.
     */
    public int lastLogId = 0;
    /**
     * Fields of the current entry, shared by all add methods and cleared at the start of each
     * requestUploadLogs.
     */
    public HashMap params = new HashMap<>();

    @Override
    public void triggerUpload() {
        super.uploadPendingLogs();
    }

    public int requestUploadLogs() {
        this.params.clear();
        // The next id is the stored count plus one: with five logs stored, the new entry gets 6.
        // When disabled, the id stays at the count and no row is inserted.
        int logId = this.logSource.countLogs();
        if (this.enabled) {
            logId++;
            HashMap<String, String> entry = new HashMap<>();
            entry.put("logId", "" + logId);
            // Creates the row with only its logId and the current server time; later add calls
            // fill in the rest.
            this.logSource.insertLog(logId, entry, ServerTimeSync.getInstance().getServerTimeMillis());
            SharedPreferences prefs = CardStore.getInstance().prefs;
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                // Saves the newest id in shared preferences; commit writes synchronously.
                editor.putInt("SUPREMA_LAST_AC_LOG_ID", logId);
                editor.commit();
            }
            if (this.listener != null) {
                // Tells the listener that a log is now waiting to upload.
                this.listener.onEnabled(true);
            }
        }
        this.lastLogId = logId;

        StringBuilder sb = new StringBuilder();
        sb.append("requestUploadLogs addACLog lastLogId:");
        sb.append(this.lastLogId);
        sb.append(", ");
        sb.append(this.params);

        // logId goes back into the cleared map so every later rewrite of the entry carries it.
        this.params.put("logId", "" + this.lastLogId);
        return this.lastLogId;
    }

    public static AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
        }
        return instance;
    }

    public void addErrorCode(int code) {
        int networkType = AcNetworkManager.getInstance().getNetworkType();
        boolean wifiMode = false;

        if (networkType == 1) {
            wifiMode = true;
        }

        // Codes 80 and 13 take prefix 10 or 12, other codes 11 or 13, with the first of each pair
        // when network type is 1. Code 80 on network type 1 gives 10080, and code 7 on another
        // type gives 13007. Codes above 999 keep all their digits and make a longer string.
        String transport = (code == 80 || code == 13)
                ? (wifiMode ? "10" : "12")
                : (wifiMode ? "11" : "13");
        String errorCode = String.format("%03d", code);

        this.params.put("code", transport + errorCode);
        super.addLog(this.lastLogId, this.params);
    }

    public void addBatteryLog(int code, int battery) {
        int networkType = AcNetworkManager.getInstance().getNetworkType();
        boolean wifiMode = false;
        if (networkType == 1) wifiMode = true;

        String transport = (code == 80 || code == 13)
                ? (wifiMode ? "10" : "12")
                : (wifiMode ? "11" : "13");
        String errorCode = String.format("%03d", code);

        // The battery value is stored as given, next to a code built the same way as in
        // addErrorCode.
        this.params.put("batt", battery);
        this.params.put("code", transport + errorCode);
        super.addLog(this.lastLogId, this.params);
    }

    public void addParam(String key, Object value) {
        try {
            this.params.put(key, value);
            // Rewrites the whole entry after each key. Any exception is caught here, so a logging
            // error does not reach the caller.
            super.addLog(this.lastLogId, this.params);
        } catch (Exception e) {
            String logMessage = "Exception error:" + e;
        }
    }

    @Override
    public void uploadPendingLogs() {
        super.uploadPendingLogs();
    }

    // Implementation of AppLogger adding device information
    public void addDeviceInfo(HashMap map) {
        try {
            // Needs a code set by an earlier add call; without one nothing is added. context must
            // be assigned before this runs.
            String code = (String) this.params.get("code");
            if (code == null) return;
            String phoneModel = ByteUtil.getModel();
            PackageInfo info = null;
            try {
                info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String appVersion = info.versionName + "." + info.versionCode;
            JsonObject json = new JsonObject();
            json.addProperty("appVersion", appVersion);
            json.addProperty("phoneModel", phoneModel);
            json.addProperty("osVersion", Integer.toString(Build.VERSION.SDK_INT));

            String connSeq = "";
            // The four codes built from 80 or 13 leave connectionSequence empty; any other code
            // records the caller's map as text.
            if (!code.equals("10080") && !code.equals("10013") &&
                    !code.equals("12080") && !code.equals("12013")) {
                connSeq = map.toString();
            }

            json.addProperty("connectionSequence", connSeq);
            // The details go in as one JSON string under info, saved through addParam.
            addParam("info", json.toString());
        } catch (Exception e) {
            String logMessage = "Exception error:" + e;
        }
    }

    public void addStatusLog() {
        boolean wifiMode = false;
        int networkType = AcNetworkManager.getInstance().getNetworkType();
        if (networkType == 1) {
            wifiMode = true;
        }
        // Status entries always use the prefixes for codes other than 80 and 13, giving 11821 on
        // network type 1 and 13821 otherwise.
        String transport = wifiMode ? "11" : "13";
        String errorCode = String.format("%03d", 821);

        this.params.put("code", transport + errorCode);
        super.addLog(this.lastLogId, this.params);
    }
}
