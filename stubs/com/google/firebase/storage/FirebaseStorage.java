// Stand-in for Firebase Storage: keeps uploaded bytes as files under a temporary folder made
// once per instance (one instance per process); results reach listeners on the main looper.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final File folder;

    private FirebaseStorage() {
        try {
            folder = Files.createTempDirectory("storage-stand-in").toFile().getCanonicalFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        folder.deleteOnExit();
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Completes source on the main looper: with error if it is not null, else with result. */
    static <T> void completeLater(TaskCompletionSource<T> source, T result, Exception error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                source.setException(error);
            } else {
                source.setResult(result);
            }
        });
    }
}
