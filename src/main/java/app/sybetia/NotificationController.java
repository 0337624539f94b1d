/*
 * Drives the custom foreground-service notification from service actions reported by SupremaAc.
 * Most state is static: setContext must run first to set appContext, the RemoteViews and the
 * FORCE_CONNECT PendingIntent that the other methods use. commListener records each new action in
 * lastCommAction and passes it to handleServiceCode only while commActive is true; on binding it
 * replays the last recorded action. handleServiceCode either runs the force-connect sequence or
 * picks a notification layout by matching the action text against string resources. Each change is
 * then pushed through SupremaAcService.updateRemoteView.
 */
package app.sybetia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import app.util.LogUtil;
import com.belrevo.android.libsupremaac.SupremaAc;
import com.belrevo.android.libsupremaac.SupremaAcService;
import app.sybetia.service.ServiceConnector;
import com.brimerix.sybeTia.R;

/**
 * Extends Activity but is obtained through getInstance, and its constructor registers commListener
 * with SupremaAc.
 */
public class NotificationController extends Activity{
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static NotificationController instance = null;
    /**
     * Starts as "NFC", so the first bind replays that action when no command has arrived yet.
     */
    public static String lastCommAction = "NFC";
    public String tag = NotificationController.class.getSimpleName();
    public static RemoteViews notificationView;
    /**
     * Records every code that gets past the FORCE_CONNECT check, including the connecting message,
     * which causes no redraw.
     */
    public static String lastServiceCode = "";

