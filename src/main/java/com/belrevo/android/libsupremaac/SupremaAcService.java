/*
 * Runs a foreground service that owns a single notification and keeps its content in static fields
 * shared by every instance. setNotiContent stores the name, icon, custom view and key. onCreate
 * then captures the application context and NotificationManager and initializes the SDK with that
 * key. A start command whose "service" extra is "SupremaAc_init" goes through showForeground to
 * buildNotification, which creates the channel and builder before startForeground. Other commands
 * pass their action to the listener and, when a custom view is set, to updateNotification, which
 * reposts the notification no more than once per delay window. setNotiContent must run before the
 * service starts, and no update is posted until buildNotification has created the builder.
 */
package com.belrevo.android.libsupremaac;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.card.DelayedNoticeThread;
import app.card.packet.FileLogger;
import app.util.LogUtil;
import app.sybetia.service.ServiceConnector;

public class SupremaAcService extends Service {
    /**
     * Static fields are shared by all instances, including one created by getInstance, so values
     * set through any instance reach the running service.
     */
    public static Context appContext = null;
    public static SupremaAcService instance = null;
    public static String appName = "";
    public static String notiMessage = "";
    /**
     * The same id is used by startForeground, notify and cancel, so each update replaces the
     * foreground notification instead of adding a new one.
     */
    public int notiId;
    public static ServiceCallback listener;
    public static String lastAction = "";
    public static String sdkKey = "";
    public static NotificationManager notificationManager;
    public static int notificationIcon;
    public static int notificationColor;
    public static Intent serviceIntent;
    public String tag;
    /**
     * Epoch milliseconds until which new messages are held back; 0 means no hold has been set yet.
     */
    public long reserveUntil;
    /**
     * Newest message that arrived during a hold; each later one overwrites it, and a successful
     * update resets it to empty.
     */
    public String pendingMessage;
    public static NotificationCompat.Builder notiBuilder;
    /**
     * The same id is used to create the channel in buildNotification and to delete it in
     * onDestroy.
     */
    public String channelId;
    public static NotificationChannel notiChannel;
    public static Notification foregroundNoti;
    public static RemoteViews remoteViews;

    /**
     * Creates and caches one instance on the first call and returns that cached object on every
     * later call.
     */
    public static SupremaAcService getInstance() {
        if (instance == null) {
            appContext = appContext;
            instance = new SupremaAcService();
        }
        return instance;
    }

    public SupremaAcService() {
        this.tag = SupremaAcService.class.getSimpleName();
        this.reserveUntil = 0;
        this.pendingMessage = "";
        this.notiId = 999;
        this.channelId = "SUPREMA_FOREGROUND_SERVICE";
    }

    /**
     * Declares no methods; every callback site casts the listener to ServiceConnector.Callback, so
     * a listener that does not also implement that type throws ClassCastException on its first
     * callback.
     */
    public interface ServiceCallback {
    }

    /**
     * Must run before the service starts: onCreate reads sdkKey, and buildNotification returns
     * null while iconId is 0 or name is null.
     */
    public void setNotiContent(String name, int iconId, RemoteViews view, String key) {
        appName = name;
        notificationIcon = iconId;
        remoteViews = view;
        sdkKey = key;
    }

