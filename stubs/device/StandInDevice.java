// Stands in for a commissioning device (the EV charger, or an inverter) that the app reaches over
// the device's own Wi-Fi, which can't be had here: one small in-process HTTP server on 127.0.0.1
// that answers the commissioning endpoints with Wire-encoded messages built from its state, and,
// since no JavaScript runs here, a stand-in for its web page that calls the app's JavaScript bridge
// as the page's script would. The app reaches it only through its own setting: the ACTIVATOR_SHARED
// preferences SIMULATION_SERVER (true) and SIMULATION_SERVER_URL (address()), which setapp_lib's
// AppSettings reads.
package device;

import app.device.Controller;
import app.device.DeviceType;
import app.device.ProductFamily;
import app.device.ProductType;
import app.device.Version;
import app.model2.StringValue;
import com.evnelio.setapp_lib.WebViewManager;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import device.connection.Communication;
import device.connection.DeviceIdentity;
import device.connection.DeviceIdentityStatus;
import device.connection.KeepAlive;
import device.connection.Status2;
import errorcodes.BadRequestErrorCode;
import errorcodes.UnauthorizedErrorCode;
import errors.BadRequest;
import errors.Unauthorized;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import okio.ByteString;
import protocol.TokenRequest;

/**
 * Endpoints (CommissioningApi):
 * <ul>
 * <li>GET /mobile/commissioning/v1/identity, /status, /communication, /device_identity_status
 * (404 while identityStatusSupported is false), /keep_alive (404 while keepAliveSupported is
 * false): the DeviceIdentity, Status2, Communication, DeviceIdentityStatus and KeepAlive messages
 * of the state.</li>
 * <li>POST /mobile/commissioning/v1/cert: a TokenRequest whose public key the device then trusts.</li>
 * <li>POST /web/v1/communication/wifi/ap_off: turns the access point off.</li>
 * </ul>
 * Every request needs the access_token header (else 401 Unauthorized): a JWT signed (RS256) by the
 * key the device trusts and not expired (else 400 BadRequest, upon which the app uploads its key).
 * Requests while the access point is off get no answer (the connection is closed).
 */
public final class StandInDevice {

    /** What the device is and reports; tests and presets change it, every answer is built from it. */
    public static final class State {
        public String serialNumber;
        public String partNumber;
        public ProductFamily productFamily = ProductFamily.PRODUCT_FAMILY_NONE;
        public ProductType productType = ProductType.PRODUCT_TYPE_NONE;
        public boolean activated = true;
        public boolean ready = true;
        /** Controllers: type, version "major.minor.build", serial (reported in the url field). */
        public final List<Board> boards = new ArrayList<>();
        public String homeUrl;
        public String statusUrl;
        public String viewOnlyUrl;
        public String myseBaseUrl;
        public String myseStatusSubUrl;
        public String myseCommunicationSubUrl;
        public String myseEvsaSetupSubUrl;
        public Status2.UpgradeStatus upgradeStatus = Status2.UpgradeStatus.idle;
        public Status2.DeviceMode deviceMode = Status2.DeviceMode.COMMISSIONING;
        public final Map<String, Status2.FileState> fileStates = new LinkedHashMap<>();
        /** Network the device itself uses: null until one is configured (then WIFI, LAN or CELLULAR). */
        public Communication.ConnectionType connectionType;
        public String wifiSsid;
        public Communication.Wifi.WifiSignalLevel wifiSignal = Communication.Wifi.WifiSignalLevel.HIGH;
        /** On LAN: its address by DHCP, else a static IP. */
        public boolean lanDhcp = true;
        public String cellularOperator;
        public Communication.Cellular.SignalStrength cellularSignal = Communication.Cellular.SignalStrength.HIGH;
        public boolean internet;
        public boolean identityStatusSupported = true;
        public boolean keepAliveSupported = true;
        public boolean accessPointOn = true;
        /** The public key (Base64 X.509) that JWTs must be signed with; null trusts none. */
        public String trustedKey;
    }

    public static final class Board {
        public final DeviceType type;
        public final String version;
        public final String serial;
        public boolean enabled = true;
        public boolean connected = true;

