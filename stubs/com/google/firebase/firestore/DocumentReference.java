// Stand-in for Firebase Firestore's DocumentReference: reads and writes one document of the
// in-memory database; changes apply at once, results reach listeners later on the main looper.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.later(new DocumentSnapshot(id, firestore.documents(collection).get(id)), null);
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data) {
        firestore.documents(collection).put(id, new LinkedHashMap<>(data));
        return FirebaseFirestore.later(null, null);
    }

    /** With SetOptions.merge(): writes these fields into the document, creating it when absent. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        firestore.documents(collection).computeIfAbsent(id, key -> new LinkedHashMap<>()).putAll(data);
        return FirebaseFirestore.later(null, null);
    }

    /** Changes one field; fails when the document does not exist. */
    public Task<Void> update(String field, Object value) {
        Map<String, Object> data = firestore.documents(collection).get(id);
        if (data == null) {
            return FirebaseFirestore.later(null, new IllegalStateException(
                    "no document to update: " + collection + "/" + id));
        }
        data.put(field, value);
        return FirebaseFirestore.later(null, null);
    }

    public Task<Void> delete() {
        firestore.documents(collection).remove(id);
        return FirebaseFirestore.later(null, null);
    }
}
