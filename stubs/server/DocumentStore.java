// Stand-in for the Cloud Firestore database (not served here): the documents that the stand-in backend writes and
// the app's Firestore client (the stand-in in com.google.firebase.firestore) reads and listens to, in this process.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Documents by their slash-separated path (for example Cards/{holderKey}/{cardId}/{cardId}); plain Java, so the
 * backend runs without Android. A listener is told the document's fields (null when there is none) at once and
 * after each write that changes them.
 */
public final class DocumentStore {
    private static final Map<String, Map<String, Object>> documents = new HashMap<>();
    private static final Map<String, List<Consumer<Map<String, Object>>>> listeners = new HashMap<>();

    private DocumentStore() {
    }

    public static synchronized Map<String, Object> get(String path) {
        return documents.get(path);
    }

    /** Writes the document at path (data null deletes it); its listeners are told if it changed. */
    public static synchronized void put(String path, Map<String, Object> data) {
        Map<String, Object> copy = data == null ? null : Collections.unmodifiableMap(new HashMap<>(data));
        Map<String, Object> old = copy == null ? documents.remove(path) : documents.put(path, copy);
        if (copy == null ? old == null : copy.equals(old)) return;
        for (Consumer<Map<String, Object>> listener : new ArrayList<>(listeners.getOrDefault(path, List.of()))) listener.accept(copy);
    }

    /** Tells listener the document at path now and after each change; the Runnable returned stops that. */
    public static synchronized Runnable listen(String path, Consumer<Map<String, Object>> listener) {
        listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
        listener.accept(documents.get(path));
        return () -> {
            synchronized (DocumentStore.class) {
                listeners.get(path).remove(listener);
            }
        };
    }
}
