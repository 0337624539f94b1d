/*
 * Tracks whether the device has a usable network and passes each change on to registered
 * callbacks. One shared instance holds the ConnectivityManager and a map of listeners. On each
 * broadcast, NetworkChangeReceiver asks that instance for a 0/1 status. It stores the server time
 * of the first loss in CardRepository until connectivity returns, then hands the status to every
 * listener. connectivityManager must be assigned before broadcasts arrive, or every status reads
 * as 0.
 */
package com.belrevo.android.libsupremaac.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import app.card.CardRepository;
import app.card.EnvConfig;
import app.card.GuardCallback;
import app.card.packet.ServerTimeSync;
import app.util.LogUtil;

import java.util.HashMap;

public class AcNetworkManager {

    /**
     * Created lazily by getInstance. The receiver reads listeners from this same instance, so
     * callbacks must be registered on it.
     */
    public static AcNetworkManager instance = null;
    public Context context;
    public NetworkChangeReceiver networkChangeReceiver;
    public ConnectivityManager connectivityManager;
    /**
     * Keyed by string, so registering under an existing key replaces the earlier callback. Every
     * entry gets each status change.
     */
    public HashMap<String, GuardCallback> listeners = new HashMap<>();

    public static AcNetworkManager getInstance() {
        if (instance == null) {
            instance = new AcNetworkManager();
        }
        return instance;
    }

    public static class NetworkChangeReceiver extends BroadcastReceiver {
        public final String tag = NetworkChangeReceiver.class.getSimpleName();
        public void notifyStatusChanged(int status) {
            HashMap<String, GuardCallback> listeners = AcNetworkManager.getInstance().listeners;

            if (listeners != null && !listeners.isEmpty()) {
                // HashMap iteration has no fixed order, so a listener must not rely on being
                // called before another.
                for (String key: listeners.keySet()) {
                    GuardCallback callback = listeners.get(key);
                    if (callback != null) {
                        callback.onResult(status);
                    }
                }
            }

        }

        @Override
        public void onReceive(Context context, Intent intent) {

            AcNetworkManager networkManager = AcNetworkManager.getInstance();
            int status = networkManager.getNetworkType();
            LogUtil.log("Network changed status: " , status);

            boolean isDev = EnvConfig.isDev;
            // Record the server time when the network is lost; clear it once connected again
            if (status == 0) {
                // A nonzero value means a loss is already recorded, so only the first loss in a
                // run of status-0 broadcasts is stored. Example: the network is lost at server
                // time T and another 0 broadcast comes five seconds later; T stays until a
                // status-1 broadcast clears it.
                long disconnectTime = CardRepository.getInstance().getDisconnectTime();

                if (disconnectTime == 0) {
                    long currentServerTime = ServerTimeSync.getInstance().getServerTimeMillis();
                    CardRepository.getInstance().setDisconnectTime(currentServerTime);
                }

            } else if (status == 1) {
                CardRepository.getInstance().clearDisconnectTime();
            }

            // Listeners run after the disconnect time has been updated, so they can already read
            // the new value.
            notifyStatusChanged(status);
        }
    }

    // Returns 1 when a network is available, otherwise 0
    public int getNetworkType() {
        try {
            if (connectivityManager != null) {
                // From Android Q on, the transports of the active network are checked. Only
                // cellular, Wi-Fi or Ethernet count as connected, so a network with none of these
                // yields 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Network network = connectivityManager.getActiveNetwork();
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    if (networkCapabilities != null) {
                        if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            return 1;
                        }
                    }
                } else {
                    // Below Q, a network that is still connecting already counts as 1.
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        activeNetwork.getType();
                        boolean isConnected = activeNetwork.isConnectedOrConnecting();
                        if (isConnected) {
                            return 1;
                        }
                    }
                }
            }
        } catch (Exception e){
            // Any exception from the connectivity calls ends here, and the method returns 0.
            e.printStackTrace();
        }
        return 0;
    }

}
