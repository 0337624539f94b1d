/*
 * Records messages with elapsedRealtime timestamps in two parallel lists that share one index. A
 * start marker clears both lists and begins a new session. Entries arriving before any session has
 * started are rejected.
 */
package app.card.packet;

import android.os.SystemClock;

import java.util.ArrayList;

public class EventLog {
    /* instance */
    public static EventLog instance;
    public ArrayList<Long> timestamps = new ArrayList<Long>(1000);
    public ArrayList<String> messages = new ArrayList<String>(1000);

    /* get instance */
    public static EventLog getInstance() {
        if (instance == null) {
            instance = new EventLog();
        }
        return instance;
    }

    /* Log entry: time(long) message(String) */
    public synchronized boolean addEntry(String message) {

        // The == compares references, so only the same interned string instance, such as the
        // identical literal, counts as the marker.
        if ((timestamps.size() <= 0) && "##########START_NFC_CONNECTION#######" != message)
            return false;

        if ("##########START_NFC_CONNECTION#######" == message) {
            timestamps.clear();
            messages.clear();
        }

        long elapsedTime = SystemClock.elapsedRealtime();

        timestamps.add(elapsedTime);
        messages.add(message);

        return true;
    }

}
