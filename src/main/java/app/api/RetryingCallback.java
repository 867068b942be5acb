/*
 * Retrofit callback that re-enqueues a clone of its call after transport failures, with one retry
 * counter for the whole chain. It hands the last outcome to onFinalFailure or onFinalResponse.
 */
package app.api;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback wrapper that retries failed retrofit api calls.
 * Once the retry count reaches the maximum, the failure is passed to onFinalFailure.
 */
public class RetryingCallback<T> implements Callback<T> {

    private static final String TAG = "x";

    private final Call<T> call;
    private int maxRetries = 1;
    private int retryCount = 0;

    public RetryingCallback(Call<T> call, int maxRetires) {
        this.call = call;
        maxRetries = maxRetires;
    }

    private void retry() {
        // A Retrofit call runs only once, so a clone is enqueued, and passing this keeps
        // retryCount across attempts.
        call.clone().enqueue(this);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e(TAG, t.getMessage() != null ? t.getMessage() : "null message");

        // With maxRetries 2, the first two failures retry and the third is final. A cancelled call
        // is final at once.
        if (!call.isCanceled() && retryCount < maxRetries) {
            retryCount++;
            Log.v(TAG, "Retrying API Call -  (" + retryCount + " / " + maxRetries + ")  -> " + call.request().url());
            retry();
        } else {
            onFinalFailure(call, t);
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Any HTTP response, including a 4xx or 5xx, ends the chain without a retry.
        onFinalResponse(call,response);
    }

    public void onFinalFailure(Call<T> call, Throwable t) {
        throw null;
    }

    public void onFinalResponse(Call<T> call, Response<T> response) {
        throw null;
    }

}
