/*
 * Receives broadcasts and does nothing beyond logging the action of each received intent, so no
 * work is started or state kept here.
 */
package com.belrevo.android.libsupremaac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.LogUtil;

public class RescheduleReceiver extends BroadcastReceiver {
    public static final String TAG = RescheduleReceiver.class.getSimpleName();

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        LogUtil.concat(">>> broadcast receiver ", intent.getAction());
    }
}
