// Stand-in for Firebase Auth's FirebaseUser: one account of the in-memory sign-in stand-in.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    /** An id made once per account, without '/', '.', '#', '$', '[' or ']'. */
    public String getUid() {
        return uid;
    }
}
