// Stand-in for Cloud Firestore (not served here): an in-memory document store in this process.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds documents by their slash-separated path. Snapshot listeners are called on the main
 * looper, once with the current state and then after every write that changes the document.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final Map<String, List<Registration>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, path("", collectionPath));
    }

    /** Joins two paths, dropping empty segments, so "/Cards" and "Cards" name one collection. */
    static String path(String parent, String child) {
        StringBuilder joined = new StringBuilder();
        for (String segment : (parent + "/" + child).split("/")) {
            if (segment.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(segment);
        }
        return joined.toString();
    }

    synchronized DocumentSnapshot read(String documentPath) {
        return new DocumentSnapshot(documents.get(documentPath));
    }

    synchronized void write(String documentPath, Map<String, Object> data) {
        Map<String, Object> copy = new HashMap<>(data);
        if (copy.equals(documents.put(documentPath, copy))) return;
        List<Registration> registrations = listeners.get(documentPath);
        if (registrations == null) return;
        for (Registration registration : registrations) {
            registration.deliver(new DocumentSnapshot(copy));
        }
    }

    synchronized ListenerRegistration listen(String documentPath, EventListener<DocumentSnapshot> listener) {
        Registration registration = new Registration(documentPath, listener);
        List<Registration> registrations = listeners.get(documentPath);
        if (registrations == null) {
            registrations = new ArrayList<>();
            listeners.put(documentPath, registrations);
        }
        registrations.add(registration);
        registration.deliver(read(documentPath));
        return registration;
    }

    private class Registration implements ListenerRegistration {
        private final String documentPath;
        private final EventListener<DocumentSnapshot> listener;
        private volatile boolean removed;

        Registration(String documentPath, EventListener<DocumentSnapshot> listener) {
            this.documentPath = documentPath;
            this.listener = listener;
        }

        void deliver(final DocumentSnapshot snapshot) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An event posted before remove() is dropped, not delivered late.
                    if (!removed) {
                        listener.onEvent(snapshot, null);
                    }
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (FirebaseFirestore.this) {
                List<Registration> registrations = listeners.get(documentPath);
                if (registrations != null) {
                    registrations.remove(this);
                }
            }
        }
    }
}