    /**
     * Together with BLE readiness, this enables the connect button in showStatus.
     */
    public static boolean connectRequested = false;
    /**
     * Holds the auth state saved before a forced connect, which bleModeTask restores.
     */
    public static int bleMode = 0;
    public static ServiceConnector.Callback commListener = new ServiceConnector.Callback() {
        @Override
        public void onServiceBound() {
            // Only the first bind after startup, or after onServiceDestroyed, replays the stored
            // action.
            if (!commActive) {
                commActive = true;
                String str = "last Comm !!!!!!!!!!! : ";
                LogUtil.log(str).append(lastCommAction).toString();
                getInstance().handleServiceCode(lastCommAction);
            }
        }

        public void onServiceCommand(Intent paramIntent, int paramInt1, int paramInt2) {
            try {
                if (paramIntent.getAction() != null) {
                    // A repeat of the last action is skipped, so identical consecutive commands
                    // redraw nothing.
                    if (lastCommAction.equals(paramIntent.getAction())) {
                        return;
                    }

                    String str = "start Comm !!!!!!!!!!! : " + paramIntent.getAction();
                    // The action is recorded even while inactive, so that onServiceBound can
                    // replay it.
                    lastCommAction = paramIntent.getAction();
                    if (commActive) {
                        getInstance().handleServiceCode(paramIntent.getAction());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onServiceDestroyed() {
            // Clearing the flag makes the next bind replay lastCommAction.
            commActive = false;
        }
    };
    public NotificationController() {
        SupremaAc.getInstance().setServiceListener(commListener);
    }

    public static NotificationController getInstance() {
        if (instance == null) {
            instance = new NotificationController();
        }
        return instance;
    }

    /**
     * Draws the failure icon with the connect button; notificationView must already exist, so
     * setContext has to run first.
     */
    public static void showStatus(@NonNull String str) {
        PendingIntent connectPendingIntent = null;
        notificationView.setImageViewResource(R.id.img_simbol, R.drawable.notification_fail);
        notificationView.setViewVisibility(R.id.notifi_action_area, View.VISIBLE);
        notificationView.setViewVisibility(R.id.notifi_unlock_text, View.VISIBLE);

        boolean shouldDisableConnect;
        // Tag-only mode always disables the button; otherwise a pending connect request or BLE
        // readiness enables it.
        if (!SupremaAc.getInstance().isTagOnly() && (connectRequested || SupremaAc.getInstance().isBleReady())) {
            shouldDisableConnect = false;
        } else {
            shouldDisableConnect = true;
        }

        if (shouldDisableConnect) {
            notificationView.setBoolean(R.id.notifi_unlock_text, "setEnabled", false);
            notificationView.setTextColor(R.id.notifi_unlock_text, Color.parseColor("gray"));
        } else {
            notificationView.setBoolean(R.id.notifi_unlock_text, "setEnabled", true);
            notificationView.setTextColor(R.id.notifi_unlock_text, Color.rgb(0, 125, 237));
            // Only the enabled state gets a tap target; the disabled state passes null and so
            // clears it.
            connectPendingIntent = connectIntent;
        }

        notificationView.setOnClickPendingIntent(R.id.forceConnect, connectPendingIntent);
        notificationView.setViewVisibility(R.id.notifi_connecting_img, View.GONE);
        notificationView.setViewVisibility(R.id.img_simbol, View.VISIBLE);
        // The text view receives str but stays hidden in this layout.
        notificationView.setViewVisibility(androidx.loader.R.id.action_text, View.GONE);
        notificationView.setTextViewText(androidx.loader.R.id.action_text, str);
        SupremaAcService.getInstance().updateRemoteView(notificationView);
        // foreground_updated is the same tag on which handleServiceCode returns without drawing.
        SupremaAc.getInstance().resetAuthTime("foreground_updated");
    }

    public static Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            // Posted 1400 ms after a FORCE_CONNECT to start the BLE scan.
            SupremaAc.getInstance().startBleScan();
        }
    };
    public static Runnable bleModeTask = new Runnable() {
        @Override
        public void run() {
            String str = "call setBleMode : ";
            LogUtil.log(str).append(bleMode).toString();
            // Restores the auth state saved in bleMode, then redraws the failure layout with empty
            // text.
            SupremaAc.getInstance().setBleMode(bleMode);
            showStatus("");
        }
    };

    public final void handleServiceCode(String commCode) {
        // Returns before setContext has run, on a null code, and on the foreground_updated tag.
        if (appContext == null || commCode == null || commCode.equals("foreground_updated")) {
            return;
        }
        byte c = -1;
        int hash = commCode.hashCode();
        // The hash test only gates the equals check; c becomes 0 only for an exact FORCE_CONNECT.
        if (hash == 513885014) {
            if (commCode.equals("FORCE_CONNECT")) {
                c = 0;
            }
        }
        if (c == 0) {
            // Shows the connecting image and removes the tap target, so further taps do nothing
            // while the connect runs.
            notificationView.setViewVisibility(R.id.notifi_unlock_text, View.GONE);
            notificationView.setViewVisibility(R.id.notifi_connecting_img, View.VISIBLE);
            notificationView.setOnClickPendingIntent(R.id.forceConnect, null);
            SupremaAcService.getInstance().updateRemoteView(notificationView);
            SupremaAc.getInstance().resetAuthTime("foreground_updated");
            // run() executes on the calling thread, so the Handlers below use its looper
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The current auth state is saved before mode 1 is forced, so bleModeTask
                        // can put it back.
                        bleMode = SupremaAc.getInstance().getAuthState();
                        SupremaAc.getInstance().setBleMode(1);

                        // The scan starts at 1.4 s and the saved mode returns at 2.5 s, so mode 1
                        // is held for about 2.5 s.
                        new Handler().postDelayed(connectTask, 1400);
                        new Handler().postDelayed(bleModeTask, 2500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.run();
        } else {
            // Resource strings and the code are compared after trimming and removing all spaces,
            // so "A B " matches "AB".
            String bleOn = appContext.getResources().getString( R.string.app_info_message_bleon).trim().replace(" ", "");
            String connecting = appContext.getResources().getString(R.string.push_conneting).trim().replace(" ", "");
            String bleAll = appContext.getResources().getString(R.string.app_info_message_all).trim().replace(" ", "");
            String nfcOn = appContext.getResources().getString(R.string.app_info_message_nfcon).trim().replace(" ", "");
            lastServiceCode = commCode;
            String currentCode = commCode.trim().replace(" ", "");
            String str = "Service code : " + currentCode;
            // Both BLE messages lead to the failure layout with its connect button.
            if (bleOn.equals(currentCode) || bleAll.equals(currentCode)) {
                showStatus(commCode);
            } else if (nfcOn.equals(currentCode)) {
                notificationView.setImageViewResource(R.id.img_simbol, R.drawable.notification_nfc);
                notificationView.setViewVisibility(R.id.img_simbol, View.VISIBLE);
                notificationView.setViewVisibility(R.id.notifi_action_area, View.GONE);
                notificationView.setViewVisibility(androidx.loader.R.id.action_text, View.GONE);
                notificationView.setTextViewText(androidx.loader.R.id.action_text, commCode);
                notificationView.setOnClickPendingIntent(R.id.forceConnect, null);
                SupremaAcService.getInstance().updateRemoteView(notificationView);
            } else if (!connecting.equals(currentCode)) {
                notificationView.setViewVisibility(R.id.img_simbol, View.GONE);
                notificationView.setViewVisibility(R.id.notifi_action_area, View.GONE);
                notificationView.setViewVisibility(androidx.loader.R.id.action_text, View.VISIBLE);
                notificationView.setTextViewText(androidx.loader.R.id.action_text, commCode);
                notificationView.setOnClickPendingIntent(R.id.forceConnect, null);
                SupremaAcService.getInstance().updateRemoteView(notificationView);
                SupremaAc.getInstance().resetAuthTime("foreground_updated");
            }
        }
    }

    /**
     * Tap target for forceConnect, built in setContext and attached only when showStatus enables
     * the button.
     */
    public static PendingIntent connectIntent;
    /**
     * Set by setContext; handleServiceCode does nothing while it is null.
     */
    public static Context appContext;
    /**
     * True between onServiceBound and onServiceDestroyed; while it is false, new actions are only
     * recorded.
     */
    public static boolean commActive = false;

    public void setContext(Context appCont) {
        appContext = appCont;
        // A new view replaces any earlier one, so text set before, such as the site name, is gone
        // until it is set again.
        notificationView = new RemoteViews(appContext.getPackageName(), R.layout.custom_notification_layout);
        // Carries the FORCE_CONNECT action that handleServiceCode matches.
        Intent connectSvcIntent = new Intent("FORCE_CONNECT");
        // an implicit service intent reaches no service since API 21: name the app's own package
        connectSvcIntent.setPackage(appContext.getPackageName());
        // Android 12 and later require an explicit mutability flag; older versions update an
        // existing PendingIntent with request code 0 in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            connectIntent = PendingIntent.getService(appContext, 0, connectSvcIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            connectIntent = PendingIntent.getService(appContext, 0, connectSvcIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    public void setSiteName(String siteName) {
        try {
            // Skipped until setContext has created the view.
            if (notificationView != null) {
                notificationView.setTextViewText(R.id.site_name_title, siteName);
                SupremaAcService.getInstance().updateRemoteView(notificationView);
                SupremaAc.getInstance().resetAuthTime("foreground_updated");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
