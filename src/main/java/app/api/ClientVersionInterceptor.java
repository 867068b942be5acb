/*
 * Interceptor that stamps every request with a fixed CLIENT-VERSION header of 3.12 before passing
 * it down the chain.
 */
package app.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ClientVersionInterceptor implements Interceptor {

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();
        final Request.Builder builder = request.newBuilder();
        // addHeader appends, so a request that already has this header sends it twice.
        builder.addHeader("CLIENT-VERSION", "3.12");
        return chain.proceed(builder.build());
    }

}