    /**
     * Only replaces the view used by later builds and updates; it does not repost anything. A null
     * view throws at toString, so the method returns false and the old view stays.
     */
    public boolean updateRemoteView(RemoteViews view) {
        try {
            String logMessage = "update Remote View!!!" + view.toString();
            remoteViews = view;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setListener(ServiceCallback callback) {
        listener = callback;
    }

    /**
     * Throttles posts with reserveUntil. Example: with no hold and delay 3000 at time t, the
     * message posts and reserveUntil becomes t+3000. A call at t+1000 only stores pendingMessage,
     * and a call at t+3000 or later posts again.
     */
    public void updateNotification(String message, long delay) {
        String logMessage = "updateNoti....... msg : " + message + ", delay : " + delay;
        long now = System.currentTimeMillis();
        if (this.reserveUntil == 0 || this.reserveUntil <= now) {
            this.reserveUntil = now + delay;
            this.pendingMessage = "";
            try {
                // Only a changed message updates the builder content and reaches the listener; an
                // unchanged message still reposts the current builder below and opens a new hold
                // window.
                if (!notiMessage.equals(message)) {
                    notiMessage = message;
                    if (listener != null) {
                        // The listener gets the message as the action of a new intent, with flags
                        // and startId both 0.
                        Intent itt = new Intent();
                        itt.setAction(message);
                        ((ServiceConnector.Callback) listener).onServiceCommand(itt, 0, 0);
                    }
                    // A null message is kept as empty text, so later equals calls on notiMessage
                    // cannot throw.
                    if (notiMessage == null) {
                        notiMessage = "";
                    }
                    // Content is applied only after buildNotification has created the builder and
                    // while an icon and a name are set.
                    if (!(notiBuilder == null || notificationIcon == 0 || appName == null)) {
                        if (remoteViews != null) {
                            // On S and later the view goes only into the expanded layout, so the
                            // collapsed view set in buildNotification stays. N to R replace the
                            // collapsed view, and older releases use setContent.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                notiBuilder.setCustomBigContentView(remoteViews);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                notiBuilder.setCustomContentView(remoteViews);
                            } else {
                                notiBuilder.setContent(remoteViews);
                            }
                            notiBuilder.setSmallIcon(notificationIcon);
                        } else {
                            notiBuilder.setSmallIcon(notificationIcon).setContentTitle(appName).setContentText(notiMessage);
                        }
                        // Reposts under the same id then update silently; buildNotification sets
                        // this back to false, so the first post may alert.
                        notiBuilder.setOnlyAlertOnce(true).setAutoCancel(false);
                    }
                }
            } catch (Exception e) {
                // A failure while applying content is only logged; the repost below still runs
                // with whatever the builder already holds.
                LogUtil.logException(e, LogUtil.newBuilder("updateForegroundNoti: "), this.tag);
            }
            if (notiBuilder != null) {
                String updateLog = "!!!!! update foreground noti msg : " + message + ", delay : " + delay;
                // notificationManager is set in onCreate, so this needs the service to have been
                // created.
                notificationManager.notify(this.notiId, notiBuilder.build());
                new DelayedNoticeThread(this, delay).start();
                return;
            }
            // Reached when no builder exists, before buildNotification or after clearNotification.
            // reserveUntil has already moved forward, so messages during this delay are held even
            // though nothing was shown.
            FileLogger.logInfo(this.tag, LogUtil.newBuilder("falied update, get foreground noti Builder :").append(notiBuilder).toString());
        } else {
            // An earlier update is still within its delay: keep this message for later.
            this.pendingMessage = message;
            LogUtil.newBuilder("reserved foreground noti message : ").append(this.pendingMessage).toString();
        }
    }

    /**
     * A delay of 0 sets reserveUntil to the current time, which passes the <= check on the next
     * call, so this path never holds a later message.
     */
    public void updateMessage(String message) {
        updateNotification(message, 0);
    }

    /**
     * Returns null when the icon is 0, the name is null or the release is below O. Otherwise it
     * replaces the shared builder, so the content applied earlier by updateNotification is rebuilt
     * from the static fields.
     */
    public final Notification buildNotification() {
        if (notificationIcon == 0 || appName == null) {
            FileLogger.logInfo(this.tag, LogUtil.newBuilder("noti build failed icon: ").append(notificationIcon).append(" color: ").append(notificationColor).append(" app name: ").append(appName).append(" message: ").append(notiMessage).toString());
            return null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Badges are turned off for this channel, and it is recreated under the same id on
            // every build.
            notiChannel = new NotificationChannel(this.channelId, appName, NotificationManager.IMPORTANCE_DEFAULT);
            notiChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notiChannel);
            notiBuilder = new NotificationCompat.Builder(appContext, this.channelId);
            if (appContext != null) {
                serviceIntent = new Intent(appContext, SupremaAcService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // S and later require a mutability flag on PendingIntents. A tap sends
                    // serviceIntent to onStartCommand without an action or extra, so it only
                    // reaches updateMessage with a null action, and only when remoteViews is set.
                    notiBuilder.setContentIntent(PendingIntent.getService(appContext, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE));
                } else {
                    notiBuilder.setContentIntent(PendingIntent.getService(appContext, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
            LogUtil.newBuilder("Success make noti Text: ").append(notiMessage).toString();
            notiBuilder.setPriority(4);
            // The first post may alert; updateNotification switches this to true for later
            // reposts.
            notiBuilder.setOnlyAlertOnce(false);
            if (remoteViews != null) {
                notiBuilder.setCustomContentView(remoteViews);
            }
            notiBuilder.setSmallIcon(notificationIcon);
            notiBuilder.setContentTitle(appName).setContentText(notiMessage);
            return notiBuilder.build();
        } else {
            FileLogger.logInfo(this.tag, "Oreo version required");
            return null;
        }
    }

    /**
     * Dropping the builder stops updateNotification from posting until buildNotification runs
     * again. stopSelf runs even when appContext is null and the cancel was skipped.
     */
    public void clearNotification() {
        if (appContext != null) {
            try {
                notificationManager.cancel(this.notiId);
                notiBuilder = null;
            } catch (Exception e) {
                LogUtil.logException(e, LogUtil.newBuilder("### clearNotification: "), this.tag);
            }
        }
        stopSelf();
    }

    /**
     * A null build is logged and startForeground is skipped. Exceptions from building or from
     * startForeground are caught here, so the service keeps running in the background.
     */
    public final void showForeground() {
        try {
            foregroundNoti = buildNotification();
            if (foregroundNoti != null) {
                startForeground(this.notiId, foregroundNoti);
            } else {
                FileLogger.logInfo(this.tag, "falied show, get foreground noti " + foregroundNoti);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.logInfo(this.tag, LogUtil.newBuilder("catch, get foreground noti ").append(foregroundNoti).toString());
        }
    }

    @Override // android.app.Service
    @Nullable
    public IBinder onBind(Intent intent) {
        if (listener != null) {
            ((ServiceConnector.Callback) listener).onServiceBound();
        }
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (appContext != null) {
                FileLogger.logInfo(this.tag, "Context is not null start init(context)");
                SupremaAc.getInstance().initializeSdk(appContext, sdkKey);
            } else {
                FileLogger.logInfo(this.tag, "Service Context is null");
                System.exit(0);
            }
            String createLog = "Service onCreate. context:" + appContext;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        FileLogger.logInfo(this.tag, "Service Destory");
        if (listener != null) {
            ((ServiceConnector.Callback) listener).onServiceDestroyed();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel(this.channelId);
            stopForeground(true);
        } else {
            stopForeground(true);
        }
    }

    @Override // android.app.Service
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            String commandLog = "Service command start. intent:" + intent + " flags: " + flags + " startId: " + startId;
            lastAction = intent.getAction();
            // Only commands that carry an action reach the listener here.
            if (listener != null && lastAction != null) {
                ((ServiceConnector.Callback) listener).onServiceCommand(intent, flags, startId);
            }
            try {
                if (appContext == null) {
                    appContext = getApplicationContext();
                } else {
                    FileLogger.logInfo(this.tag, "mContext is not null");
                }
                String extraString = intent.getStringExtra("service");
                String extraLog = "extraString : " + extraString;
                // Only the init extra puts the service in the foreground; any other command
                // updates the message, and only when a custom view is set.
                if (extraString == null || !extraString.equals("SupremaAc_init")) {
                    if (remoteViews != null) {
                        updateMessage(lastAction);
                    }
                    return START_NOT_STICKY;
                }
                showForeground();
                return START_NOT_STICKY;
            } catch (Exception e) {
                e.printStackTrace();
                return START_NOT_STICKY;
            } catch (Throwable th) {
                return START_NOT_STICKY;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return START_NOT_STICKY;
        } catch (Throwable th2) {
            return START_NOT_STICKY;
        }
    }
}
