/*
 * Keeps one shared log manager that stamps stored bug reports with app and device details and
 * finds the log server host. init sets version to versionName.versionCode and creates the
 * BugReportRepository that addLog reads and writes, so init must run before addLog. addLog merges
 * new fields into the stored report's info map. ensureHost fetches the host once, caches it in
 * host, and then hands control to a HostReadyListener such as the uploaders that post to that
 * host.
 */
package app.logupload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.card.EnvConfig;
import app.card.packet.FileLogger;
import entity.BugReport;
import repository.BugReportRepository;
import app.util.ByteUtil;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.belrevo.android.libsupremaac.rest.RestApiModule;

import java.util.HashMap;
import java.util.Set;

public class AcLogManager {
    /**
     * Default used until init replaces it with the installed package version.
     */
    public String version = "1.0.3";
    /**
     * Empty until ensureHost stores a host; the empty string is what makes ensureHost send the
     * request.
     */
    public String host = "";
    public static AcLogManager instance;
    public BugReportRepository logStore;

    /**
     * Wraps the caller's info map with device and app metadata. issuedAt is the current
     * millisecond clock as a decimal string, and version holds the package version only if init
     * ran first.
     */
    public final HashMap buildPayload(String siteId, HashMap info) {
        HashMap payload = new HashMap();
        payload.put("appVersion", this.version);
        payload.put("sdkVersion", "2.3.33");
        payload.put("osVersion", ByteUtil.getOsVersion());
        payload.put("model", ByteUtil.getModel());
        payload.put("issuedAt", "" + System.currentTimeMillis());
        payload.put("siteId", siteId);
        payload.put("info", info);
        return payload;
    }

    public void init(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A versionName of 2.1 with versionCode 17 gives 2.1.17. If the package lookup fails,
            // the previous version stays and the repository is still created.
            this.version = pInfo.versionName + "." + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.logStore = new BugReportRepository(context);
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static AcLogManager getInstance() {
        if (instance == null) {
            instance = new AcLogManager();
        }
        return instance;
    }

    public void addLog(int i, String siteId, HashMap info) {
        Object customInfo;
        // Loads the stored report for this index and site; the new info entries are merged into
        // its existing info map rather than replacing it.
        HashMap<String, Object> reportData = logStore.getReportData(i, siteId);
        BugReport report = new BugReport(i, siteId, reportData);
        HashMap<String, Object> data = report.data;
        if (data != null) {
            try {
                // A stored info that is not a LinkedTreeMap throws here and is replaced by an
                // empty map, dropping its old entries; a missing one becomes empty just below.
                customInfo = (LinkedTreeMap) data.get("info");
            } catch (Exception e) {
                customInfo = new LinkedTreeMap();
            }
            if (customInfo == null) {
                customInfo = new LinkedTreeMap();
            }
            // Keys present in both maps take the caller's value. If the report has no data map the
            // merge is skipped, but the report is still saved.
            for (String key : (Set<String>) info.keySet()) {
                ((LinkedTreeMap) customInfo).put(key, info.get(key));
            }
            report.data.put("info", customInfo);
        }
        logStore.updateReport(report);
    }

    public final void ensureHost(HostReadyListener listener) {
        // Only a call made while host is empty sends the request; once a host is cached the
        // listener runs at once.
        if (host.isEmpty()) {
            HashMap<String, String> headers = new HashMap<>();
            String url = EnvConfig.baseUrl + "/v1/urls";
            RestApiModule.getInstance().get(url, headers,
                    new RestApiModule.RestApiResultListener() {
                        public void onResult(Object tag, String body) {
                        }

                        public void onFailure(String error) {
                        }

                        public void onResult(Object tag, HashMap<String, Object> data) {
                            try {
                                // The response carries the URL table as a JSON string under
                                // record, parsed here into string keys and values.
                                String jsonStr = (String) data.get("record");
                                HashMap map = new Gson()
                                        .fromJson(jsonStr, new TypeToken<HashMap<String, String>>() {
                                        }.getType());
                                // An empty or missing table, a failed request or a parse error
                                // leaves host empty and does not call the listener, so the next
                                // ensureHost asks again.
                                if (map == null || map.isEmpty()) {
                                    return;
                                }
                                AcLogManager.this.host = (String) map.get("host");
                                listener.onResult();
                            } catch (Exception e) {
                                FileLogger.logInfo("AcLogManager", "gett log server error :" + e.toString());
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            listener.onResult();
        }
    }

    public interface HostReadyListener {
        void onResult();
    }
}
