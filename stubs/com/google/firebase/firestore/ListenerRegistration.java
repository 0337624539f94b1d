// Stand-in for Cloud Firestore's ListenerRegistration (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener; no event reaches it afterwards. */
    void remove();
}
