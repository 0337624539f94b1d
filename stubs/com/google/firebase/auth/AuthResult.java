// Stand-in for Firebase Auth's AuthResult (not served here); see FirebaseAuth.
package com.google.firebase.auth;

/**
 * The result of a successful sign-in.
 */
public interface AuthResult {
}
