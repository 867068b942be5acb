// Part of the stand-in backend (see StandInBackend): the endpoints of the EV charger setup, in
// JSON for the app's Gson Retrofit. The device token: the backend signs JWTs (RS256) with its own
// key pair and hands out the public key that devices check them with (stubs/device/StandInDevice).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints under /api/ (all for a signed-in user):
 * <ul>
 * <li>TokenApi: GET portia/token?appId, GET portia/token/public?appId: {"jwt", "public_signature"},
 * a JWT for the user (or a view-only one) valid for an hour, and the key it is signed with.</li>
 * <li>SiteApi: POST sites/createHomeOwnerSite {name, location{country, state, city, zip, address}}:
 * a new site that the user owns, as SolarSite2 JSON; POST sites/{siteId}/selreRo {serialNumber,
 * portiaSerialNumber, portiaVersion}: adds the charger to a site the user sees, {"status":
 * "PASSED"}, or "FAILED" when the charger is on another site already (404 for no such site).</li>
 * </ul>
 */
public final class ChargerSetupRoutes {

    private static KeyPair signingKeys;

    private final BackendModel model;
    private final Gson gson = new Gson();

    ChargerSetupRoutes(BackendModel model) {
        this.model = model;
    }

    private static final Pattern SELRERO = Pattern.compile("sites/(\\d+)/selreRo");

    static boolean handles(String path) {
        return path.startsWith("portia/token") || path.equals("sites/createHomeOwnerSite")
                || SELRERO.matcher(path).matches();
    }

    /** The key devices check the backend's JWTs with (Base64 X.509), as public_signature gives it. */
    public static synchronized String publicKey() {
        return Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
    }

    void route(HttpExchange exchange, String method, String path, Map<String, String> query,
               BackendModel.User user) throws IOException {
        switch (path) {
            case "portia/token":
            case "portia/token/public":
                if (!"GET".equals(method)) {
                    send(exchange, 405, null);
                    return;
                }
                int appId;
                try {
                    appId = Integer.parseInt(query.get("appId"));
                } catch (NumberFormatException e) {
                    send(exchange, 400, error("appId missing"));
                    return;
                }
                boolean viewOnly = path.endsWith("/public");
                JsonObject body = new JsonObject();
                body.addProperty("jwt", jwt(viewOnly ? "public" : user.email, appId, viewOnly));
                body.addProperty("public_signature", publicKey());
                send(exchange, 200, body);
                return;
            case "sites/createHomeOwnerSite":
                if (!"POST".equals(method)) {
                    send(exchange, 405, null);
                    return;
                }
                createSite(exchange, user);
                return;
            default:
        }
        Matcher m = SELRERO.matcher(path);
        if (m.matches() && "POST".equals(method)) {
            addCharger(exchange, user, Long.parseLong(m.group(1)));
        } else {
            send(exchange, m.matches() ? 405 : 404, error("no such endpoint: " + path));
        }
    }

    private void createSite(HttpExchange exchange, BackendModel.User user) throws IOException {
        JsonObject body = body(exchange);
        String name = string(body, "name");
        JsonObject location = body != null && body.has("location") && body.get("location").isJsonObject()
                ? body.getAsJsonObject("location") : new JsonObject();
        if (name == null || name.trim().isEmpty()) {
            send(exchange, 400, error("name missing"));
            return;
        }
        BackendModel.Site site = model.createOwnerSite(user, name.trim(), string(location, "country"),
                string(location, "state"), string(location, "city"), string(location, "zip"), string(location, "address"));
        JsonObject out = new JsonObject();
        out.addProperty("id", site.id);
        out.addProperty("name", site.name);
        out.addProperty("type", site.type);
        JsonObject loc = new JsonObject();
        loc.addProperty("country", site.country);
        loc.addProperty("state", site.state);
        loc.addProperty("city", site.city);
        loc.addProperty("zip", site.zip);
        loc.addProperty("address", site.address);
        out.add("location", loc);
        send(exchange, 200, out);
    }

    private void addCharger(HttpExchange exchange, BackendModel.User user, long siteId) throws IOException {
        BackendModel.Site site = model.site(siteId);
        if (site == null || !model.canSee(user, site)) {
            send(exchange, 404, error("no such site: " + siteId));
            return;
        }
        String serial = string(body(exchange), "serialNumber");
        if (serial == null || serial.trim().isEmpty()) {
            send(exchange, 400, error("serialNumber missing"));
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", model.addCharger(siteId, serial.trim()) ? "PASSED" : "FAILED");
        send(exchange, 200, out);
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            JsonElement e = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String string(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private static String jwt(String subject, int appId, boolean viewOnly) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "RS256");
        header.addProperty("typ", "JWT");
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", subject);
        payload.addProperty("appId", appId);
        payload.addProperty("viewOnly", viewOnly);
        payload.addProperty("exp", System.currentTimeMillis() / 1000 + 3600);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA");
            synchronized (ChargerSetupRoutes.class) {
                rsa.initSign(keys().getPrivate());
            }
            rsa.update(signed.getBytes(StandardCharsets.US_ASCII));
            return signed + "." + b64.encodeToString(rsa.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair keys() {
        if (signingKeys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                signingKeys = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return signingKeys;
    }

    private static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return body;
    }

    private void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        StandInBackend.send(exchange, code, "application/json;charset=UTF-8", bytes);
    }
}
