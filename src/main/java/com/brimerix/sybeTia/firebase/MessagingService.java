package com.brimerix.sybeTia.firebase;

import android.os.Build;

import app.listener.TextListener;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * token and listener are static, so they are shared by every service instance. A token that
 * arrives before a listener is set is handed over later by setListener.
 */
public class MessagingService extends FirebaseMessagingService {

    public static MessagingService instance;
    public static TextListener listener;
    public static String token;
    private static String pendingTitle;
    private static String pendingBody;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        try {
            if (message.getNotification() != null) {
                int versionCode = Build.VERSION.SDK_INT;
                String localizationKey = message.getNotification().getTitleLocalizationKey();
                String bodyKey = message.getNotification().getBodyLocalizationKey();
                String localizedTitle = "";
                String localizedBody = "";

                // A key with no matching string resource makes getIdentifier return 0.
                // That text is then left empty, and the rest of the message is still delivered.
                if (localizationKey != null) {
                    String packageName = getPackageName();
                    int resId = getResources().getIdentifier(localizationKey, "string", packageName);
                    localizedTitle = resId != 0 ? getString(resId) : "";
                }

                if (bodyKey != null) {
                    String packageName = getPackageName();
                    int resId = getResources().getIdentifier(bodyKey, "string", packageName);
                    localizedBody = resId != 0 ? getString(resId) : "";
                }

                // Without a listener the message is kept and handed over later by setListener.
                if (listener != null) {
                    listener.onTextPair(localizedTitle, localizedBody);
                } else {
                    pendingTitle = localizedTitle;
                    pendingBody = localizedBody;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replays the last known token at once, so a listener set after onNewToken still receives it.
     */
    public void setListener(TextListener listener) {
        this.listener = listener;
        if (token != null) {
            this.listener.onText(token);
        }
        if (listener != null && pendingTitle != null) {
            listener.onTextPair(pendingTitle, pendingBody);
            pendingTitle = null;
            pendingBody = null;
        }
    }

    /**
     * Stores the refreshed push token and passes it to the listener, if one is set.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        token = s;
        if (listener != null) {
            listener.onText(token);
        }
    }

}
