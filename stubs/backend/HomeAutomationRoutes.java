// Stands in for the smart-home endpoints of the home-automation server (which can't be had here):
// the site's load devices with their state, settings, schedules and excess-solar priorities, the
// scenarios, the batteries with their backup reserve, and the user's permissions and the
// installer's access level. Seeded from stubs/backend/homeautomation.json; answers in JSON (the
// app's HomeAutomationApi is built on its Gson Retrofit).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paths under the home-automation URL (/ha/api/homeautomation/), as HomeAutomationApi declares
 * them:
 * <ul>
 * <li>GET v1.0/sites/{s}/userPermissions: the user's permissions on the site. The site's owner
 * manages everything; an installer (who sees the site through the account) gets what the access
 * level the owner set allows: NONE nothing, VIEW looking, CONTROL acting after gaining control.</li>
 * <li>GET, PUT v1.0/sites/{s}/accessLevel?userType=INSTALLER, PUT .../updateAccessLevel (owner).</li>
 * <li>GET v1.0/sites/{s}/devices: the load devices and the chargers (devicesByType.EV_CHARGER);
 * PUT v1.0/{s}/devices/{d}/activationState (mode MANUAL with level and minutes, or SCHEDULE),
 * .../settings, .../excessPVConfiguration (a battery's too), .../schedulerTriggers (the whole list,
 * "triggers").</li>
 * <li>GET v1.0/resources/icons/?path=: the device or scenario (SCENARIOS_IMAGES) icons.</li>
 * <li>GET, PUT v1.0/sites/{s}/excessPvPriorities.</li>
 * <li>GET v1.0/sites/{s}/scenarios; PUT v1.0/sites/{s}/scenario (adds, or replaces by id; at most
 * four); PUT .../scenario/{id} plays it (switches its devices); DELETE .../scenario/{id}.</li>
 * <li>GET v1.0/storage/{s}/getBatteries; PUT v1.0/storage/{s}/backupReserve; PUT
 * v1.0/storage/battery/name; GET v1.0/storage/duration/limit.</li>
 * </ul>
 * A call needs the signed-in session cookie (else 401) and a site the user sees (else 403); a
 * change needs the right to control (else 403). Paths it doesn't know go to the next handler.
 */
public final class HomeAutomationRoutes implements HttpHandler {

    private static final String PREFIX = "/api/homeautomation/";
    private static final int MAX_SCENARIOS = 4;

    private final BackendModel model;
    private final HttpHandler next;
    private final Gson gson = new Gson();
    /** By site id: devices, chargers, scenarios, storage, priorities and the installer access level. */
    private final Map<Long, JsonObject> sites = new HashMap<>();
    private final JsonObject icons;
    private final int backupReserveUpToLimit;
    private EvChargerRoutes evCharger;

    public HomeAutomationRoutes(BackendModel model, Path seedFile, HttpHandler next) throws IOException {
        this.model = model;
        this.next = next;
        JsonObject seed;
        try (Reader in = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> site : seed.getAsJsonObject("sites").entrySet()) {
            sites.put(Long.parseLong(site.getKey()), site.getValue().getAsJsonObject());
        }
        icons = seed.getAsJsonObject("icons");
        backupReserveUpToLimit = seed.get("backupReserveControlUpToLimit").getAsInt();
    }

    /** The EV charger routes that add the chargers' schedules, car and billing providers to the device list. */
    public synchronized void joinEvCharger(EvChargerRoutes evCharger) {
        this.evCharger = evCharger;
    }

    /** The site's smart-home state, for tests that look at what the app changed; null if none. */
    public synchronized JsonObject site(long siteId) {
        return sites.get(siteId);
    }

