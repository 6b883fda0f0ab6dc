// Stand-in for Firebase Firestore's SetOptions: how set() treats an existing document. Only
// merge() is offered: the given fields are written into the document and its others are kept.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
