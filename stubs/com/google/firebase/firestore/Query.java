// Stand-in for Firebase Firestore's Query: equality filters and a limit over one in-memory
// collection; get() reads the matching documents at once and hands them on later.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    final String collection;
    private final List<String> fields;
    private final List<Object> values;
    private final long limit;

    Query(FirebaseFirestore firestore, String collection, List<String> fields, List<Object> values, long limit) {
        this.firestore = firestore;
        this.collection = collection;
        this.fields = fields;
        this.values = values;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<String> newFields = new ArrayList<>(fields);
        List<Object> newValues = new ArrayList<>(values);
        newFields.add(field);
        newValues.add(value);
        return new Query(firestore, collection, newFields, newValues, limit);
    }

    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("limit must be positive: " + limit);
        }
        return new Query(firestore, collection, fields, values, limit);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : firestore.documents(collection).entrySet()) {
            if (found.size() >= limit) {
                break;
            }
            if (matches(doc.getValue())) {
                found.add(new QueryDocumentSnapshot(doc.getKey(), doc.getValue()));
            }
        }
        return FirebaseFirestore.later(new QuerySnapshot(found), null);
    }

    private boolean matches(Map<String, Object> data) {
        for (int i = 0; i < fields.size(); i++) {
            // Each field is looked up only as a top-level key, so a dotted name such as a.b is
            // never followed into nested maps here, while the real whereEqualTo reads it as a path
            // into map a.
            if (!data.containsKey(fields.get(i)) || !same(data.get(fields.get(i)), values.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        // numbers compare by value, as 1 and 1.0 do in the real database
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }
}
