/*
 * Reads each timeout pseudo header set through API annotations and falls back to the chain's
 * current limit for any header that is absent or empty, then proceeds on a chain carrying the
 * chosen values in milliseconds.
 */
package app.api;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Applies per-request timeouts given as pseudo headers and strips those headers before sending.
 */
public class TimeoutInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Starting from the chain's own limits lets a request without the headers keep the client
        // defaults, for example 250000 ms with RetrofitNetworkClient's setting.
        int connectTimeout = chain.connectTimeoutMillis();
        int readTimeout = chain.readTimeoutMillis();
        int writeTimeout = chain.writeTimeoutMillis();

        String connectNew = request.header("CONNECT_TIMEOUT");
        String readNew = request.header("READ_TIMEOUT");
        String writeNew = request.header("WRITE_TIMEOUT");

        // Values are taken as milliseconds, so CONNECT_TIMEOUT:5000 gives 5 seconds, and a
        // non-numeric value makes Integer.valueOf throw NumberFormatException.
        if (!TextUtils.isEmpty(connectNew)) {
            connectTimeout = Integer.valueOf(connectNew);
        }

        if (!TextUtils.isEmpty(readNew)) {
            readTimeout = Integer.valueOf(readNew);
        }

        if (!TextUtils.isEmpty(writeNew)) {
            writeTimeout = Integer.valueOf(writeNew);
        }

        // The headers are removed before the request is passed on, so neither later interceptors
        // nor the server see them.
        Request.Builder builder = request.newBuilder();
        builder.removeHeader("CONNECT_TIMEOUT");
        builder.removeHeader("READ_TIMEOUT");
        builder.removeHeader("WRITE_TIMEOUT");

        // Each withXxxTimeout call returns a new chain instead of changing the current one, which
        // is why chain is reassigned.
        chain = chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        chain = chain.withReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
        chain = chain.withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS);

        return chain.proceed(builder.build());
    }
}
