// Stand-in for Firebase Storage's StorageReference: a path to a file under the stand-in's folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** pathString may hold several names separated by '/'. */
    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(part);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    /** Writes the bytes to this path's file now; the task completes later. */
    public UploadTask putBytes(byte[] bytes) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        Exception error = null;
        try {
            File file = file();
            mkdirs(file.getParentFile());
            Files.write(file.toPath(), bytes);
            file.deleteOnExit();
        } catch (IOException e) {
            error = e;
        }
        FirebaseStorage.completeLater(source, new UploadTask.TaskSnapshot(), error);
        return new UploadTask(source.getTask());
    }

    /** The file's Uri; fails when nothing was uploaded to this path. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        try {
            File file = file();
            if (file.isFile()) {
                // Gives a file Uri for the local copy, where the real service gives an https
                // download URL.
                FirebaseStorage.completeLater(source, Uri.fromFile(file), null);
            } else {
                // Fails with a FileNotFoundException here, where the real service fails with a
                // StorageException for an object that is not found.
                FirebaseStorage.completeLater(source, null, new FileNotFoundException("nothing uploaded at " + path));
            }
        } catch (IOException e) {
            FirebaseStorage.completeLater(source, null, e);
        }
        return source.getTask();
    }

    private File file() throws IOException {
        File file = new File(storage.folder, path).getCanonicalFile();
        if (path.isEmpty() || !file.getPath().startsWith(storage.folder.getPath() + File.separator)) {
            throw new IOException("Invalid storage path: " + path);
        }
        return file;
    }

    private void mkdirs(File dir) throws IOException {
        if (dir.isDirectory()) {
            return;
        }
        mkdirs(dir.getParentFile());
        if (!dir.mkdir()) {
            throw new IOException("Cannot create " + dir);
        }
        dir.deleteOnExit();
    }
}
