// Stand-in for Firebase Auth (a sign-in service): keeps email/password accounts in memory for this
// process. Refusals are failed Tasks, never throws; results reach listeners on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null while signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Creates the account and signs it in; fails on an empty email or password or a taken email. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return finish(new Exception("The email address and the password must not be empty."));
        }
        String key = email.toLowerCase(Locale.ROOT);
        if (users.containsKey(key)) {
            return finish(new Exception("The email address is already in use by another account."));
        }
        passwords.put(key, password);
        users.put(key, new FirebaseUser(UUID.randomUUID().toString().replace("-", "")));
        currentUser = users.get(key);
        return finish(null);
    }

    /** Signs in; fails on an unknown email or a wrong password. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email == null ? "" : email.toLowerCase(Locale.ROOT);
        if (!users.containsKey(key) || !passwords.get(key).equals(password)) {
            return finish(new Exception("The email address or the password is wrong."));
        }
        currentUser = users.get(key);
        return finish(null);
    }

    private static Task<AuthResult> finish(Exception error) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                source.setException(error);
            } else {
                source.setResult(new AuthResult() {
                });
            }
        });
        return source.getTask();
    }
}
