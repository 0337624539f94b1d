/*
 * Posts a batch of logs to the debug log endpoint after AcLogManager.ensureHost has found the
 * host, and passes the outcome to the listener: code 1 when a string response arrives, code 2 on
 * failure. Unlike ClearingLogUploader, it leaves the stored bug reports in place, and a map
 * response reports nothing.
 */
package app.logupload;

import app.card.GuardStub;

import com.belrevo.android.libsupremaac.rest.RestApiModule;

import java.util.HashMap;

public class LogUploader implements AcLogManager.HostReadyListener {
    public final AcLogManager manager;
    public final HashMap[] logs;
    public final GuardStub listener;

    public LogUploader(AcLogManager manager, HashMap[] logs, GuardStub listener) {
        this.manager  = manager;
        this.logs     = logs;
        this.listener = listener;
    }

    @Override
    public void onResult() {
        HashMap<String, String> headers = new HashMap<>();
        String url = manager.host + "/v1/debug/app-logs";
        RestApiModule.getInstance().post(url, headers, logs,
                new RestApiModule.RestApiResultListener() {
                    public void onResult(Object tag, String body) {
                        listener.onCode(1);
                    }

                    public void onFailure(String error) {
                        listener.onCode(2);
                    }

                    public void onResult(Object tag, HashMap<String, Object> data) {
                    }
                });
    }
}
