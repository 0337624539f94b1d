// Stand-in for Cloud Firestore (not served here): the client of the documents in server.DocumentStore, which the
// stand-in backend writes.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import server.DocumentStore;

/**
 * Reads documents by their slash-separated path. Snapshot listeners are called on the main looper, once with the
 * current state and then after every write that changes the document.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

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

    DocumentSnapshot read(String documentPath) {
        return new DocumentSnapshot(DocumentStore.get(documentPath));
    }

    ListenerRegistration listen(String documentPath, EventListener<DocumentSnapshot> listener) {
        Registration registration = new Registration(listener);
        registration.stop = DocumentStore.listen(documentPath, registration::deliver);
        return registration;
    }

    private class Registration implements ListenerRegistration {
        private final EventListener<DocumentSnapshot> listener;
        private volatile boolean removed;
        private Runnable stop;

        Registration(EventListener<DocumentSnapshot> listener) {
            this.listener = listener;
        }

        void deliver(final Map<String, Object> data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An event posted before remove() is dropped, not delivered late.
                    if (!removed) {
                        listener.onEvent(new DocumentSnapshot(data), null);
                    }
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            stop.run();
        }
    }
}
