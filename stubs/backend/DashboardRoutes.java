// Part of the stand-in for the backend servers (which can't be had here): the site-dashboard
// endpoints, answered from per-site readings that this class keeps (seeded from
// stubs/backend/dashboard_seed.json) and the sites of BackendModel.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.LongPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints (under /api/, signed in, for a site the user may see; else 401 or 403):
 * <ul>
 * <li>FieldApi (XML): GET field/{id}/currentPower: the PV power now (W).</li>
 * <li>WeatherApi (XML): GET field/{id}/liveWeather, GET field/{id}/weatherForecast (today and the
 * next two days), in the user's units (Metrics: °C, km/h; else °F, mph).</li>
 * <li>GeneralApi (JSON): GET v3/sites/{id}: the site's overview (current power, energy of today and
 * of its lifetime, last update, low-cost flag, power-flow link); GET
 * site/{id}/currentPowerFlow.json: PV, load (with the EV charger), battery and grid now, and
 * where the power flows; GET site/{id}/isLowCostSiteForUser.json: the low-cost offer of a low-cost
 * site (else none); GET site/{id}/envBenefits.json: CO2 saved and trees equivalent of the site's
 * lifetime energy.</li>
 * <li>EnergyStatsApi (JSON): GET v3/sites/{id}?stats=EnergyConsumption: consumption in all,
 * this month and today; ?stats=EstimatedProduction: what a PV system of the site's estimated size
 * would produce in a year, the bill it saves and the CO2.</li>
 * <li>Home automation (JSON, on /ha/api/homeautomation/): GET v1.0/sites/{id}/isShowSmartHome:
 * true when the home-automation server holds smart-home data for the site.</li>
 * </ul>
 * The readings follow the clock: PV power follows the sun over the site's local day (06:00 to
 * 18:00, a sine) scaled by its peak power and the sky of its weather; the load is the site's base
 * load plus a charging EV charger; the battery takes the surplus or covers the deficit (up to its
 * power) while its charge allows; the grid takes the rest. Readings are taken per quarter hour,
 * the update interval of the sites.
 */
public final class DashboardRoutes implements HttpHandler {

    private static final Pattern CURRENT_POWER = Pattern.compile("field/(\\d+)/currentPower");
    private static final Pattern LIVE_WEATHER = Pattern.compile("field/(\\d+)/liveWeather");
    private static final Pattern FORECAST = Pattern.compile("field/(\\d+)/weatherForecast");
    private static final Pattern OVERVIEW = Pattern.compile("v3/sites/(\\d+)");
    private static final Pattern POWER_FLOW = Pattern.compile("site/(\\d+)/currentPowerFlow\\.json");
    private static final Pattern LOW_COST = Pattern.compile("site/(\\d+)/isLowCostSiteForUser\\.json");
    private static final Pattern BENEFITS = Pattern.compile("site/(\\d+)/envBenefits\\.json");
    private static final Pattern[] ALL = {CURRENT_POWER, LIVE_WEATHER, FORECAST, OVERVIEW, POWER_FLOW, LOW_COST, BENEFITS};
    private static final Pattern SHOW_SMART_HOME = Pattern.compile(".*/v1\\.0/sites/(\\d+)/isShowSmartHome");

    /** kg of CO2 that a kWh of solar energy saves (grid average). */
    private static final double CO2_KG_PER_KWH = 0.4;
    /** kg of CO2 that one tree takes up in a year. */
    private static final double CO2_KG_PER_TREE = 21.8;
    /** Largest charge or discharge power of a battery (W). */
    private static final double BATTERY_POWER_W = 3300;

    /** A site's seed: its readings and its weather. */
    static final class SiteSeed {
        String installed;
        float basePowerW;
        float dailyConsumptionKWh;
        boolean powerFlow;
        boolean lowCost;
        int refreshRate = 30;
        Battery battery;
        Charger charger;
        float estimatedPeakPower;
        float yieldKWhPerKWp;
        float tariffPerKWh;
        Weather weather;
        List<Weather> forecast;
    }

    static final class Battery {
        float capacityWh;
        float chargeLevel;
    }

    static final class Charger {
        String label;
        String status;
        float powerW;
    }

