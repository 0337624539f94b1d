// Stand-in for Cloud Firestore's DocumentSnapshot (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

/**
 * A document's fields at one moment; a missing document has none.
 */
public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }
}
