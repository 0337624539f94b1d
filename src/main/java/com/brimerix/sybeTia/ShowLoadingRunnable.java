/*
 * Makes the activity's loading layout visible when run, and is posted through runOnUiThread; a
 * layout not yet bound is skipped.
 */
package com.brimerix.sybeTia;

import android.view.View;
import android.view.ViewGroup;

public class ShowLoadingRunnable implements Runnable{
    public final MainActivity activity;
    @Override
    public void run() {
        ViewGroup loadingLayout = activity.loadingLayout;
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public ShowLoadingRunnable(MainActivity act) {
        this.activity = act;
    }
}
