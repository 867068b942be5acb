// Part of the stand-in backend (see StandInBackend): the endpoints of the EV charger setup, in
// JSON for the app's Gson Retrofit. The device token: the backend signs JWTs (RS256) with its own
// key pair and hands out the public key that devices check them with (stubs/device/StandInDevice).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;

/**
 * Endpoints under /api/ (all for a signed-in user):
 * <ul>
 * <li>TokenApi: GET portia/token?appId, GET portia/token/public?appId: {"jwt", "public_signature"},
 * a JWT for the user (or a view-only one) valid for an hour, and the key it is signed with.</li>
 * </ul>
 */
public final class ChargerSetupRoutes {

    private static KeyPair signingKeys;

    private final BackendModel model;
    private final Gson gson = new Gson();

    ChargerSetupRoutes(BackendModel model) {
        this.model = model;
    }

    static boolean handles(String path) {
        return path.startsWith("portia/token");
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
            default:
                send(exchange, 404, error("no such endpoint: " + path));
        }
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
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
