package app.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.core.AppSession;
import m.a0;
import m.d0;
import m.e0;
import m.w;
import m.x;

/**
 * Serves a canned body when the request's full URL text matches a registered regex; every other
 * request goes through unchanged.
 */
public class MockResponseInterceptor implements w {

    private static Map<String, ApiResponseBody> mocks = new HashMap<>();

    @Override
    public d0 a(w.a chain) throws IOException {
        if (!AppSession.isReady())
            return chain.a(chain.request());

        String path = chain.request().h().toString();
        ApiResponseBody mock = null;
        // Each pattern must match the whole string. If several patterns match, HashMap iteration
        // order decides which one wins.
        for (String regex : mocks.keySet()) {
            if (path.matches(regex)) {
                mock = mocks.get(regex);
                break;
            }
        }

        if (mock == null) return chain.a(chain.request());

        String json = null;
        try {
            json = mock.serialize();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // A null result, from an empty mock or a failed serialization, falls back to the
        // unmodified request.
        if (json != null) {
            d0.a response = new d0.a();
            response.a(mock.getStatusCode());
            response.a(mock.getContentType());
            response.a(chain.request());
            response.a(a0.HTTP_1_0);

            // JSON or XML body as string
            response.a(e0.create(x.c(mock.getMimeType()), json.getBytes()));

            // mock header
            response.a("content-type", mock.getMimeType());
            return response.a();
        }
        // else, make the request normally
        return chain.a(chain.request());
    }
}
