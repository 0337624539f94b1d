/*
 * Receives the app's own broadcasts and turns them into MainActivity calls. SEND_ACTIVE_CODE
 * builds a card-auth link from its inviteToken and at extras and stores it in the static
 * MainActivity.deepLinkUri. SEND_BROAD_CAST reads the at parameter of that same field to request
 * card auth with the received passcode. SEND_AGREE reruns the activity's resume check, and other
 * actions are ignored.
 */
package app.sybetia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.card.EnvConfig;
import app.dialog.DialogHelper;
import com.brimerix.sybeTia.MainActivity;
import com.brimerix.sybeTia.R;

public class CredentialBroadcastReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public CredentialBroadcastReceiver(MainActivity mainActivity){
        this.activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.brimerix.sybeTia.SEND_BROAD_CAST")) {
            String passCode = intent.getStringExtra("passcode");
            String error = intent.getStringExtra("error");
            // A missing error extra means the passcode step succeeded; deepLinkUri must be
            // non-null by then, because its query parameter is read directly.
            if (error == null) {
                Uri deepLinkUri = MainActivity.deepLinkUri;
                activity.requestCardAuth(deepLinkUri, deepLinkUri.getQueryParameter("at"), passCode);
            } else {
                ((Activity) activity.appContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // appContext is cast to Activity to reach runOnUiThread, so it must be an
                        // Activity.
                        DialogHelper.getInstance().showMessage(activity, activity.getResources().getString(R.string.auth_phone_number_fail), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                });
            }
        } else if (intent.getAction().equals("com.brimerix.sybeTia.SEND_ACTIVE_CODE")) {
            String inviteToken = intent.getStringExtra("inviteToken");
            String at = intent.getStringExtra("at");
            String str = activity.logTag;
            String str2 = "i : " + inviteToken + ", at : " + at;
            // The loading text appears only when BLE is ready, but the link is handled either way.
            if (activity.bleReady) {
                activity.showLoadingText();
            }
            StringBuilder fullLink = new StringBuilder();
            // For inviteToken "abc" and at "x9" this yields
            // baseUrl/link/card/auth?inviteToken=abc&at=x9, with both values appended as given.
            fullLink.append(EnvConfig.baseUrl).append("/link/card/auth").append("?inviteToken=").append(inviteToken).append("&at=");
            fullLink.append(at);

            // The link is stored before handleDeepLink runs, so the static field already holds it;
            // a later SEND_BROAD_CAST reads its at parameter from here.
            MainActivity.deepLinkUri = Uri.parse(fullLink.toString());
            activity.handleDeepLink();
        } else if (intent.getAction().equals("com.brimerix.sybeTia.SEND_AGREE")) {
            activity.onResumeCheck();
        }
    }

}
