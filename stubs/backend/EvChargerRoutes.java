// Stands in for the EV-charger endpoints of the home-automation server (which can't be had here):
// the car catalogue, the site's cars, billing providers and accounts, the chargers' schedules and
// connected car, and the charging sessions from which the history, its statistics and the PDF
// expense report are computed. Seeded from stubs/backend/evcharger_seed.json; answers in JSON (the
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paths under the home-automation URL (/ha/api/homeautomation/), as HomeAutomationApi declares
 * them:
 * <ul>
 * <li>GET v1.0/appliances?type=VEHICLE: the catalogue, {"manufacturers": {make: {"models": {model:
 * {"yearsOfManufacture": {year: {"id", "energyDistance"}}}}}}}.</li>
 * <li>GET v1.0/sites/{s}/appliances?type=VEHICLE; POST and PUT v1.0/sites/{s}/appliance (a
 * catalogue car), DELETE v1.0/sites/{s}/appliance (body: the car); PUT
 * v1.0/sites/{s}/appliancesInventoryModel (a user-defined car), POST and DELETE
 * .../appliancesInventoryModel/{id}; POST v1.0/{s}/devices/{d}/connectAppliance.</li>
 * <li>GET, PUT v1.0/sites/{s}/billing-account; DELETE v1.0/sites/{s}/billing-account/{uuid}.</li>
 * <li>PUT v1.0/{s}/devices/{d}/schedulerTriggers of a charger (at most four).</li>
 * <li>GET v1.0/{s}/devices/{d}/applianceSessionsHistory?startTime&amp;endTime&amp;timeRange; PUT and
 * DELETE v1.0/sites/{s}/devices/{d}/billing-account/[{uuid}/]historic-session/{start}.</li>
 * <li>GET v1.0/{s}/devices/{d}/expenseReport?startTime&amp;endTime&amp;userLocale makes a PDF of the
 * billed sessions; GET v1.0/resources/downloadReport/{fileName} returns it.</li>
 * <li>GET v1.0/sites/{s}/devices: the smart-home routes answer it, and addTo adds the chargers' EV
 * state and the billing providers.</li>
 * </ul>
 * A call needs the signed-in session cookie (else 401) and a site the user sees (else 403). Paths
 * it doesn't know go to the next handler, the smart-home routes.
 */
public final class EvChargerRoutes implements HttpHandler {

    /** Sessions that started longer ago than this are closed for billing changes. */
    static final long BILLING_OPEN_MILLIS = 60L * 24 * 3600 * 1000;
    static final int MAX_SCHEDULES = 4;
    private static final String[] COLORS = {"#E53935", "#1E88E5", "#43A047", "#FB8C00", "#8E24AA"};

    // ---- model ----

    static final class CatalogueEntry {
        String make;
        String model;
        LinkedHashMap<String, CatalogueYear> years = new LinkedHashMap<>();
    }

    static final class CatalogueYear {
        String id;
        float energyDistance;
    }

    public static final class Car {
        public String siteApplianceUUID;
        public String id;
        public String origin = "GLOBAL";
        public String manufacturer;
        public String model;
        public Integer manufacturerYear;
        public String alias;
        public Float energyDistance;
        public String licensePlate;
        String catalogueId;
    }

    public static final class BillingAccount {
        public String siteBillingAccountUUID;
        public String billingAccountName;
        public String cardId;
        public String billingProviderUUID;
    }

    static final class Provider {
        String uuid;
        String name;
    }

    public static final class Trigger {
        public Long triggerId;
        public Boolean enable;
        public Integer startTime;
        public Integer endTime;
        public List<String> scheduledDays = new ArrayList<>();
        Integer maxOnDuration;
        Integer minOnDuration;
        Boolean smartSaver;
    }

    public static final class Charger {
        public long id;
        public String serialNumber;
        public String name;
        public String connectedCar;
        public List<Trigger> triggers = new ArrayList<>();
    }

    public static final class Session {
        public long charger;
        public String car;
        public long start;
        public long durationSeconds;
        public long energyWh;
        public String account;
        int daysAgo;
        String at;
        int minutes;
    }

