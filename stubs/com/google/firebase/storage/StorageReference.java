// Stand-in for firebase-storage (not served here): only what this app calls.
package com.google.firebase.storage;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;

/**
 * A path in the storage bucket, such as "/logs/app.zip".
 */
public class StorageReference {

    private static final String TAG = "StorageReference";

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** The reference at the given path below this one; empty segments are dropped. */
    public StorageReference child(String pathString) {
        StringBuilder builder = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                builder.append('/').append(segment);
            }
        }
        return new StorageReference(builder.toString());
    }

    public String getPath() {
        return path.isEmpty() ? "/" : path;
    }

    /**
     * Starts an upload of the file. Cloud storage can't be reached here, so the returned task
     * has already failed and tells its failure listeners.
     */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        Log.w(TAG, "Cloud storage not available: " + uri + " not uploaded to " + getPath());
        return UploadTask.failed(
                new IOException("Cloud storage is not available: " + uri + " not uploaded to " + getPath()));
    }
}
