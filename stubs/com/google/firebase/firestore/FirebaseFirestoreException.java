// Stand-in for Cloud Firestore's FirebaseFirestoreException (not served here); see FirebaseFirestore.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