        public Board(DeviceType type, String version, String serial) {
            this.type = type;
            this.version = version;
            this.serial = serial;
        }
    }

    /** An EV charger: its PORTIA board and EVSE, the EV setup page, no network configured yet. */
    public static State evCharger(String serialNumber, String partNumber) {
        State s = new State();
        s.serialNumber = serialNumber;
        s.partNumber = partNumber;
        s.productFamily = ProductFamily.ACCESSORIES;
        s.productType = ProductType.EVSE_SA;
        s.boards.add(new Board(DeviceType.PORTIA, "4.12.31", serialNumber));
        s.boards.add(new Board(DeviceType.EVSE, "1.4.7", "EV" + serialNumber));
        s.homeUrl = "/web/v1/";
        s.statusUrl = "status";
        s.viewOnlyUrl = "/web/v1/view";
        s.myseBaseUrl = "/web/v1/myse/";
        s.myseEvsaSetupSubUrl = "evsa-setup";
        return s;
    }

    /**
     * An inverter: its PORTIA board, the owner's status and communication pages, and the link it
     * reaches the monitoring server over (LAN until changed).
     */
    public static State inverter(String serialNumber, String partNumber) {
        State s = new State();
        s.serialNumber = serialNumber;
        s.partNumber = partNumber;
        s.productFamily = ProductFamily.SINGLE_PHASE_INVERTER;
        s.productType = ProductType.VENUS3;
        s.boards.add(new Board(DeviceType.PORTIA, "4.14.2", serialNumber));
        s.homeUrl = "/web/v1/";
        s.statusUrl = "status";
        s.viewOnlyUrl = "/web/v1/view";
        s.myseBaseUrl = "/web/v1/myse/";
        s.myseStatusSubUrl = "status";
        s.myseCommunicationSubUrl = "communication";
        s.connectionType = Communication.ConnectionType.LAN;
        s.internet = true;
        return s;
    }

    private static StandInDevice running;

    private final HttpServer server;
    private final ExecutorService executor;
    private final State state;

