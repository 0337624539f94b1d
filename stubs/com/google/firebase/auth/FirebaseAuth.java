// Stand-in for Firebase Auth (not served here): a plain e-mail and password sign-in.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Signs in with an e-mail and a password. The sign-in succeeds when both are given and fails
 * with an IllegalArgumentException otherwise.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            source.setException(new IllegalArgumentException("e-mail and password must not be empty"));
        } else {
            source.setResult(new AuthResult() {});
        }
        return source.getTask();
    }
}