    /** Temperatures in °C, wind in km/h; icon is the condition's image name (Sunny, Partly, ...). */
    static final class Weather {
        String condition;
        String icon;
        float temperature;
        float low;
        float high;
        float feelsLike;
        float windSpeed;
        float humidity;
        String sunrise;
        String sunset;
    }

    private static final class Seed {
        Map<String, LinkedHashMap<String, String>> translations = new LinkedHashMap<>();
        Map<String, SiteSeed> sites = new HashMap<>();
        JsonObject lowCostOffer;
    }

    /** What one reading of a site holds (powers in W, energy in Wh). */
    public static final class Reading {
        public long time;
        public double pv, load, charger, batteryCharge, batteryDischarge, grid, chargeLevel;
        public double todayWh, lifetimeWh;
    }

    private final BackendModel model;
    private final Gson gson = new Gson();
    private final Map<Long, SiteSeed> sites = new HashMap<>();
    private final JsonObject lowCostOffer;
    private LongPredicate smartHome = id -> false;
    private Clock clock = Clock.systemUTC();

    DashboardRoutes(BackendModel model, Path seedFile) throws IOException {
        this.model = model;
        Seed seed = gson.fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);
        for (Map.Entry<String, SiteSeed> site : seed.sites.entrySet()) {
            sites.put(Long.parseLong(site.getKey()), site.getValue());
        }
        lowCostOffer = seed.lowCostOffer;
        for (Map.Entry<String, LinkedHashMap<String, String>> locale : seed.translations.entrySet()) {
            model.addTranslations(locale.getKey(), locale.getValue());
        }
    }

    /** Which sites the home-automation server holds smart-home data for. */
    DashboardRoutes smartHome(LongPredicate hasSmartHome) {
        this.smartHome = hasSmartHome;
        return this;
    }

    /** A site's seed, or null (the widgets' routes read its flags). */
    synchronized SiteSeed seed(long siteId) {
        return sites.get(siteId);
    }

    /** Tests set the clock the readings follow. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    static boolean serves(String path) {
        return StandInBackend.firstMatch(ALL, path) != null;
    }

    static boolean isJson(String path) {
        return !(CURRENT_POWER.matcher(path).matches() || LIVE_WEATHER.matcher(path).matches() || FORECAST.matcher(path).matches());
    }

    /** Whether the site is a low-cost one; the site list says so too. */
    public synchronized boolean isLowCost(long siteId) {
        SiteSeed s = sites.get(siteId);
        return s != null && s.lowCost;
    }

    // ---- readings ----

    /** The site's reading of the current quarter hour. */
    public synchronized Reading reading(long siteId) {
        BackendModel.Site site = model.site(siteId);
        SiteSeed s = sites.get(siteId);
        ZoneId zone = ZoneId.of(site.timeZone);
        ZonedDateTime now = ZonedDateTime.now(clock.withZone(zone));
        now = now.truncatedTo(ChronoUnit.HOURS).plusMinutes(now.getMinute() / 15 * 15);
        Reading r = new Reading();
        r.time = now.toInstant().toEpochMilli();
        double hour = now.getHour() + now.getMinute() / 60.0;
        double sky = skyFactor(s.weather);
        double peakW = site.peakPower * 1000;
        r.pv = Math.round(peakW * sky * sun(hour));
        // The day's energy so far: the integral of the sine from 06:00 to now.
        double dayHours = Math.min(Math.max(hour - 6, 0), 12);
        r.todayWh = Math.round(peakW * sky * 12 / Math.PI * (1 - Math.cos(Math.PI * dayHours / 12)));
        long days = ChronoUnit.DAYS.between(LocalDate.parse(s.installed), now.toLocalDate());
        r.lifetimeWh = Math.round(days * peakW * 0.55 * 24 / Math.PI) + r.todayWh;
        r.charger = s.charger != null && "CHARGING".equals(s.charger.status) ? s.charger.powerW : 0;
        r.load = s.basePowerW + r.charger;
        double rest = r.load - r.pv;
        if (s.battery != null) {
            r.chargeLevel = s.battery.chargeLevel;
            if (rest < 0 && r.chargeLevel < 100) {
                r.batteryCharge = Math.min(-rest, BATTERY_POWER_W);
            } else if (rest > 0 && r.chargeLevel > 5) {
                r.batteryDischarge = Math.min(rest, BATTERY_POWER_W);
            }
        }
        r.grid = rest + r.batteryCharge - r.batteryDischarge;
        return r;
    }

    private static double sun(double hour) {
        return hour <= 6 || hour >= 18 ? 0 : Math.sin(Math.PI * (hour - 6) / 12);
    }

    private static double skyFactor(Weather weather) {
        String icon = weather == null ? "" : weather.icon;
        switch (icon) {
            case "Sunny":
            case "Fair":
                return 0.85;
            case "Partly":
                return 0.55;
            case "Cloudy":
            case "Fog":
                return 0.3;
            default:
                return 0.2;
        }
    }

    // ---- answers ----

    void answer(HttpExchange exchange, String path, Map<String, String> query, BackendModel.User user) throws IOException {
        Matcher m = StandInBackend.firstMatch(ALL, path);
        long siteId = Long.parseLong(m.group(1));
        BackendModel.Site site = model.site(siteId);
        boolean json = isJson(path);
        if (!model.canSee(user, site) || !sites.containsKey(siteId)) {
            send(exchange, 403, json, json ? "{\"message\":\"no such site\"}" : "<error>no such site</error>");
            return;
        }
        SiteSeed s = sites.get(siteId);
        Reading r = reading(siteId);
        boolean metric = "Metrics".equals(user.metrics);
        if (m.pattern() == CURRENT_POWER) {
            send(exchange, 200, false, new Xml().open("currentPower").element("currentPower", (float) r.pv).close("currentPower").toString());
        } else if (m.pattern() == LIVE_WEATHER) {
            send(exchange, 200, false, liveWeather(s.weather, metric).toString());
        } else if (m.pattern() == FORECAST) {
            send(exchange, 200, false, forecast(s, metric).toString());
        } else if (m.pattern() == OVERVIEW) {
            String stats = query.get("stats");
            if ("EnergyConsumption".equals(stats)) {
                send(exchange, 200, true, gson.toJson(consumption(site, s)));
            } else if ("EstimatedProduction".equals(stats)) {
                send(exchange, 200, true, gson.toJson(estimatedProduction(site, s, metric)));
            } else {
                send(exchange, 200, true, gson.toJson(overview(site, s, r)));
            }
        } else if (m.pattern() == POWER_FLOW) {
            send(exchange, 200, true, gson.toJson(powerFlow(s, r, "true".equals(query.get("getLoadType")))));
        } else if (m.pattern() == LOW_COST) {
            JsonObject body = new JsonObject();
            if (s.lowCost) {
                body.add("lowCostPowerView", lowCostOffer);
                // the layout tab's page, from the site's layout (LayoutRoutes)
                body.add("lowCostLayout", StandInBackend.layouts().lowCostLayout(siteId, exchange.getRequestHeaders().getFirst("Host")));
            }
            send(exchange, 200, true, gson.toJson(body));
        } else {
            send(exchange, 200, true, gson.toJson(benefits(r, metric)));
        }
    }

    private JsonObject overview(BackendModel.Site site, SiteSeed s, Reading r) {
        JsonObject location = new JsonObject();
        location.addProperty("country", site.country);
        location.addProperty("state", site.state);
        location.addProperty("city", site.city);
        location.addProperty("zip", site.zip);
        location.addProperty("address", site.address);
        location.addProperty("timeZone", site.timeZone);
        JsonObject json = new JsonObject();
        json.addProperty("id", site.id);
        json.addProperty("name", site.name);
        json.addProperty("type", site.type);
        json.addProperty("peakPower", site.peakPower);
        json.addProperty("imageName", site.imageName);
        json.add("location", location);
        json.addProperty("currentPower", r.pv);
        json.addProperty("lastUpdateTime", r.time);
        json.addProperty("lastDayEnergyProduction", r.todayWh);
        json.addProperty("lifetimeEnergyProduction", r.lifetimeWh);
        json.addProperty("lowCost", s.lowCost);
        if (s.powerFlow) {
            json.addProperty("powerFlowUrl", "site/" + site.id + "/currentPowerFlow.json");
        }
        JsonObject data = new JsonObject();
        data.add("site", json);
        JsonObject inner = new JsonObject();
        inner.add("fieldOverview", data);
        JsonObject body = new JsonObject();
        body.add("fieldOverview", inner);
        return body;
    }

    /** Powers in kW; statuses as the app's PowerWidgetStatus names them. */
    private JsonObject powerFlow(SiteSeed s, Reading r, boolean loadType) {
        JsonObject flow = new JsonObject();
        flow.addProperty("updateRefreshRate", s.refreshRate);
        flow.addProperty("unit", "kW");
        if (loadType) {
            flow.addProperty("loadType", "Residential");
        }
        flow.add("PV", element(r.pv > 0 ? "Active" : "Idle", r.pv));
        JsonObject load = element(r.load > 0 ? "Active" : "Idle", r.load);
        load.addProperty("houseBackup", false);
        flow.add("LOAD", load);
        flow.add("GRID", element(r.grid != 0 ? "Active" : "Idle", Math.abs(r.grid)));
        JsonArray connections = new JsonArray();
        if (r.pv > 0 && r.load > 0) connections.add(connection("PV", "LOAD"));
        if (r.grid > 0) connections.add(connection("GRID", "LOAD"));
        if (r.grid < 0) connections.add(connection("LOAD", "GRID"));
        if (s.battery != null) {
            double power = r.batteryCharge > 0 ? r.batteryCharge : r.batteryDischarge;
            JsonObject storage = element(r.batteryCharge > 0 ? "Charging" : r.batteryDischarge > 0 ? "Active" : "Idle", power);
            storage.addProperty("chargeLevel", r.chargeLevel);
            // Minutes the charge lasts at this discharge power; -1 while not discharging.
            storage.addProperty("timeLeft", r.batteryDischarge > 0
                    ? (int) (s.battery.capacityWh * r.chargeLevel / 100 / r.batteryDischarge * 60) : -1);
            storage.addProperty("critical", r.chargeLevel < 10);
            storage.addProperty("houseBackup", false);
            flow.add("STORAGE", storage);
            if (r.batteryCharge > 0) connections.add(connection("PV", "STORAGE"));
            if (r.batteryDischarge > 0) connections.add(connection("STORAGE", "LOAD"));
        }
        flow.add("connections", connections);
        if (s.charger != null) {
            JsonObject charger = new JsonObject();
            charger.addProperty("status", s.charger.status);
            charger.addProperty("label", s.charger.label);
            charger.addProperty("currentPower", Math.round(r.charger / 10) / 100.0);
            flow.add("EV_CHARGER", charger);
        }
        JsonObject body = new JsonObject();
        body.add("siteCurrentPowerFlow", flow);
        return body;
    }

    private static JsonObject element(String status, double watts) {
        JsonObject element = new JsonObject();
        element.addProperty("status", status);
        element.addProperty("currentPower", Math.round(watts / 10) / 100.0);
        return element;
    }

    private static JsonObject connection(String from, String to) {
        JsonObject connection = new JsonObject();
        connection.addProperty("from", from);
        connection.addProperty("to", to);
        return connection;
    }

    private static JsonObject benefits(Reading r, boolean metric) {
        double co2Kg = r.lifetimeWh / 1000 * CO2_KG_PER_KWH;
        JsonObject gas = new JsonObject();
        gas.addProperty("co2", Math.round((metric ? co2Kg : co2Kg * 2.20462) * 100) / 100.0);
        gas.addProperty("units", metric ? "kg" : "lb");
        JsonObject benefits = new JsonObject();
        benefits.add("gasEmissionSaved", gas);
        benefits.addProperty("treesPlanted", Math.round(co2Kg / CO2_KG_PER_TREE * 100) / 100.0);
        JsonObject body = new JsonObject();
        body.add("envBenefits", benefits);
        return body;
    }

    /** Consumption follows the clock: the daily amount spread evenly over the site's local day. */
    private JsonObject consumption(BackendModel.Site site, SiteSeed s) {
        ZonedDateTime now = ZonedDateTime.now(clock.withZone(ZoneId.of(site.timeZone)));
        LocalDate installed = LocalDate.parse(s.installed);
        double today = s.dailyConsumptionKWh * (now.getHour() * 60 + now.getMinute()) / 1440.0;
        double month = s.dailyConsumptionKWh * (now.getDayOfMonth() - 1) + today;
        double total = s.dailyConsumptionKWh * ChronoUnit.DAYS.between(installed, now.toLocalDate()) + today;
        DateTimeFormatter day = DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US);
        JsonObject consumption = new JsonObject();
        consumption.add("total", amount(total, "kWh", "Since " + installed.format(day)));
        consumption.add("month", amount(month, "kWh", now.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US))));
        consumption.add("today", amount(today, "kWh", now.format(day)));
        JsonObject body = new JsonObject();
        body.add("EnergyConsumption", consumption);
        return body;
    }

    private static JsonObject amount(double value, String unit, String date) {
        JsonObject amount = new JsonObject();
        amount.addProperty("value", String.format(Locale.US, "%.2f", value));
        amount.addProperty("unit", unit);
        if (date != null) {
            amount.addProperty("date", date);
        }
        return amount;
    }

    /** A year of a PV system of the site's estimated size; the bill in the site's currency. */
    private JsonObject estimatedProduction(BackendModel.Site site, SiteSeed s, boolean metric) {
        double energy = s.estimatedPeakPower * s.yieldKWhPerKWp;
        JsonObject model = new JsonObject();
        model.add("estimatedEnergy", amount(energy, "kWh", null));
        if (s.tariffPerKWh > 0) {
            JsonObject bill = new JsonObject();
            bill.addProperty("value", String.valueOf(Math.round(energy * s.tariffPerKWh)));
            bill.addProperty("unit", "USD".equals(site.currency) ? "$" : "EUR".equals(site.currency) ? "€" : site.currency);
            model.add("electricBillReduction", bill);
        }
        double co2Kg = energy * CO2_KG_PER_KWH;
        model.add("co2", amount(metric ? co2Kg : co2Kg * 2.20462, metric ? "kg" : "lb", null));
        JsonObject body = new JsonObject();
        body.add("estimatedPVProductionModel", model);
        return body;
    }

    private Xml liveWeather(Weather w, boolean metric) {
        return new Xml().open("LiveWeatherDto")
                .element("currentTemperature", temperature(w.temperature, metric))
                .element("currentCondition", w.condition)
                .element("imageURL", "weather/" + w.icon + ".png")
                .element("sunrise", w.sunrise)
                .element("sunset", w.sunset)
                .element("feelsLike", temperature(w.feelsLike, metric))
                .element("windSpeed", metric ? w.windSpeed : Math.round(w.windSpeed / 1.609344f * 10) / 10f)
                .element("humidity", w.humidity)
                .close("LiveWeatherDto");
    }

    /** Today and the next days, each dated at noon UTC of its day. */
    private Xml forecast(SiteSeed s, boolean metric) {
        Xml xml = new Xml().open("weatherForecast");
        LocalDate today = LocalDate.now(clock.withZone(ZoneOffset.UTC));
        for (int i = 0; i < s.forecast.size(); i++) {
            Weather w = s.forecast.get(i);
            xml.open("DailyWeatherForecastDto")
                    .element("date", today.plusDays(i).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli())
                    .element("temperatureLow", temperature(w.low, metric))
                    .element("temperatureHigh", temperature(w.high, metric))
                    .element("condition", w.condition)
                    .element("imageName", w.icon + ".png")
                    .close("DailyWeatherForecastDto");
        }
        return xml.close("weatherForecast");
    }

    private static float temperature(float celsius, boolean metric) {
        return metric ? celsius : Math.round((celsius * 9 / 5 + 32) * 10) / 10f;
    }

    /** The home-automation call: GET v1.0/sites/{id}/isShowSmartHome. */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = SHOW_SMART_HOME.matcher(exchange.getRequestURI().getRawPath());
        if (m.matches() && "GET".equals(exchange.getRequestMethod())) {
            BackendModel.User user = model.user(model.session(StandInBackend.cookie(exchange, "JSESSIONID")));
            if (user == null || !model.canSee(user, model.site(Long.parseLong(m.group(1))))) {
                send(exchange, user == null ? 401 : 403, true, "{\"message\":\"not allowed\"}");
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("showSmartHome", smartHome.test(Long.parseLong(m.group(1))));
            send(exchange, 200, true, gson.toJson(body));
        } else {
            send(exchange, 404, false, "no such endpoint: " + exchange.getRequestURI().getRawPath());
        }
    }

    private static void send(HttpExchange exchange, int code, boolean json, String body) throws IOException {
        StandInBackend.send(exchange, code, json ? "application/json" : "application/xml", body);
    }
}
