/*
 * Helpers that enqueue a Retrofit call through RetryingCallback and hand only the final response
 * or final failure to the caller's callback.
 */
package app.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallUtils {
    public static <T> void enqueueWithRetry(Call<T> call, int retries, final Callback<T> callback) {
        call.enqueue(new RetryingCallback<T>(call, retries) {
            @Override
            public void onFinalResponse(Call<T> call, Response<T> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFinalFailure(Call<T> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    /**
     * The default path passes a retry count of 3 to enqueueWithRetry.
     */
    public static <T> void enqueue(Call<T> call, final Callback<T> callback) {
        enqueueWithRetry(call, 3, callback);
    }
}