    private static final Pattern PERMISSIONS = Pattern.compile("v1\\.0/sites/(\\d+)/userPermissions");
    private static final Pattern ACCESS_LEVEL = Pattern.compile("v1\\.0/sites/(\\d+)/(accessLevel|updateAccessLevel)");
    private static final Pattern DEVICES = Pattern.compile("v1\\.0/sites/(\\d+)/devices");
    private static final Pattern DEVICE = Pattern.compile("v1\\.0/(\\d+)/devices/(\\d+)/(activationState|settings|excessPVConfiguration|schedulerTriggers)");
    private static final Pattern PRIORITIES = Pattern.compile("v1\\.0/sites/(\\d+)/excessPvPriorities");
    private static final Pattern SCENARIOS = Pattern.compile("v1\\.0/sites/(\\d+)/scenarios?(?:/([^/]+))?");
    private static final Pattern BATTERIES = Pattern.compile("v1\\.0/storage/(\\d+)/(getBatteries|backupReserve)");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        path = path.substring(path.indexOf(PREFIX) + PREFIX.length());
        String method = exchange.getRequestMethod();
        Map<String, String> query = StandInBackend.parseForm(exchange.getRequestURI().getRawQuery());
        Matcher m;
        try {
            BackendModel.User user = user(exchange);
            if ((m = PERMISSIONS.matcher(path)).matches() && method.equals("GET")) {
                if (siteAllowed(exchange, user, m.group(1), false)) {
                    JsonObject body = status(true);
                    body.add("permissions", permissions(user, Long.parseLong(m.group(1))));
                    send(exchange, 200, body);
                }
            } else if ((m = ACCESS_LEVEL.matcher(path)).matches()) {
                accessLevel(exchange, user, method, m.group(1), m.group(2), query);
            } else if ((m = DEVICES.matcher(path)).matches() && method.equals("GET")) {
                if (siteAllowed(exchange, user, m.group(1), false)) {
                    send(exchange, 200, devicesJson(Long.parseLong(m.group(1))));
                }
            } else if ((m = DEVICE.matcher(path)).matches() && method.equals("PUT")) {
                if (siteAllowed(exchange, user, m.group(1), true)) {
                    device(exchange, Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), m.group(3), StandInBackend.readBody(exchange));
                }
            } else if (path.equals("v1.0/resources/icons/") && method.equals("GET")) {
                if (signedIn(exchange, user)) {
                    iconList(exchange, query.get("path"));
                }
            } else if ((m = PRIORITIES.matcher(path)).matches()) {
                if (siteAllowed(exchange, user, m.group(1), method.equals("PUT"))) {
                    priorities(exchange, method, Long.parseLong(m.group(1)), StandInBackend.readBody(exchange));
                }
            } else if ((m = SCENARIOS.matcher(path)).matches()) {
                if (siteAllowed(exchange, user, m.group(1), !method.equals("GET"))) {
                    scenarios(exchange, method, Long.parseLong(m.group(1)), m.group(2), StandInBackend.readBody(exchange));
                }
            } else if ((m = BATTERIES.matcher(path)).matches()) {
                if (siteAllowed(exchange, user, m.group(1), method.equals("PUT"))) {
                    storage(exchange, method, Long.parseLong(m.group(1)), m.group(2), StandInBackend.readBody(exchange));
                }
            } else if (path.equals("v1.0/storage/battery/name") && method.equals("PUT")) {
                JsonObject request = parse(StandInBackend.readBody(exchange));
                if (siteAllowed(exchange, user, request.get("siteId").getAsString(), true)) {
                    renameBattery(exchange, request);
                }
            } else if (path.equals("v1.0/storage/duration/limit") && method.equals("GET")) {
                if (signedIn(exchange, user)) {
                    JsonObject body = new JsonObject();
                    body.addProperty("backupReserveControlUpToLimit", backupReserveUpToLimit);
                    send(exchange, 200, body);
                }
            } else if (next != null) {
                next.handle(exchange);
                return;
            } else {
                sendText(exchange, 404, "no such endpoint: " + path);
            }
        } catch (RuntimeException e) {
            sendText(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    // ---- users and permissions ----

    private BackendModel.User user(HttpExchange exchange) {
        String session = null;
        if (exchange.getRequestHeaders().get("Cookie") != null) {
            for (String header : exchange.getRequestHeaders().get("Cookie")) {
                for (String pair : header.split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
                        session = kv[1];
                    }
                }
            }
        }
        return model.user(model.session(session));
    }

    private boolean signedIn(HttpExchange exchange, BackendModel.User user) throws IOException {
        if (user == null) {
            sendText(exchange, 401, "not signed in");
            return false;
        }
        return true;
    }

    /** The user sees the site, and for a change may control it; else 401/403 is sent. */
    private boolean siteAllowed(HttpExchange exchange, BackendModel.User user, String siteId, boolean change) throws IOException {
        if (!signedIn(exchange, user)) {
            return false;
        }
        long id = Long.parseLong(siteId);
        synchronized (this) {
            if (!model.canSee(user, model.site(id)) || !sites.containsKey(id)) {
                sendText(exchange, 403, "no smart home on site " + siteId + " for this user");
                return false;
            }
            JsonArray permissions = permissions(user, id);
            String needed = change ? "ManageHomeAutomation" : "ViewHomeAutomation";
            if (!permissions.contains(new com.google.gson.JsonPrimitive(needed))) {
                sendText(exchange, 403, "not permitted: " + needed);
                return false;
            }
        }
        return true;
    }

    private boolean isOwner(BackendModel.User user, long siteId) {
        return user.sites.contains(siteId);
    }

    private synchronized JsonArray permissions(BackendModel.User user, long siteId) {
        JsonArray permissions = new JsonArray();
        String level = isOwner(user, siteId) ? "OWNER" : sites.get(siteId).get("installerAccessLevel").getAsString();
        switch (level) {
            case "OWNER":
                for (String p : new String[]{"ViewHomeAutomation", "ManageHomeAutomation", "UserManageHomeAutomation",
                        "AccountHomeAutomationControl", "ViewBatteryBackupReserve", "ManageBatteryBackupReserve"}) {
                    permissions.add(p);
                }
                break;
            case "CONTROL":
                for (String p : new String[]{"ViewHomeAutomation", "ManageHomeAutomation", "AccountHomeAutomationControl",
                        "ViewBatteryBackupReserve", "ManageBatteryBackupReserveUpToX"}) {
                    permissions.add(p);
                }
                break;
            case "VIEW":
                permissions.add("ViewHomeAutomation");
                permissions.add("ViewBatteryBackupReserve");
                break;
            default:
        }
        return permissions;
    }

    /** The installer access level: everyone who sees the site reads it, only the owner sets it. */
    private void accessLevel(HttpExchange exchange, BackendModel.User user, String method, String siteId, String name,
                             Map<String, String> query) throws IOException {
        if (!siteAllowed(exchange, user, siteId, !method.equals("GET"))) {
            return;
        }
        long id = Long.parseLong(siteId);
        if (name.equals("accessLevel") && method.equals("GET")) {
            JsonObject body = new JsonObject();
            synchronized (this) {
                body.add("accessLevel", sites.get(id).get("installerAccessLevel"));
            }
            send(exchange, 200, body);
        } else if (name.equals("updateAccessLevel") && method.equals("PUT")) {
            if (!isOwner(user, id)) {
                sendText(exchange, 403, "only the site owner sets the installer access level");
                return;
            }
            String level = parse(StandInBackend.readBody(exchange)).get("accessLevel").getAsString();
            if (!level.equals("NONE") && !level.equals("VIEW") && !level.equals("CONTROL")) {
                sendText(exchange, 400, "unknown access level " + level);
                return;
            }
            synchronized (this) {
                sites.get(id).addProperty("installerAccessLevel", level);
            }
            sendText(exchange, 200, "");
        } else {
            sendText(exchange, 405, method + " not allowed");
        }
    }

    // ---- devices ----

    private synchronized JsonObject devicesJson(long siteId) {
        JsonObject site = sites.get(siteId);
        long now = System.currentTimeMillis();
        JsonArray devices = site.getAsJsonArray("devices").deepCopy();
        for (JsonElement element : devices) {
            JsonObject status = element.getAsJsonObject().getAsJsonObject("status");
            // A timer that ran out leaves the device off.
            if (status != null && status.has("endTime") && status.get("endTime").getAsLong() <= now) {
                status.addProperty("level", 0);
                status.remove("endTime");
                status.remove("startTime");
            }
        }
        JsonObject byType = new JsonObject();
        byType.add("EV_CHARGER", site.getAsJsonArray("chargers").deepCopy());
        JsonObject body = new JsonObject();
        body.add("devices", devices);
        body.add("devicesByType", byType);
        body.addProperty("globalCommunicationStatus", "ACTIVE");
        body.addProperty("isUpdated", true);
        body.addProperty("fieldLastUpdateTS", now);
        body.addProperty("excessPvSupported", true);
        if (evCharger != null) {
            evCharger.addTo(siteId, body);
        }
        return body;
    }

    private JsonObject findDevice(long siteId, long deviceId) {
        for (JsonElement element : sites.get(siteId).getAsJsonArray("devices")) {
            if (element.getAsJsonObject().get("reporterId").getAsLong() == deviceId) {
                return element.getAsJsonObject();
            }
        }
        // A charger is switched the same way (the EV-charge push's Charge action).
        for (JsonElement element : sites.get(siteId).getAsJsonArray("chargers")) {
            if (element.getAsJsonObject().get("reporterId").getAsLong() == deviceId) {
                return element.getAsJsonObject();
            }
        }
        // A battery takes its excess-solar toggle (Solar priorities) the same way.
        for (JsonElement element : sites.get(siteId).getAsJsonObject("storage").getAsJsonObject("devicesByType").getAsJsonArray("batteries")) {
            if (element.getAsJsonObject().get("deviceID").getAsLong() == deviceId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private synchronized void device(HttpExchange exchange, long siteId, long deviceId, String what, String body) throws IOException {
        JsonObject device = findDevice(siteId, deviceId);
        if (device == null) {
            sendText(exchange, 404, "no device " + deviceId);
            return;
        }
        JsonObject request = parse(body);
        switch (what) {
            case "activationState":
                setActivation(device, request);
                break;
            case "settings":
                JsonObject config = device.getAsJsonObject("config");
                for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
                    config.add(entry.getKey(), entry.getValue());
                }
                if (request.has("deviceName")) {
                    device.add("name", request.get("deviceName"));
                }
                if (request.has("iconName")) {
                    device.add("iconName", request.get("iconName"));
                }
                break;
            case "excessPVConfiguration":
                device.add("excessPVConfiguration", request);
                break;
            default:
                JsonArray triggers = request.getAsJsonArray("triggers");
                if (triggers == null) {
                    triggers = new JsonArray();
                }
                long next = deviceId * 100;
                for (JsonElement trigger : triggers) {
                    if (trigger.getAsJsonObject().has("triggerId")) {
                        next = Math.max(next, trigger.getAsJsonObject().get("triggerId").getAsLong());
                    }
                }
                for (JsonElement trigger : triggers) {
                    if (!trigger.getAsJsonObject().has("triggerId")) {
                        trigger.getAsJsonObject().addProperty("triggerId", ++next);
                    }
                }
                device.add("deviceTriggers", triggers);
        }
        send(exchange, 200, status(true));
    }

    /**
     * MANUAL switches the device on (level above 0, for duration minutes if given) or off;
     * SCHEDULE hands it back to its schedules, which keep it off until one runs.
     */
    private static void setActivation(JsonObject device, JsonObject request) {
        JsonObject status = new JsonObject();
        String mode = request.has("mode") && !request.get("mode").isJsonNull() ? request.get("mode").getAsString() : "MANUAL";
        int level = request.has("level") && !request.get("level").isJsonNull() ? request.get("level").getAsInt() : 0;
        if (mode.equals("SCHEDULE")) {
            status.addProperty("activeTrigger", "SCHEDULE");
            status.addProperty("scheduleType", "SIMPLE");
            status.addProperty("level", 0);
        } else {
            status.addProperty("activeTrigger", "MANUAL");
            status.addProperty("level", level);
            if (level > 0 && request.has("duration") && !request.get("duration").isJsonNull() && request.get("duration").getAsInt() > 0) {
                long now = System.currentTimeMillis();
                status.addProperty("startTime", now);
                status.addProperty("endTime", now + request.get("duration").getAsInt() * 60_000L);
            }
        }
        device.add("status", status);
    }

    private synchronized void iconList(HttpExchange exchange, String path) throws IOException {
        JsonObject set = icons.getAsJsonObject("SCENARIOS_IMAGES".equals(path) ? "scenarios" : "devices");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> icon : set.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("iconName", icon.getKey());
            item.add("iconURL", icon.getValue());
            list.add(item);
        }
        send(exchange, 200, list);
    }

    /**
     * The excess-solar priorities: the mode and the devices in order, each enabled as its
     * excessPVConfiguration (which its toggle writes) says. A PUT gives the mode and the device ids
     * in their new order.
     */
    private synchronized void priorities(HttpExchange exchange, String method, long siteId, String body) throws IOException {
        JsonObject priorities = sites.get(siteId).getAsJsonObject("excessPvPriorities");
        if (method.equals("GET")) {
            JsonObject answer = priorities.deepCopy();
            for (JsonElement device : answer.getAsJsonArray("devices")) {
                JsonObject config = findDevice(siteId, device.getAsJsonObject().get("deviceId").getAsLong()).getAsJsonObject("excessPVConfiguration");
                device.getAsJsonObject().add("excessPVEnabled", config.get("useExcessPV"));
            }
            send(exchange, 200, answer);
            return;
        }
        JsonObject request = parse(body);
        JsonArray ordered = new JsonArray();
        JsonArray ids = request.getAsJsonArray("devicesIds");
        for (JsonElement id : ids == null ? new JsonArray() : ids) {
            for (JsonElement device : priorities.getAsJsonArray("devices")) {
                if (device.getAsJsonObject().get("deviceId").getAsString().equals(id.getAsString())) {
                    ordered.add(device);
                }
            }
        }
        if (ordered.size() != priorities.getAsJsonArray("devices").size()) {
            send(exchange, 200, status(false));
            return;
        }
        priorities.add("mode", request.get("mode"));
        priorities.add("devices", ordered);
        send(exchange, 200, status(true));
    }

    // ---- scenarios ----

    private synchronized void scenarios(HttpExchange exchange, String method, long siteId, String scenarioId, String body) throws IOException {
        JsonArray scenarios = sites.get(siteId).getAsJsonArray("scenarios");
        if (method.equals("GET") && scenarioId == null) {
            JsonObject response = status(true);
            response.add("scenarios", scenarios);
            send(exchange, 200, response);
        } else if (method.equals("PUT") && scenarioId == null) {
            JsonObject scenario = parse(body);
            JsonObject old = scenario.has("id") ? findScenario(scenarios, scenario.get("id").getAsString()) : null;
            if (old != null) {
                scenarios.remove(old);
            } else if (scenarios.size() >= MAX_SCENARIOS) {
                sendText(exchange, 400, "at most " + MAX_SCENARIOS + " scenarios");
                return;
            } else {
                scenario.addProperty("id", UUID.randomUUID().toString());
            }
            scenarios.add(scenario);
            JsonObject response = status(true);
            response.add("id", scenario.get("id"));
            send(exchange, 200, response);
        } else if (scenarioId != null && (method.equals("PUT") || method.equals("DELETE"))) {
            JsonObject scenario = findScenario(scenarios, scenarioId);
            if (scenario == null) {
                sendText(exchange, 404, "no scenario " + scenarioId);
                return;
            }
            if (method.equals("DELETE")) {
                scenarios.remove(scenario);
            } else {
                play(siteId, scenario);
            }
            send(exchange, 200, status(true));
        } else {
            sendText(exchange, 405, method + " not allowed");
        }
    }

    private static JsonObject findScenario(JsonArray scenarios, String id) {
        for (JsonElement scenario : scenarios) {
            if (scenario.getAsJsonObject().get("id").getAsString().equals(id)) {
                return scenario.getAsJsonObject();
            }
        }
        return null;
    }

    /** Switches each device the scenario names on or off, as a manual change. */
    private void play(long siteId, JsonObject scenario) {
        JsonArray operations = scenario.getAsJsonArray("operations");
        for (JsonElement element : operations == null ? new JsonArray() : operations) {
            JsonObject operation = element.getAsJsonObject();
            JsonObject device = findDevice(siteId, operation.get("deviceId").getAsLong());
            if (device != null) {
                JsonObject request = new JsonObject();
                request.addProperty("mode", "MANUAL");
                request.addProperty("level", "ON".equals(operation.get("operation").getAsString()) ? 100 : 0);
                setActivation(device, request);
            }
        }
    }

    // ---- storage ----

    private synchronized void storage(HttpExchange exchange, String method, long siteId, String what, String body) throws IOException {
        JsonObject storage = sites.get(siteId).getAsJsonObject("storage");
        if (storage == null) {
            sendText(exchange, 404, "no batteries on site " + siteId);
            return;
        }
        if (what.equals("getBatteries") && method.equals("GET")) {
            JsonObject info = storage.getAsJsonObject("storageInfo");
            // A temporary reserve that ran out goes back to the previous one.
            if (info.has("userBackupReserveCommandExpiration")
                    && info.get("userBackupReserveCommandExpiration").getAsLong() * 1000 <= System.currentTimeMillis()) {
                info.add("userBackupReserveValue", info.get("previousBackupReserve"));
                info.remove("userBackupReserveCommandExpiration");
            }
            JsonObject response = storage.deepCopy();
            response.addProperty("status", "PASSED");
            send(exchange, 200, response);
        } else if (what.equals("backupReserve") && method.equals("PUT")) {
            JsonObject request = parse(body);
            JsonObject info = storage.getAsJsonObject("storageInfo");
            float reserve = request.get("backupReserve").getAsFloat();
            if (reserve < info.get("backupMinSOE").getAsInt() || reserve > 100) {
                JsonObject response = status(false);
                send(exchange, 200, response);
                return;
            }
            int hours = request.has("duration") && !request.get("duration").isJsonNull() ? request.get("duration").getAsInt() : -1;
            if (hours > 0) {
                info.add("previousBackupReserve", info.get("userBackupReserveValue"));
                info.addProperty("userBackupReserveCommandExpiration", System.currentTimeMillis() / 1000 + hours * 3600L);
            } else {
                info.remove("userBackupReserveCommandExpiration");
                info.addProperty("previousBackupReserve", reserve);
            }
            info.addProperty("userBackupReserveValue", reserve);
            JsonObject response = storage.deepCopy();
            response.addProperty("status", "PASSED");
            send(exchange, 200, response);
        } else {
            sendText(exchange, 405, method + " not allowed");
        }
    }

    private synchronized void renameBattery(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject storage = sites.get(request.get("siteId").getAsLong()).getAsJsonObject("storage");
        String name = request.get("name").getAsString().trim();
        if (name.isEmpty()) {
            send(exchange, 200, status(false));
            return;
        }
        JsonObject byType = storage.getAsJsonObject("devicesByType");
        boolean found = false;
        for (JsonElement battery : byType.getAsJsonArray("batteries")) {
            if (battery.getAsJsonObject().get("deviceID").getAsString().equals(request.get("deviceId").getAsString())) {
                battery.getAsJsonObject().addProperty("name", name);
                found = true;
            }
        }
        for (JsonElement inverter : byType.getAsJsonArray("inverters")) {
            for (JsonElement battery : inverter.getAsJsonObject().getAsJsonArray("batteries")) {
                if (battery.getAsJsonObject().get("deviceID").getAsString().equals(request.get("deviceId").getAsString())) {
                    battery.getAsJsonObject().addProperty("name", name);
                }
            }
        }
        if (!found) {
            sendText(exchange, 404, "no battery " + request.get("deviceId"));
            return;
        }
        JsonObject response = storage.deepCopy();
        response.addProperty("status", "PASSED");
        send(exchange, 200, response);
    }

    // ---- helpers ----

    private static JsonObject status(boolean passed) {
        JsonObject body = new JsonObject();
        body.addProperty("status", passed ? "PASSED" : "FAILED");
        return body;
    }

    private static JsonObject parse(String body) {
        JsonElement element = body == null || body.isEmpty() ? null : JsonParser.parseString(body);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        StandInBackend.send(exchange, code, "application/json", gson.toJson(body));
    }

    private static void sendText(HttpExchange exchange, int code, String text) throws IOException {
        StandInBackend.send(exchange, code, "text/plain", text);
    }
}
