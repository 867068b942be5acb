// Stands in for the push-token endpoints of the home-automation server (which can't be had here):
// the device tokens that the app registers for its user, so the server could address pushes to
// them. Answers in JSON (the app's NotificationTokenApi is built on its Gson Retrofit).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Under the home-automation URL, v1.0/notification/channel/user/deviceToken:
 * <ul>
 * <li>POST (signed in, else 401): registers the body's deviceToken (app, osVersion, appVersion,
 * timeZone) for the session's user; a previousToken it names is dropped.</li>
 * <li>DELETE: removes the body's deviceToken; status FAILED when it isn't registered.</li>
 * </ul>
 * Both answer an HAValidationResult ({"status": "PASSED"} or "FAILED").
 */
public final class PushRoutes implements HttpHandler {

    /** The context path under the home-automation URL. */
    public static final String PATH = "v1.0/notification/";

    private final BackendModel model;
    private final Gson gson = new Gson();
    /** Registered device tokens, with the registration and the user's email ("user"). */
    private final Map<String, JsonObject> tokens = new LinkedHashMap<>();

    PushRoutes(BackendModel model) {
        this.model = model;
    }

    /** The registration of a device token (with the user's email as "user"), or null. */
    public synchronized JsonObject token(String deviceToken) {
        return tokens.get(deviceToken);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            if (!path.endsWith(PATH + "channel/user/deviceToken")) {
                send(exchange, 404, null);
            } else if (method.equals("POST")) {
                BackendModel.User user = model.user(model.session(StandInBackend.cookie(exchange, "JSESSIONID")));
                if (user == null) {
                    send(exchange, 401, null);
                    return;
                }
                JsonObject body = JsonParser.parseString(StandInBackend.readBody(exchange)).getAsJsonObject();
                body.addProperty("user", user.email);
                synchronized (this) {
                    if (body.has("previousToken") && !body.get("previousToken").isJsonNull()) {
                        tokens.remove(body.get("previousToken").getAsString());
                    }
                    tokens.put(body.get("deviceToken").getAsString(), body);
                }
                send(exchange, 200, "PASSED");
            } else if (method.equals("DELETE")) {
                JsonObject body = JsonParser.parseString(StandInBackend.readBody(exchange)).getAsJsonObject();
                boolean removed;
                synchronized (this) {
                    removed = tokens.remove(body.get("deviceToken").getAsString()) != null;
                }
                send(exchange, 200, removed ? "PASSED" : "FAILED");
            } else {
                send(exchange, 405, null);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, null);
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, int code, String status) throws IOException {
        if (status == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        StandInBackend.send(exchange, code, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }
}