    private StandInDevice(State state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the device with the given state on a free port (or, while it runs, gives it the new
     * state) and returns its address for the SIMULATION_SERVER_URL setting, e.g. "127.0.0.1:41234".
     */
    public static synchronized String start(State state) throws IOException {
        if (running == null) {
            running = new StandInDevice(state);
        } else {
            running.replace(state);
        }
        return address();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** "127.0.0.1:port" of the running device; null while stopped. */
    public static synchronized String address() {
        return running == null ? null : "127.0.0.1:" + running.server.getAddress().getPort();
    }

    /** The running device's state (read and change it while holding its lock). */
    public static synchronized State state() {
        return running == null ? null : running.state;
    }

    private void replace(State s) {
        synchronized (state) {
            for (java.lang.reflect.Field f : State.class.getFields()) {
                try {
                    if (java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                        Object mine = f.get(state);
                        if (mine instanceof List) {
                            ((List<Object>) mine).clear();
                            ((List<Object>) mine).addAll((List<?>) f.get(s));
                        } else {
                            ((Map<Object, Object>) mine).clear();
                            ((Map<Object, Object>) mine).putAll((Map<?, ?>) f.get(s));
                        }
                    } else {
                        f.set(state, f.get(s));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    // ---- requests ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (state) {
                if (!state.accessPointOn) {
                    return; // nobody on the air: the connection just closes
                }
                route(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String token = exchange.getRequestHeaders().getFirst("access_token");
        if (token == null || token.isEmpty()) {
            Unauthorized body = new Unauthorized(new StringValue("access_token missing", null, ByteString.EMPTY),
                    UnauthorizedErrorCode.ERROR_UNAUTHORIZED_UNKNOWN, ByteString.EMPTY);
            sendWire(exchange, 401, Unauthorized.ADAPTER.encode(body));
            return;
        }
        if ("POST".equals(method) && "/mobile/commissioning/v1/cert".equals(path)) {
            TokenRequest request = TokenRequest.ADAPTER.decode(readBody(exchange));
            if (request.publicKey == null || parseKey(request.publicKey) == null) {
                badRequest(exchange, "not a public key");
                return;
            }
            state.trustedKey = request.publicKey;
            sendWire(exchange, 200, TokenRequest.ADAPTER.encode(request));
            return;
        }
        String problem = checkJwt(token);
        if (problem != null) {
            badRequest(exchange, problem);
            return;
        }
        if ("POST".equals(method) && "/web/v1/communication/wifi/ap_off".equals(path)) {
            state.accessPointOn = false;
            send(exchange, 200, "text/plain", new byte[0]);
            return;
        }
        if (!"GET".equals(method)) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        switch (path) {
            case "/mobile/commissioning/v1/identity":
                sendWire(exchange, 200, DeviceIdentity.ADAPTER.encode(identity()));
                return;
            case "/mobile/commissioning/v1/status":
                sendWire(exchange, 200, Status2.ADAPTER.encode(status()));
                return;
            case "/mobile/commissioning/v1/communication":
                sendWire(exchange, 200, Communication.ADAPTER.encode(communication()));
                return;
            case "/mobile/commissioning/v1/device_identity_status":
                if (state.identityStatusSupported) {
                    sendWire(exchange, 200, DeviceIdentityStatus.ADAPTER.encode(
                            new DeviceIdentityStatus(identity(), status(), ByteString.EMPTY)));
                    return;
                }
                break;
            case "/mobile/commissioning/v1/keep_alive":
                if (state.keepAliveSupported) {
                    sendWire(exchange, 200, KeepAlive.ADAPTER.encode(new KeepAlive(state.serialNumber, ByteString.EMPTY)));
                    return;
                }
                break;
            default:
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    private DeviceIdentity identity() {
        List<Controller> controllers = new ArrayList<>();
        for (Board b : state.boards) {
            controllers.add(new Controller(b.type, version(b.version), b.enabled, b.connected, b.serial, ByteString.EMPTY));
        }
        return new DeviceIdentity(state.activated, state.productFamily, state.productType, controllers,
                new ArrayList<>(), state.serialNumber, state.homeUrl, state.statusUrl, state.viewOnlyUrl,
                state.myseBaseUrl, state.myseStatusSubUrl, state.myseCommunicationSubUrl, state.myseEvsaSetupSubUrl,
                null, state.ready, null, null, state.partNumber, null, ByteString.EMPTY);
    }

    private static Version version(String dotted) {
        String[] p = dotted.split("\\.");
        return new Version(Integer.valueOf(p[0]), Integer.valueOf(p[1]), Integer.valueOf(p[2]), null, ByteString.EMPTY);
    }

    private Status2 status() {
        int progress = 0;
        for (Status2.FileState f : state.fileStates.values()) {
            progress += f.executionProgress == null ? 0 : f.executionProgress;
        }
        int total = state.fileStates.isEmpty() ? 100 : progress / state.fileStates.size();
        return new Status2(state.fileStates, state.serialNumber, state.upgradeStatus, 0, total,
                state.deviceMode, null, ByteString.EMPTY);
    }

    private Communication communication() {
        Communication.Wifi wifi = state.connectionType == Communication.ConnectionType.WIFI
                ? new Communication.Wifi(state.wifiSsid, state.wifiSignal, ByteString.EMPTY) : null;
        Communication.Lan lan = state.connectionType == Communication.ConnectionType.LAN
                ? new Communication.Lan(state.lanDhcp, ByteString.EMPTY) : null;
        Communication.Cellular cellular = state.connectionType == Communication.ConnectionType.CELLULAR
                ? new Communication.Cellular(state.cellularOperator, state.cellularSignal, ByteString.EMPTY) : null;
        boolean online = state.connectionType != null && state.internet;
        return new Communication(online, online, null, 30, state.connectionType, lan, wifi, cellular, ByteString.EMPTY);
    }

    /** Null when the JWT is signed by the trusted key and not expired, else what is wrong. */
    private String checkJwt(String jwt) {
        PublicKey key = state.trustedKey == null ? null : parseKey(state.trustedKey);
        if (key == null) {
            return "no trusted key";
        }
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            return "not a JWT";
        }
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initVerify(key);
            rsa.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!rsa.verify(Base64.getUrlDecoder().decode(parts[2]))) {
                return "signature does not match the trusted key";
            }
            JsonObject payload = new com.google.gson.JsonParser().parse(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!payload.has("exp") || payload.get("exp").getAsLong() <= System.currentTimeMillis() / 1000) {
                return "token expired";
            }
            return null;
        } catch (Exception e) {
            return "unreadable token: " + e;
        }
    }

    private static PublicKey parseKey(String base64) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
    }

    private static void badRequest(HttpExchange exchange, String why) throws IOException {
        BadRequest body = new BadRequest(new StringValue(why, null, ByteString.EMPTY),
                BadRequestErrorCode.ERROR_BAD_REQUEST_UNKNOWN, ByteString.EMPTY);
        sendWire(exchange, 400, BadRequest.ADAPTER.encode(body));
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    private static void sendWire(HttpExchange exchange, int code, byte[] body) throws IOException {
        send(exchange, code, "application/x-protobuf", body);
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- the device's web page ----

    /**
     * The device's web page: the app loads it in its WebView and no JavaScript runs here, so this
     * does what the page's script does, through the app's bridge (WebViewManager's "Android"
     * interface).
     */
    public static final class Page {
        private final WebViewManager.WebAppInterface bridge;

        /**
         * The page at url, loaded with the given headers, starts: it needs a device page and a
         * token the device accepts (else it stays blank and tells the app nothing), then reports
         * ready and asks to be shown. Returns null when it stays blank.
         */
        public static Page load(String url, Map<String, String> headers, Object bridge) {
            StandInDevice device = running;
            if (device == null || url == null || headers == null) {
                return null;
            }
            synchronized (device.state) {
                String path = URI.create(url).getPath();
                if (!device.state.accessPointOn || !device.pages().contains(path)
                        || device.checkJwt(headers.get("access_token")) != null) {
                    return null;
                }
            }
            Page page = new Page((WebViewManager.WebAppInterface) bridge);
            page.bridge.SETAPP_webIsReady();
            page.bridge.SETAPP_showWeb();
            return page;
        }

        private Page(WebViewManager.WebAppInterface bridge) {
            this.bridge = bridge;
        }

        /** The user joins the device to a Wi-Fi network on the page; the page then ends its wizard. */
        public void joinWifi(String ssid, boolean internet) {
            StandInDevice device = running;
            synchronized (device.state) {
                device.state.connectionType = Communication.ConnectionType.WIFI;
                device.state.wifiSsid = ssid;
                device.state.internet = internet;
            }
            bridge.SETAPP_finishedCommWizard();
        }

        /**
         * The user starts adding a home gateway on the page: the app scans it and hands back the
         * address to continue at, connectUrl after the device's base.
         */
        public void scanHomeGateway(String connectUrl) {
            JsonObject input = new JsonObject();
            input.addProperty("connectUrl", connectUrl);
            bridge.SETAPP_scanHg(input.toString());
        }

        /** The page opened at the address the app handed back asks for the scanned gateway. */
        public void gatewayPageReady() {
            bridge.SETAPP_webHgIsReady();
        }

        /** The page's own button back to the app's dashboard. */
        public void backToDashboard() {
            bridge.SETAPP_backToDashboard();
        }
    }

    /** The paths the device serves pages on, from its URLs. */
    private List<String> pages() {
        List<String> out = new ArrayList<>();
        out.add(state.homeUrl);
        out.add(state.viewOnlyUrl);
        if (state.homeUrl != null && state.statusUrl != null) out.add(state.homeUrl + state.statusUrl);
        if (state.myseBaseUrl != null) {
            if (state.myseStatusSubUrl != null) out.add(state.myseBaseUrl + state.myseStatusSubUrl);
            if (state.myseCommunicationSubUrl != null) out.add(state.myseBaseUrl + state.myseCommunicationSubUrl);
            if (state.myseEvsaSetupSubUrl != null) out.add(state.myseBaseUrl + state.myseEvsaSetupSubUrl);
        }
        return out;
    }
}
