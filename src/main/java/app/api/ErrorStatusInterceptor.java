/*
 * Passes each request through and returns its response unchanged, but resets the rating prompter's
 * success counter whenever the status is neither 200 nor 302, so 204 or 304 also reset it.
 */
package app.api;

import com.evnelio.common.utils.RatingPrompter;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ErrorStatusInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        if (response.code() != 200 && response.code() != 302) {
            RatingPrompter.getInstance().resetSuccessCounter();
        }
        return response;
    }
}