    static final class SiteData {
        long siteId;
        List<Charger> chargers = new ArrayList<>();
        List<Car> cars = new ArrayList<>();
        List<BillingAccount> billingAccounts = new ArrayList<>();
        List<Session> sessions = new ArrayList<>();
    }

    static final class Seed {
        List<CatalogueEntry> catalogue = new ArrayList<>();
        List<Provider> billingProviders = new ArrayList<>();
        List<SiteData> sites = new ArrayList<>();
    }

    private final BackendModel model;
    private final HttpHandler next;
    private final Gson gson = new Gson();
    private final Path seedFile;
    private List<CatalogueEntry> catalogue;
    private List<Provider> providers;
    private final Map<Long, SiteData> sites = new HashMap<>();
    private final Map<String, byte[]> reports = new HashMap<>();

    public EvChargerRoutes(BackendModel model, Path seedFile, HttpHandler next) throws IOException {
        this.model = model;
        this.next = next;
        this.seedFile = seedFile;
        reset();
    }

    /** Back to the seed: the catalogue, providers and the sites' data as the seed file has them. */
    public synchronized void reset() throws IOException {
        Seed seed;
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, Seed.class);
        }
        catalogue = seed.catalogue;
        providers = seed.billingProviders;
        sites.clear();
        reports.clear();
        for (SiteData site : seed.sites) {
            String zone = zoneOf(site.siteId);
            for (Car car : site.cars) {
                if (car.catalogueId != null) {
                    applyCatalogue(car, car.catalogueId);
                } else {
                    car.id = "inv-" + car.siteApplianceUUID;
                }
            }
            for (Session session : site.sessions) {
                Calendar start = Calendar.getInstance(TimeZone.getTimeZone(zone));
                start.add(Calendar.DAY_OF_MONTH, -session.daysAgo);
                String[] hm = session.at.split(":");
                start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                start.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                session.start = start.getTimeInMillis();
                session.durationSeconds = session.minutes * 60L;
            }
            sites.put(site.siteId, site);
        }
    }

    /** The site's data (created empty for a site without any), for tests that look at changes. */
    public synchronized SiteData site(long siteId) {
        SiteData site = sites.get(siteId);
        if (site == null) {
            site = new SiteData();
            site.siteId = siteId;
            sites.put(siteId, site);
        }
        return site;
    }

    public synchronized Charger charger(long siteId, long chargerId) {
        for (Charger charger : site(siteId).chargers) {
            if (charger.id == chargerId) {
                return charger;
            }
        }
        return null;
    }

    public synchronized List<Car> cars(long siteId) {
        return new ArrayList<>(site(siteId).cars);
    }

    public synchronized List<Session> sessions(long siteId) {
        return new ArrayList<>(site(siteId).sessions);
    }

    public synchronized List<BillingAccount> billingAccounts(long siteId) {
        return new ArrayList<>(site(siteId).billingAccounts);
    }

    private String zoneOf(long siteId) {
        BackendModel.Site site = model.site(siteId);
        return site != null && site.timeZone != null ? site.timeZone : "UTC";
    }

    private boolean applyCatalogue(Car car, String catalogueId) {
        for (CatalogueEntry entry : catalogue) {
            for (Map.Entry<String, CatalogueYear> year : entry.years.entrySet()) {
                if (year.getValue().id.equals(catalogueId)) {
                    car.id = catalogueId;
                    car.catalogueId = catalogueId;
                    car.origin = "GLOBAL";
                    car.manufacturer = entry.make;
                    car.model = entry.model;
                    car.manufacturerYear = Integer.valueOf(year.getKey());
                    if (car.energyDistance == null) {
                        car.energyDistance = year.getValue().energyDistance;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    // ---- routing ----

    private static final Pattern SITE_APPLIANCES = Pattern.compile("v1\\.0/sites/(\\d+)/appliances");
    private static final Pattern SITE_APPLIANCE = Pattern.compile("v1\\.0/sites/(\\d+)/appliance");
    private static final Pattern INVENTORY = Pattern.compile("v1\\.0/sites/(\\d+)/appliancesInventoryModel(?:/([^/]+))?");
    private static final Pattern CONNECT = Pattern.compile("v1\\.0/(\\d+)/devices/(\\d+)/connectAppliance");
    private static final Pattern BILLING = Pattern.compile("v1\\.0/sites/(\\d+)/billing-account(?:/([^/]+))?");
    private static final Pattern TRIGGERS = Pattern.compile("v1\\.0/(\\d+)/devices/(\\d+)/schedulerTriggers");
    private static final Pattern HISTORY = Pattern.compile("v1\\.0/(\\d+)/devices/(\\d+)/applianceSessionsHistory");
    private static final Pattern HISTORIC_BILLING = Pattern.compile("v1\\.0/sites/(\\d+)/devices/(\\d+)/billing-account/(?:([^/]+)/)?historic-session/(\\d+)");
    private static final Pattern EXPENSE_REPORT = Pattern.compile("v1\\.0/(\\d+)/devices/(\\d+)/expenseReport");
    private static final Pattern DOWNLOAD = Pattern.compile("v1\\.0/resources/downloadReport/([^/]+)");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        path = path.substring(path.indexOf("/api/homeautomation/") + "/api/homeautomation/".length());
        String method = exchange.getRequestMethod();
        Map<String, String> query = StandInBackend.parseForm(exchange.getRequestURI().getRawQuery());
        Matcher m;
        try {
            if (path.equals("v1.0/appliances") && method.equals("GET")) {
                if (user(exchange) != null) {
                    send(exchange, 200, catalogueJson());
                }
            } else if ((m = SITE_APPLIANCES.matcher(path)).matches() && method.equals("GET")) {
                if (siteAllowed(exchange, m.group(1))) {
                    send(exchange, 200, appliancesJson(Long.parseLong(m.group(1))));
                }
            } else if ((m = SITE_APPLIANCE.matcher(path)).matches()) {
                if (siteAllowed(exchange, m.group(1))) {
                    siteAppliance(exchange, method, Long.parseLong(m.group(1)), StandInBackend.readBody(exchange));
                }
            } else if ((m = INVENTORY.matcher(path)).matches()) {
                if (siteAllowed(exchange, m.group(1))) {
                    inventoryModel(exchange, method, Long.parseLong(m.group(1)), m.group(2), StandInBackend.readBody(exchange));
                }
            } else if ((m = CONNECT.matcher(path)).matches() && method.equals("POST")) {
                if (siteAllowed(exchange, m.group(1))) {
                    connect(exchange, Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), StandInBackend.readBody(exchange));
                }
            } else if ((m = BILLING.matcher(path)).matches()) {
                if (siteAllowed(exchange, m.group(1))) {
                    billingAccount(exchange, method, Long.parseLong(m.group(1)), m.group(2), StandInBackend.readBody(exchange));
                }
            } else if ((m = TRIGGERS.matcher(path)).matches() && method.equals("PUT")
                    && charger(Long.parseLong(m.group(1)), Long.parseLong(m.group(2))) != null) {
                if (siteAllowed(exchange, m.group(1))) {
                    triggers(exchange, Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), StandInBackend.readBody(exchange));
                }
            } else if ((m = HISTORY.matcher(path)).matches() && method.equals("GET")) {
                if (siteAllowed(exchange, m.group(1))) {
                    send(exchange, 200, history(Long.parseLong(m.group(1)), Long.parseLong(m.group(2)),
                            Long.parseLong(query.get("startTime")), Long.parseLong(query.get("endTime")), query.get("timeRange")));
                }
            } else if ((m = HISTORIC_BILLING.matcher(path)).matches()) {
                if (siteAllowed(exchange, m.group(1))) {
                    historicBilling(exchange, method, Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), m.group(3),
                            Long.parseLong(m.group(4)));
                }
            } else if ((m = EXPENSE_REPORT.matcher(path)).matches() && method.equals("GET")) {
                if (siteAllowed(exchange, m.group(1))) {
                    expenseReport(exchange, Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), query);
                }
            } else if ((m = DOWNLOAD.matcher(path)).matches() && method.equals("GET")) {
                if (user(exchange) != null) {
                    download(exchange, URLDecoder.decode(m.group(1), "UTF-8"));
                }
            } else {
                next.handle(exchange);
            }
        } catch (RuntimeException e) {
            sendText(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private BackendModel.User user(HttpExchange exchange) throws IOException {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        String sessionId = null;
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
                        sessionId = kv[1];
                    }
                }
            }
        }
        BackendModel.User user = model.user(model.session(sessionId));
        if (user == null) {
            sendText(exchange, 401, "not signed in");
        }
        return user;
    }

    private boolean siteAllowed(HttpExchange exchange, String siteId) throws IOException {
        BackendModel.User user = user(exchange);
        if (user == null) {
            return false;
        }
        BackendModel.Site site = model.site(Long.parseLong(siteId));
        if (site == null || !model.canSee(user, site)) {
            sendText(exchange, 403, "site not visible");
            return false;
        }
        return true;
    }

    // ---- cars ----

    private synchronized JsonObject catalogueJson() {
        JsonObject manufacturers = new JsonObject();
        for (CatalogueEntry entry : catalogue) {
            if (!manufacturers.has(entry.make)) {
                JsonObject make = new JsonObject();
                make.add("models", new JsonObject());
                manufacturers.add(entry.make, make);
            }
            JsonObject years = new JsonObject();
            for (Map.Entry<String, CatalogueYear> year : entry.years.entrySet()) {
                JsonObject y = new JsonObject();
                y.addProperty("id", year.getValue().id);
                y.addProperty("energyDistance", year.getValue().energyDistance);
                years.add(year.getKey(), y);
            }
            JsonObject model = new JsonObject();
            model.add("yearsOfManufacture", years);
            manufacturers.getAsJsonObject(entry.make).getAsJsonObject("models").add(entry.model, model);
        }
        JsonObject body = new JsonObject();
        body.add("manufacturers", manufacturers);
        return body;
    }

    private synchronized JsonObject appliancesJson(long siteId) {
        JsonObject body = new JsonObject();
        body.add("appliances", gson.toJsonTree(site(siteId).cars));
        return body;
    }

    private Car findCar(long siteId, String siteApplianceUUID) {
        for (Car car : site(siteId).cars) {
            if (car.siteApplianceUUID.equals(siteApplianceUUID)) {
                return car;
            }
        }
        return null;
    }

    private static Float overriddenDistance(JsonObject request) {
        JsonElement details = request.get("overriddenDetailsMap");
        if (details != null && details.isJsonObject() && details.getAsJsonObject().has("distance_per_wh")
                && !details.getAsJsonObject().get("distance_per_wh").isJsonNull()) {
            return details.getAsJsonObject().get("distance_per_wh").getAsFloat();
        }
        return null;
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private synchronized void siteAppliance(HttpExchange exchange, String method, long siteId, String body) throws IOException {
        JsonObject request = JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject();
        switch (method) {
            case "POST": {
                Car car = new Car();
                car.siteApplianceUUID = "car-" + UUID.randomUUID();
                car.energyDistance = overriddenDistance(request);
                if (!applyCatalogue(car, string(request, "applianceId"))) {
                    send(exchange, 200, status(false));
                    return;
                }
                car.alias = string(request, "alias");
                car.licensePlate = string(request, "physicalId");
                site(siteId).cars.add(car);
                JsonObject result = status(true);
                result.addProperty("id", car.siteApplianceUUID);
                send(exchange, 200, result);
                return;
            }
            case "PUT": {
                Car car = findCar(siteId, string(request, "siteApplianceUUID"));
                if (car == null) {
                    send(exchange, 200, status(false));
                    return;
                }
                String catalogueId = string(request, "applianceId");
                if (catalogueId != null && !catalogueId.isEmpty() && !catalogueId.equals(car.catalogueId)) {
                    car.energyDistance = null;
                    applyCatalogue(car, catalogueId);
                }
                if (overriddenDistance(request) != null) {
                    car.energyDistance = overriddenDistance(request);
                }
                car.alias = string(request, "alias");
                car.licensePlate = string(request, "physicalId");
                send(exchange, 200, status(true));
                return;
            }
            case "DELETE": {
                Car car = findCar(siteId, string(request, "siteApplianceUUID"));
                if (car != null) {
                    removeCar(siteId, car);
                }
                send(exchange, car != null ? 200 : 404, appliancesJson(siteId));
                return;
            }
            default:
                sendText(exchange, 405, method + " not allowed");
        }
    }

    private void removeCar(long siteId, Car car) {
        site(siteId).cars.remove(car);
        for (Charger charger : site(siteId).chargers) {
            if (car.siteApplianceUUID.equals(charger.connectedCar)) {
                charger.connectedCar = null;
            }
        }
    }

    private synchronized void inventoryModel(HttpExchange exchange, String method, long siteId, String id, String body) throws IOException {
        if (id == null && method.equals("PUT") || id != null && method.equals("POST")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            Car car;
            if (id == null) {
                car = new Car();
                car.siteApplianceUUID = "car-" + UUID.randomUUID();
                car.id = "inv-" + car.siteApplianceUUID;
                car.origin = "USER_DEFINED";
                site(siteId).cars.add(car);
            } else {
                car = null;
                for (Car c : site(siteId).cars) {
                    if (id.equals(c.id) && !"GLOBAL".equals(c.origin)) {
                        car = c;
                    }
                }
                if (car == null) {
                    send(exchange, 200, status(false));
                    return;
                }
            }
            car.manufacturer = string(request, "manufacturer");
            car.model = string(request, "model");
            car.manufacturerYear = request.has("manufacturerYear") && !request.get("manufacturerYear").isJsonNull()
                    ? request.get("manufacturerYear").getAsInt() : null;
            car.alias = string(request, "alias");
            car.licensePlate = string(request, "physicalId");
            car.energyDistance = overriddenDistance(request);
            JsonObject result = status(true);
            result.addProperty("id", car.id);
            send(exchange, 200, result);
        } else if (id != null && method.equals("DELETE")) {
            Car found = null;
            for (Car c : site(siteId).cars) {
                if (id.equals(c.id) && !"GLOBAL".equals(c.origin)) {
                    found = c;
                }
            }
            if (found != null) {
                removeCar(siteId, found);
            }
            send(exchange, found != null ? 200 : 404, appliancesJson(siteId));
        } else {
            sendText(exchange, 405, method + " not allowed");
        }
    }

    private synchronized void connect(HttpExchange exchange, long siteId, long chargerId, String body) throws IOException {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        Charger charger = charger(siteId, chargerId);
        Car car = findCar(siteId, string(request, "siteApplianceUUID"));
        if (charger == null || car == null) {
            send(exchange, 404, appliancesJson(siteId));
            return;
        }
        charger.connectedCar = car.siteApplianceUUID;
        send(exchange, 200, appliancesJson(siteId));
    }

    // ---- billing accounts ----

    private synchronized void billingAccount(HttpExchange exchange, String method, long siteId, String uuid, String body) throws IOException {
        SiteData site = site(siteId);
        if (uuid == null && method.equals("GET")) {
            JsonObject result = status(true);
            result.add("billingAccounts", gson.toJsonTree(site.billingAccounts));
            send(exchange, 200, result);
        } else if (uuid == null && method.equals("PUT")) {
            BillingAccount account = gson.fromJson(body, BillingAccount.class);
            Provider provider = provider(account.billingProviderUUID);
            if (account.billingAccountName == null || account.billingAccountName.trim().isEmpty() || provider == null
                    || "xximo".equalsIgnoreCase(provider.name) && (account.cardId == null || account.cardId.length() != 8)) {
                send(exchange, 200, failed(4001));
                return;
            }
            BillingAccount existing = account.siteBillingAccountUUID == null ? null : billing(site, account.siteBillingAccountUUID);
            if (existing == null) {
                account.siteBillingAccountUUID = "acct-" + UUID.randomUUID();
                site.billingAccounts.add(account);
            } else {
                existing.billingAccountName = account.billingAccountName;
                existing.cardId = account.cardId;
                existing.billingProviderUUID = account.billingProviderUUID;
            }
            send(exchange, 200, status(true));
        } else if (uuid != null && method.equals("DELETE")) {
            BillingAccount existing = billing(site, uuid);
            if (existing == null) {
                send(exchange, 200, failed(4004));
                return;
            }
            site.billingAccounts.remove(existing);
            for (Session session : site.sessions) {
                if (uuid.equals(session.account)) {
                    session.account = null;
                }
            }
            send(exchange, 200, status(true));
        } else {
            sendText(exchange, 405, method + " not allowed");
        }
    }

    private Provider provider(String uuid) {
        for (Provider provider : providers) {
            if (provider.uuid.equals(uuid)) {
                return provider;
            }
        }
        return null;
    }

    private static BillingAccount billing(SiteData site, String uuid) {
        for (BillingAccount account : site.billingAccounts) {
            if (account.siteBillingAccountUUID.equals(uuid)) {
                return account;
            }
        }
        return null;
    }

    // ---- schedules and the chargers in the device list ----

    private synchronized void triggers(HttpExchange exchange, long siteId, long chargerId, String body) throws IOException {
        Charger charger = charger(siteId, chargerId);
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        List<Trigger> triggers = new ArrayList<>();
        if (request.has("triggers") && request.get("triggers").isJsonArray()) {
            for (JsonElement e : request.getAsJsonArray("triggers")) {
                triggers.add(gson.fromJson(e, Trigger.class));
            }
        }
        if (charger == null) {
            send(exchange, 200, failed(4004));
            return;
        }
        if (triggers.size() > MAX_SCHEDULES) {
            send(exchange, 200, failed(4002));
            return;
        }
        long nextId = 1;
        for (Trigger trigger : triggers) {
            if (trigger.scheduledDays == null || trigger.scheduledDays.isEmpty() || trigger.startTime == null || trigger.endTime == null) {
                send(exchange, 200, failed(4003));
                return;
            }
            if (trigger.triggerId != null) {
                nextId = Math.max(nextId, trigger.triggerId + 1);
            }
        }
        for (Trigger trigger : triggers) {
            if (trigger.triggerId == null) {
                trigger.triggerId = nextId++;
            }
        }
        charger.triggers = triggers;
        send(exchange, 200, status(true));
    }

    /**
     * Adds the EV state of the site's chargers (schedules and the next scheduled charge, connected
     * car, first session, billing settings and the latest session's account) to the chargers of a
     * device list (devicesByType.EV_CHARGER, matched by reporterId; a charger it lacks is added),
     * and the billing providers.
     */
    public synchronized void addTo(long siteId, JsonObject devices) {
        if (!devices.has("devicesByType")) {
            devices.add("devicesByType", new JsonObject());
        }
        JsonObject byType = devices.getAsJsonObject("devicesByType");
        if (!byType.has("EV_CHARGER")) {
            byType.add("EV_CHARGER", new JsonArray());
        }
        JsonArray listed = byType.getAsJsonArray("EV_CHARGER");
        for (Charger charger : site(siteId).chargers) {
            JsonObject c = null;
            for (JsonElement e : listed) {
                if (e.getAsJsonObject().has("reporterId") && e.getAsJsonObject().get("reporterId").getAsLong() == charger.id) {
                    c = e.getAsJsonObject();
                }
            }
            if (c == null) {
                c = new JsonObject();
                c.addProperty("reporterId", charger.id);
                c.addProperty("serialNumber", charger.serialNumber);
                c.addProperty("name", charger.name);
                c.addProperty("type", "EV_CHARGER");
                listed.add(c);
            }
            c.add("deviceTriggers", gson.toJsonTree(charger.triggers));
            for (Trigger trigger : charger.triggers) {
                if (Boolean.TRUE.equals(trigger.enable)) {
                    c.addProperty("scheduleTitle", "NEXT_SCHEDULED_CHARGE");
                }
            }
            Car car = charger.connectedCar == null ? null : findCar(siteId, charger.connectedCar);
            if (car != null) {
                c.add("applianceData", gson.toJsonTree(car));
            } else {
                c.remove("applianceData");
            }
            Long first = null;
            Session latest = null;
            for (Session session : site(siteId).sessions) {
                if (session.charger == charger.id && (first == null || session.start < first)) {
                    first = session.start;
                }
                if (session.charger == charger.id && (latest == null || session.start > latest.start)) {
                    latest = session;
                }
            }
            if (first != null) {
                c.addProperty("firstSessionStartTime", first);
            }
            // Billing is set up where the site has accounts; the account is the latest session's.
            if (!site(siteId).billingAccounts.isEmpty()) {
                c.add("billingSettings", new JsonObject());
            }
            BillingAccount account = latest == null ? null : billing(site(siteId), latest.account);
            if (account != null) {
                c.addProperty("latestSessionBillingAccount", account.siteBillingAccountUUID);
                c.addProperty("latestSessionBillingAccountName", account.billingAccountName);
            }
        }
        devices.add("billingProviders", gson.toJsonTree(providers));
    }

    // ---- charging history ----

    private synchronized JsonObject history(long siteId, long chargerId, long startTime, long endTime, String timeRange) {
        SiteData site = site(siteId);
        String zone = zoneOf(siteId);
        List<Session> inRange = new ArrayList<>();
        for (Session session : site.sessions) {
            if (session.charger == chargerId && session.start >= startTime && session.start <= endTime) {
                inRange.add(session);
            }
        }
        JsonArray sessions = new JsonArray();
        for (Session session : inRange) {
            sessions.add(sessionJson(site, session));
        }
        // buckets: a day for WEEK and MONTH, a month for YEAR, in the site's time zone
        List<Long> buckets = new ArrayList<>();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(zone));
        c.setTimeInMillis(startTime);
        int unit = "YEAR".equals(timeRange) ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
        while (c.getTimeInMillis() <= endTime) {
            buckets.add(c.getTimeInMillis());
            c.add(unit, 1);
        }
        JsonArray details = new JsonArray();
        int colour = 0;
        for (Car car : site.cars) {
            List<Session> mine = new ArrayList<>();
            for (Session session : inRange) {
                if (session.car.equals(car.siteApplianceUUID)) {
                    mine.add(session);
                }
            }
            String color = COLORS[colour++ % COLORS.length];
            if (mine.isEmpty()) {
                continue;
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("siteApplianceUUID", car.siteApplianceUUID);
            detail.addProperty("applianceId", car.id);
            detail.addProperty("name", car.alias);
            detail.addProperty("color", color);
            JsonObject statistics = new JsonObject();
            statistics.add("Energy", statistics(mine, buckets, unit, zone, null));
            statistics.add("Distance", statistics(mine, buckets, unit, zone, car));
            detail.add("statistics", statistics);
            details.add(detail);
        }
        JsonObject body = new JsonObject();
        body.add("applianceSessions", sessions);
        body.add("applianceDetails", details);
        return body;
    }

    /** Energy in Wh, or (with the car) the distance in miles that the energy gives it (miles per Wh). */
    private static float value(Session session, Car car) {
        if (car == null) {
            return session.energyWh;
        }
        return car.energyDistance == null ? 0 : session.energyWh * car.energyDistance;
    }

    private static JsonObject statistics(List<Session> sessions, List<Long> buckets, int unit, String zone, Car car) {
        float min = Float.MAX_VALUE, max = 0, total = 0;
        for (Session session : sessions) {
            float v = value(session, car);
            min = Math.min(min, v);
            max = Math.max(max, v);
            total += v;
        }
        JsonArray periodic = new JsonArray();
        for (int i = 0; i < buckets.size(); i++) {
            long from = buckets.get(i);
            long to = i + 1 < buckets.size() ? buckets.get(i + 1) : Long.MAX_VALUE;
            float sum = 0;
            for (Session session : sessions) {
                if (session.start >= from && session.start < to) {
                    sum += value(session, car);
                }
            }
            JsonObject p = new JsonObject();
            p.addProperty("startTime", from);
            p.addProperty("totalValue", sum);
            periodic.add(p);
        }
        JsonObject s = new JsonObject();
        s.addProperty("minimumValue", min);
        s.addProperty("maximumValue", max);
        s.addProperty("averageValue", total / sessions.size());
        s.addProperty("totalValue", total);
        s.add("appliancePeriodicStatistics", periodic);
        return s;
    }

    private JsonObject sessionJson(SiteData site, Session session) {
        Car car = findCar(site.siteId, session.car);
        JsonObject s = new JsonObject();
        s.addProperty("siteApplianceUUID", session.car);
        s.addProperty("date", session.start);
        s.addProperty("duration", session.durationSeconds);
        s.addProperty("energy", session.energyWh);
        s.addProperty("distance", car == null || car.energyDistance == null ? -1f : value(session, car));
        s.addProperty("elapsed", System.currentTimeMillis() - session.start > BILLING_OPEN_MILLIS);
        BillingAccount account = session.account == null ? null : billing(site, session.account);
        if (account != null) {
            s.addProperty("siteBillingAccountUUID", account.siteBillingAccountUUID);
            s.addProperty("siteBillingAccountName", account.billingAccountName);
        }
        return s;
    }

    private synchronized void historicBilling(HttpExchange exchange, String method, long siteId, long chargerId, String uuid, long start)
            throws IOException {
        SiteData site = site(siteId);
        Session found = null;
        for (Session session : site.sessions) {
            if (session.charger == chargerId && session.start == start) {
                found = session;
            }
        }
        if (found == null || System.currentTimeMillis() - found.start > BILLING_OPEN_MILLIS) {
            send(exchange, 200, failed(found == null ? 4004 : 4005));
            return;
        }
        if (method.equals("PUT") && uuid != null) {
            if (billing(site, uuid) == null) {
                send(exchange, 200, failed(4004));
                return;
            }
            found.account = uuid;
        } else if (method.equals("DELETE") && uuid == null) {
            found.account = null;
        } else {
            sendText(exchange, 405, method + " not allowed");
            return;
        }
        send(exchange, 200, status(true));
    }

    // ---- expense report ----

    private synchronized void expenseReport(HttpExchange exchange, long siteId, long chargerId, Map<String, String> query) throws IOException {
        SiteData site = site(siteId);
        String zone = zoneOf(siteId);
        long start = query.containsKey("startTime") ? Long.parseLong(query.get("startTime")) : 0;
        long end = query.containsKey("endTime") ? Long.parseLong(query.get("endTime")) : Long.MAX_VALUE;
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone(zone));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone(zone));
        List<String> lines = new ArrayList<>();
        lines.add("EV charging expense report");
        lines.add("Charger " + chargerId + ", " + day.format(new Date(start)) + " to " + day.format(new Date(end))
                + " (" + (query.get("userLocale") == null ? "en_US" : query.get("userLocale")) + ")");
        Map<String, Long> perAccount = new LinkedHashMap<>();
        for (Session session : site.sessions) {
            BillingAccount account = session.account == null ? null : billing(site, session.account);
            if (session.charger == chargerId && session.start >= start && session.start <= end && account != null) {
                Car car = findCar(siteId, session.car);
                lines.add(date.format(new Date(session.start)) + "  " + (car == null ? "" : car.alias) + "  "
                        + String.format(Locale.US, "%.1f kWh", session.energyWh / 1000f) + "  " + account.billingAccountName);
                perAccount.merge(account.billingAccountName, session.energyWh, Long::sum);
            }
        }
        for (Map.Entry<String, Long> e : perAccount.entrySet()) {
            lines.add("Total " + e.getKey() + ": " + String.format(Locale.US, "%.1f kWh", e.getValue() / 1000f));
        }
        String fileName = "expense-report-" + chargerId + "-" + day.format(new Date(start)) + "-" + (reports.size() + 1) + ".pdf";
        reports.put(fileName, pdf(lines));
        JsonObject body = status(true);
        body.addProperty("fileName", fileName);
        send(exchange, 200, body);
    }

    private synchronized void download(HttpExchange exchange, String fileName) throws IOException {
        byte[] report = reports.get(fileName);
        if (report == null) {
            sendText(exchange, 404, "no such report");
            return;
        }
        StandInBackend.send(exchange, 200, "application/pdf", report);
    }

    /** A one-page PDF with one line of Helvetica text per entry. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 50 790 Td 14 TL\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                    .replaceAll("[^\\x20-\\x7E]", "?")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- plumbing ----

    private static JsonObject status(boolean passed) {
        JsonObject body = new JsonObject();
        body.addProperty("status", passed ? "PASSED" : "FAILED");
        return body;
    }

    private static JsonObject failed(int messageCode) {
        JsonObject body = status(false);
        JsonArray errors = new JsonArray();
        JsonObject error = new JsonObject();
        error.addProperty("messageCode", messageCode);
        errors.add(error);
        body.add("errorMessages", errors);
        return body;
    }

    private void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        StandInBackend.send(exchange, code, "application/json", gson.toJson(body));
    }

    private static void sendText(HttpExchange exchange, int code, String text) throws IOException {
        StandInBackend.send(exchange, code, "text/plain", text);
    }
}
