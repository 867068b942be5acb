/*
 * Answers HTTP calls with canned ApiResponseBody values, held in a static map keyed by regular
 * expressions that are matched against the full request URL. When a pattern matches and the mock
 * serializes to a non-null string, the interceptor builds a synthetic response from it. Otherwise,
 * or while AppSession is not ready, the request goes to the network.
 */
package app.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.core.AppSession;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MockResponseInterceptor implements Interceptor {

    private static Map<String, ApiResponseBody> mocks = new HashMap<>();

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (!AppSession.isReady())
            return chain.proceed(chain.request());

        String path = chain.request().url().toString();
        ApiResponseBody mock = null;
        // HashMap order is unspecified, so when several patterns match one URL, which mock is used
        // is not fixed.
        for (String regex : mocks.keySet()) {
            if (path.matches(regex)) {
                mock = mocks.get(regex);
                break;
            }
        }

        if (mock == null) return chain.proceed(chain.request());

        String json = null;
        try {
            json = mock.serialize();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        if (json != null) {
            Response.Builder response = new Response.Builder();
            response.code(mock.getStatusCode());
            // The mock's content type becomes the status message text.
            response.message(mock.getContentType());
            response.request(chain.request());
            response.protocol(Protocol.HTTP_1_0);

            // JSON or XML body as string
            response.body(ResponseBody.create(MediaType.parse(mock.getMimeType()), json.getBytes()));

            // mock header
            response.addHeader("content-type", mock.getMimeType());
            return response.build();
        }
        // else, make the request normally
        return chain.proceed(chain.request());
    }
}
