// Stand-in for firebase-storage (not served here): only what this app calls.
package com.google.firebase.storage;

/**
 * Entry point to cloud storage. No bucket can be reached here: references can be built, but
 * every upload fails (see {@link StorageReference#putFile}).
 */
public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
