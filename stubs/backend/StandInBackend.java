// Stands in for the monitoring backend servers (API gateway and home-automation server), which
// can't be had here: one small in-process HTTP server on 127.0.0.1 that answers the endpoints the
// app calls from an in-memory model (BackendModel) seeded from stubs/backend/seed.json. The app
// reaches it only through its own settings: the API URL preference (LoginActivity.apiUrlPrefKey)
// set to apiUrl(), and the home-automation URL preference (haUrlPrefKey) set to haUrl().
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints (paths under /api/, as the app's Retrofit interfaces declare them). Interfaces built
 * on the app's XML Retrofit get Simple XML bodies, those built on its Gson Retrofit get JSON:
 * <ul>
 * <li>AuthApi (XML): POST login (form j_username, j_password; sets the JSESSIONID and CSRF-TOKEN
 * cookies), GET logout.</li>
 * <li>UserApi (XML): GET user/details, PUT user/updatelocale (locale: kept on the user, whose
 * details carry it from then on).</li>
 * <li>TranslationApi (XML): GET i18n/fetchtranslations/{locale}/API, GET i18n/localelist.</li>
 * <li>FieldApi (XML): GET fields/list (size, startIndex, searchText, sortProperty, sortOrder),
 * GET site/{id}/details; and the site images, GET site/{id}/image/{name}.</li>
 * <li>GeneralApi (JSON): GET GlobalProperties.json, GET geoIp/data,
 * POST registration/systemOwner/selfRegistration, POST registration/resendOwnerEmail,
 * GET registration/registrationState.json, POST registration/resendEmail.json,
 * GET users/getTnCInfo, GET users/ackTnC.</li>
 * </ul>
 * Calls for a signed-in user need the JSESSIONID cookie (else 401); their POSTs also need the
 * X-CSRF-TOKEN header that matches the CSRF-TOKEN cookie (else 403).
 */
public final class StandInBackend {

    private static final String API = "/api/";
    private static final String HA = "/ha/api/homeautomation/";

    private static StandInBackend running;

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendModel model;
    private final Path imagesDir;
    private final Gson gson = new Gson();
    private final EvChargerRoutes evCharger;
    private final ChargerSetupRoutes chargerSetup;
    private final ChartRoutes charts;
    private final HomeAutomationRoutes homeAutomation;
    private final DashboardRoutes dashboard;
    private final LayoutRoutes layoutRoutes;
    private final PushRoutes push;
    private final WidgetRoutes widgets;

    private StandInBackend(BackendModel model, Path imagesDir) throws IOException {
        this.model = model;
        this.imagesDir = imagesDir;
        this.chargerSetup = new ChargerSetupRoutes(model);
        charts = new ChartRoutes(model, imagesDir.resolveSibling("charts_seed.json"));
        this.layoutRoutes = new LayoutRoutes(model, LayoutModel.load(imagesDir.getParent().resolve("layout.json"), model));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext(API, this::handleApi);
        dashboard = new DashboardRoutes(model, imagesDir.resolveSibling("dashboard_seed.json")).smartHome(this::hasSmartHome);
        widgets = new WidgetRoutes(model, dashboard, imagesDir.resolveSibling("widgets_seed.json"));
        homeAutomation = new HomeAutomationRoutes(model, imagesDir.getParent().resolve("homeautomation.json"), dashboard);
        // the EV charger routes answer first and hand the other paths on to the smart-home routes,
        // whose device list carries the chargers' EV state
        evCharger = new EvChargerRoutes(model, imagesDir.getParent().resolve("evcharger_seed.json"), homeAutomation);
        homeAutomation.joinEvCharger(evCharger);
        server.createContext(HA, evCharger);
        push = new PushRoutes(model);
        server.createContext(HA + PushRoutes.PATH, push);
        server.start();
    }

    private boolean hasSmartHome(long siteId) {
        return homeAutomation.site(siteId) != null;
    }

    // ---- start and stop ----

    /**
     * Starts the server on a free port with the seed in stubs/backend/seed.json (or the file the
     * system property backend.seed names) and returns its API base URL, e.g.
     * "http://127.0.0.1:41234/api/". While it runs, further calls return the same URL; stop()
     * and start() again give a fresh model.
     */
    public static synchronized String start() throws IOException {
        return start(defaultSeed());
    }

    public static synchronized String start(Path seedFile) throws IOException {
        if (running == null) {
            Path images = seedFile.toAbsolutePath().getParent().resolve("images");
            running = new StandInBackend(BackendModel.load(seedFile), images);
        }
        return apiUrl();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** The API base URL the app's API URL preference takes; null while stopped. */
    public static synchronized String apiUrl() {
        return running == null ? null : running.base() + API;
    }

    /**
     * The home-automation base URL for the app's HA URL preference, so that the app never falls
     * back to a real server. The EV-charger, smart-home and push routes answer under this prefix.
     */
    public static synchronized String haUrl() {
        return running == null ? null : running.base() + HA;
    }

    /** The running server's model, for tests that look at what the app changed. */
    public static synchronized BackendModel model() {
        return running == null ? null : running.model;
    }

    /** The running server's EV-charger data (cars, accounts, schedules, sessions), for tests. */
    public static synchronized EvChargerRoutes evCharger() {
        return running == null ? null : running.evCharger;
    }

    /** The running server's chart endpoints, for tests that look at what the app saved. */
    public static synchronized ChartRoutes charts() {
        return running == null ? null : running.charts;
    }

    /** The running server's dashboard readings, for tests that set their clock. */
    public static synchronized DashboardRoutes dashboard() {
        return running == null ? null : running.dashboard;
    }

    /** The running server's layout routes (the dashboard's low-cost answer names their page). */
    public static synchronized LayoutRoutes layouts() {
        return running == null ? null : running.layoutRoutes;
    }

    /** The running server's smart-home routes, for tests that look at what the app changed. */
    public static synchronized HomeAutomationRoutes homeAutomation() {
        return running == null ? null : running.homeAutomation;
    }

    /** The running server's push-token routes, for tests that look at what the app registered. */
    public static synchronized PushRoutes push() {
        return running == null ? null : running.push;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static Path defaultSeed() throws IOException {
        String property = System.getProperty("backend.seed");
        if (property != null) {
            return Paths.get(property);
        }
        // The working directory is the project (mvn) or one of its folders.
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File seed = new File(dir, "stubs/backend/seed.json");
            if (seed.isFile()) {
                return seed.toPath();
            }
        }
        throw new IOException("stubs/backend/seed.json not found from " + System.getProperty("user.dir"));
    }

    // ---- requests ----

    /** One exchange with its parsed query, cookies and session. */
    private final class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> cookies = new HashMap<>();
        final BackendModel.Session session;
        final BackendModel.User user;

        Call(HttpExchange exchange) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath().substring(API.length());
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String header : cookieHeaders) {
                    for (String pair : header.split(";")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                        }
                    }
                }
            }
            this.session = model.session(cookies.get("JSESSIONID"));
            this.user = model.user(session);
        }

        String body() throws IOException {
            return readBody(exchange);
        }

        boolean csrfMatches() {
            List<String> tokens = exchange.getRequestHeaders().get("X-CSRF-TOKEN");
            if (tokens != null && session != null) {
                for (String token : tokens) {
                    for (String value : token.split(",")) {
                        if (value.trim().equals(session.csrfToken)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            route(new Call(exchange));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static final Pattern TRANSLATIONS = Pattern.compile("i18n/fetchtranslations/([^/]+)/API");
    private static final Pattern SITE_DETAILS = Pattern.compile("site/(\\d+)/details");
    private static final Pattern SITE_IMAGE = Pattern.compile("site/(\\d+)/image/([^/]+)");

    private void route(Call call) throws IOException {
        Matcher m;
        switch (call.path) {
            case "login":
                if (allow(call, "POST")) login(call);
                return;
            case "logout":
                if (allow(call, "GET")) logout(call);
                return;
            case "user/details":
                if (allow(call, "GET") && signedIn(call, false)) userDetails(call);
                return;
            case "user/updatelocale":
                if (allow(call, "PUT") && signedIn(call, false)) updateLocale(call);
                return;
            case "i18n/localelist":
                if (allow(call, "GET")) locales(call);
                return;
            case "fields/list":
                if (allow(call, "GET") && signedIn(call, false)) siteList(call);
                return;
            case "GlobalProperties.json":
                if (allow(call, "GET")) globalProperties(call);
                return;
            case "geoIp/data":
                if (allow(call, "GET")) country(call);
                return;
            case "registration/systemOwner/selfRegistration":
                if (allow(call, "POST")) selfRegister(call);
                return;
            case "registration/resendOwnerEmail":
                if (allow(call, "POST")) resendOwnerEmail(call);
                return;
            case "registration/registrationState.json":
                if (allow(call, "GET") && signedIn(call, true)) registrationState(call);
                return;
            case "registration/resendEmail.json":
                if (allow(call, "POST") && signedIn(call, true)) resendApprovalRequest(call);
                return;
            case "users/getTnCInfo":
                if (allow(call, "GET") && signedIn(call, true)) termsInfo(call);
                return;
            case "users/ackTnC":
                if (allow(call, "GET") && signedIn(call, true)) acceptTerms(call);
                return;
            default:
        }
        if ((m = TRANSLATIONS.matcher(call.path)).matches()) {
            if (allow(call, "GET")) translations(call, decode(m.group(1)));
        } else if ((m = SITE_DETAILS.matcher(call.path)).matches()) {
            if (allow(call, "GET") && signedIn(call, false)) siteDetails(call, Long.parseLong(m.group(1)));
        } else if ((m = SITE_IMAGE.matcher(call.path)).matches()) {
            if (allow(call, "GET") && signedIn(call, false)) siteImage(call, Long.parseLong(m.group(1)), decode(m.group(2)));
        } else if (ChargerSetupRoutes.handles(call.path)) {
            if (signedIn(call, true)) chargerSetup.route(call.exchange, call.method, call.path, call.query, call.user);
        } else if (DashboardRoutes.serves(call.path)) {
            if (allow(call, "GET") && signedIn(call, DashboardRoutes.isJson(call.path))) dashboard.answer(call.exchange, call.path, call.query, call.user);
        } else if (WidgetRoutes.serves(call.path)) {
            if (allow(call, "GET") && signedIn(call, false)) widgets.answer(call.exchange, call.path, call.user);
        } else if (ChartRoutes.serves(call.path)) {
            if (signedIn(call, ChartRoutes.isJson(call.path))) charts.answer(call.exchange, call.method, call.path, call.query, call.user, call.body());
        } else if (layoutRoutes.handle(call.exchange, call.path, call.user, "GET".equals(call.method) || call.csrfMatches())) {
            return;
        } else {
            send(call.exchange, 404, "text/plain", "no such endpoint: " + call.path);
        }
    }

    private boolean allow(Call call, String method) throws IOException {
        if (method.equals(call.method)) {
            return true;
        }
        call.exchange.getResponseHeaders().add("Allow", method);
        send(call.exchange, 405, "text/plain", call.method + " not allowed");
        return false;
    }

    /** 401 without a session; 403 for a POST without the session's CSRF token. */
    private boolean signedIn(Call call, boolean json) throws IOException {
        if (call.user == null) {
            error(call, json, 401, "not signed in");
            return false;
        }
        if (!"GET".equals(call.method) && !call.csrfMatches()) {
            error(call, json, 403, "CSRF token missing or wrong");
            return false;
        }
        return true;
    }

    // ---- AuthApi, UserApi ----

    private void login(Call call) throws IOException {
        Map<String, String> form = parseForm(call.body());
        BackendModel.Session session = model.login(form.get("j_username"), form.get("j_password"));
        if (session == null) {
            send(call.exchange, 401, "text/plain", "wrong user name or password");
            return;
        }
        call.exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session.id + "; Path=/; HttpOnly");
        call.exchange.getResponseHeaders().add("Set-Cookie", "CSRF-TOKEN=" + session.csrfToken + "; Path=/");
        call.exchange.getResponseHeaders().add("Set-Cookie", "EvneLio_SSO_SESSION=" + session.id + "; Path=/; HttpOnly");
        sendXml(call, userXml(model.user(session)));
    }

    private void logout(Call call) throws IOException {
        if (call.session != null) {
            model.logout(call.session.id);
        }
        call.exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=; Max-Age=0; Path=/; HttpOnly");
        call.exchange.getResponseHeaders().add("Set-Cookie", "CSRF-TOKEN=; Max-Age=0; Path=/");
        call.exchange.getResponseHeaders().add("Set-Cookie", "EvneLio_SSO_SESSION=; Max-Age=0; Path=/; HttpOnly");
        send(call.exchange, 200, "text/plain", "");
    }

    private void userDetails(Call call) throws IOException {
        sendXml(call, userXml(call.user));
    }

    private void updateLocale(Call call) throws IOException {
        model.updateLocale(call.user, call.query.get("locale"));
        send(call.exchange, 200, "text/plain", "");
    }

    private Xml userXml(BackendModel.User user) {
        Xml xml = new Xml().open("user")
                .element("firstName", user.firstName)
                .element("lastName", user.lastName)
                .element("email", user.email)
                .element("locale", user.locale)
                .element("metrics", user.metrics)
                .element("accountRole", model.accountRole(user))
                .element("trustedInstaller", user.trustedInstaller);
        BackendModel.Account account = model.account(user.accountId);
        if (account != null) {
            accountXml(xml, account);
        }
        xml.open("services");
        for (String service : user.services) {
            xml.element("service", service);
        }
        return xml.close("services").close("user");
    }

    private static void accountXml(Xml xml, BackendModel.Account account) {
        xml.open("account").element("id", account.id).element("name", account.name).close("account");
    }

    // ---- TranslationApi ----

    private void translations(Call call, String localeCode) throws IOException {
        Xml xml = new Xml().open("translations");
        for (Map.Entry<String, String> entry : model.translations(localeCode).entrySet()) {
            xml.open("translation").element("key", entry.getKey()).element("value", entry.getValue()).close("translation");
        }
        sendXml(call, xml.close("translations"));
    }

    private void locales(Call call) throws IOException {
        Xml xml = new Xml().open("locales");
        for (BackendModel.LocaleInfo locale : model.locales()) {
            xml.open("locale").element("code", locale.code).element("name", locale.name).close("locale");
        }
        sendXml(call, xml.close("locales"));
    }

    // ---- FieldApi ----

    private void siteList(Call call) throws IOException {
        int size;
        int startIndex;
        try {
            size = Integer.parseInt(call.query.get("size"));
            startIndex = Integer.parseInt(call.query.getOrDefault("startIndex", "0"));
        } catch (NumberFormatException e) {
            send(call.exchange, 400, "text/plain", "size and startIndex must be numbers");
            return;
        }
        String sortProperty = call.query.get("sortProperty");
        String sortOrder = call.query.get("sortOrder");
        if (size < 1 || startIndex < 0 || !BackendModel.isSortProperty(sortProperty)
                || (sortOrder != null && !sortOrder.equalsIgnoreCase("ASC") && !sortOrder.equalsIgnoreCase("DESC"))) {
            send(call.exchange, 400, "text/plain", "bad paging or sort parameters");
            return;
        }
        BackendModel.SitePage page = model.searchSites(call.user, call.query.get("searchText"), sortProperty, sortOrder, startIndex, size);
        Xml xml = new Xml().open("sites").element("total", page.total);
        for (BackendModel.Site site : page.sites) {
            xml.open("site")
                    .element("id", site.id)
                    .element("name", site.name)
                    .element("type", site.type)
                    .element("peakPower", site.peakPower)
                    .element("imageName", emptyToNull(site.imageName));
            locationXml(xml, site);
            widgets.siteFlags(xml, site);
            xml.close("site");
        }
        sendXml(call, xml.close("sites"));
    }

    private void siteDetails(Call call, long siteId) throws IOException {
        BackendModel.Site site = model.site(siteId);
        if (site == null || !model.canSee(call.user, site)) {
            send(call.exchange, site == null ? 404 : 403, "text/plain", "no site " + siteId + " for this user");
            return;
        }
        Xml xml = new Xml().open("siteDetails")
                .element("id", site.id)
                .element("name", site.name)
                .element("type", site.type)
                .element("peakPower", site.peakPower)
                .element("imageName", emptyToNull(site.imageName))
                .element("currency", site.currency);
        locationXml(xml, site);
        BackendModel.Account account = model.account(site.accountId);
        if (account != null) {
            accountXml(xml, account);
        }
        sendXml(call, xml.close("siteDetails"));
    }

    private static void locationXml(Xml xml, BackendModel.Site site) {
        xml.open("location")
                .element("country", site.country)
                .element("state", emptyToNull(site.state))
                .element("city", site.city)
                .element("zip", site.zip)
                .element("address", site.address)
                .element("timeZone", site.timeZone)
                .element("latitude", site.latitude)
                .close("location");
    }

    private void siteImage(Call call, long siteId, String imageName) throws IOException {
        BackendModel.Site site = model.site(siteId);
        Path file = imagesDir.resolve(imageName).normalize();
        if (site == null || !model.canSee(call.user, site) || !imageName.equals(site.imageName)
                || !file.startsWith(imagesDir) || !Files.isRegularFile(file)) {
            send(call.exchange, 404, "text/plain", "no image " + imageName + " for site " + siteId);
            return;
        }
        send(call.exchange, 200, "image/png", Files.readAllBytes(file));
    }

    // ---- GeneralApi ----

    private void globalProperties(Call call) throws IOException {
        JsonObject app = new JsonObject();
        BackendModel.GlobalProperties properties = model.globalProperties();
        app.addProperty("disableInAppReview", properties != null && properties.disableInAppReview);
        JsonObject apps = new JsonObject();
        apps.add("myEvneLio", app);
        JsonObject body = new JsonObject();
        body.add("apps", apps);
        sendJson(call, 200, body);
    }

    private void country(Call call) throws IOException {
        BackendModel.Country country = model.country();
        if (country == null) {
            error(call, true, 404, "country unknown");
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("countryName", country.countryName);
        body.addProperty("countryCode", country.countryCode);
        sendJson(call, 200, body);
    }

    /** The JSON body of the self-registration call. */
    private static final class SignUp {
        String firstName;
        String lastName;
        String email;
        String password;
        String serialNumber;
        String locale;
    }

    private void selfRegister(Call call) throws IOException {
        SignUp signUp;
        try {
            signUp = gson.fromJson(call.body(), SignUp.class);
        } catch (JsonParseException e) {
            signUp = null;
        }
        if (signUp == null) {
            error(call, true, 400, "body must be a JSON sign-up");
            return;
        }
        BackendModel.Registration registration = model.selfRegister(signUp.firstName, signUp.lastName, signUp.email,
                signUp.password, signUp.serialNumber, signUp.locale);
        JsonObject body = status(registration.passed);
        if (registration.reason != null) {
            body.addProperty("reason", registration.reason);
        }
        sendJson(call, 200, body);
    }

    private void resendOwnerEmail(Call call) throws IOException {
        String email;
        try {
            email = new String(Base64.getMimeDecoder().decode(call.query.getOrDefault("encodedEmail", "")), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            error(call, true, 400, "encodedEmail must be Base64");
            return;
        }
        sendJson(call, 200, status(model.resendActivationMail(email)));
    }

    private void registrationState(Call call) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("shouldDisplayLimitedAccountMessage", call.user.limited);
        body.addProperty("shouldDisplayPendingApprovalAccountMessage", call.user.pendingSiteId != null);
        sendJson(call, 200, body);
    }

    private void resendApprovalRequest(Call call) throws IOException {
        if (!model.resendApprovalRequest(call.user)) {
            error(call, true, 409, "no pending registration request");
            return;
        }
        sendJson(call, 200, status(true));
    }

    private void termsInfo(Call call) throws IOException {
        BackendModel.Terms terms = model.terms();
        JsonObject body = new JsonObject();
        if (terms != null) {
            boolean accepted = model.hasAcceptedTerms(call.user);
            body.addProperty("version", terms.version);
            body.addProperty("versionTS", terms.versionTS);
            body.addProperty("showBar", !accepted);
            body.addProperty("showDialog", !accepted);
        }
        sendJson(call, 200, body);
    }

    private void acceptTerms(Call call) throws IOException {
        Long versionTS;
        try {
            versionTS = call.query.containsKey("tcVersionTS") ? Long.valueOf(call.query.get("tcVersionTS")) : null;
        } catch (NumberFormatException e) {
            versionTS = null;
        }
        if (!model.acceptTerms(call.user, call.query.get("tcVersion"), versionTS)) {
            error(call, true, 400, "not the current terms version");
            return;
        }
        send(call.exchange, 200, "text/plain", "");
    }

    private static JsonObject status(boolean passed) {
        JsonObject body = new JsonObject();
        body.addProperty("status", passed ? "PASSED" : "FAILED");
        return body;
    }

    // ---- responses ----

    private void error(Call call, boolean json, int code, String message) throws IOException {
        if (json) {
            JsonObject body = new JsonObject();
            body.addProperty("error", message);
            sendJson(call, code, body);
        } else {
            send(call.exchange, code, "text/plain", message);
        }
    }

    private void sendXml(Call call, Xml xml) throws IOException {
        send(call.exchange, 200, "application/xml", xml.toString());
    }

    private void sendJson(Call call, int code, JsonObject body) throws IOException {
        send(call.exchange, code, "application/json", gson.toJson(body));
    }

    static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        send(exchange, code, contentType + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- parsing ----

    /** The matcher of the first of the patterns the whole path matches, or null. */
    static Matcher firstMatch(Pattern[] patterns, String path) {
        for (Pattern p : patterns) {
            Matcher m = p.matcher(path);
            if (m.matches()) {
                return m;
            }
        }
        return null;
    }

    static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** The value of the request's first cookie of that name, or null. */
    static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                        return pair.substring(eq + 1).trim();
                    }
                }
            }
        }
        return null;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                values.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }
}
