// Stand-in for firebase-storage (not served here): only what this app calls.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

/**
 * An upload in progress. Built on a gms {@link Task}: listeners added after the outcome are
 * still called with it. Here every upload has failed before it is handed out, so only failure
 * listeners are ever called.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    private final Task<TaskSnapshot> task;

    private UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    /** An upload that has ended with the given error. */
    static UploadTask failed(Exception error) {
        TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
        source.setException(error);
        return new UploadTask(source.getTask());
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    /**
     * The state of a finished upload, handed to success listeners. No upload succeeds here, so
     * none is ever made.
     */
    public class TaskSnapshot {

        private TaskSnapshot() {
        }
    }
}
