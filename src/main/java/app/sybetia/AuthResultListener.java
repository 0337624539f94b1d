/*
 * Routes REST results to MainActivity: a map result goes straight to checkLatestVersion with its
 * first argument ignored, while string results and failures are accepted and have no effect.
 */
package app.sybetia;

import com.belrevo.android.libsupremaac.rest.RestApiModule;
import com.brimerix.sybeTia.MainActivity;

import java.util.HashMap;

public class AuthResultListener implements RestApiModule.RestApiResultListener {

    public final MainActivity activity;

    public AuthResultListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onResult(Object o, HashMap<String, Object> hashMap) {
        activity.checkLatestVersion(hashMap);
    }

    @Override
    public void onResult(Object o, String str) {

    }

    @Override
    public void onFailure(String str) {

    }}
