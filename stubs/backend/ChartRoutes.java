// Part of the stand-in for the backend servers (which can't be had here): the energy-chart
// endpoints, answered from per-site readings that this class keeps (seeded from
// stubs/backend/charts_seed.json).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints (under /api/, signed in, for a site the user may see):
 * <ul>
 * <li>FieldApi (XML): GET field/{id}/dataTimeSpan: the first and last instants of stored readings.</li>
 * <li>GeneralApi (JSON): GET site/{id}/powerDashboardChart?chartField=DAY&amp;endDate=ms: the power
 * curve (W) of the day holding endDate, one point per quarter hour up to now;
 * GET site/{id}/energyDashboardChart?chartField=WEEK|MONTH|YEAR&amp;endDate=ms: the energy (Wh) of
 * each day of the 7 days ending on endDate's day, of each day of endDate's month, or of each month
 * of endDate's year; GET site/{id}/customEnergyDashboardChart?timeUnit=DAY|MONTH&amp;startTime&amp;
 * endTime ("yyyy-MM-dd HH:mm:ss", GMT): the energy of each day or month of the range;
 * POST v3/sites/{id}/billingPeriod (body {billingCycle, duration, startDate}): stores the site's
 * billing period; GET site/{id}/energyCompare.json: the production of each month of each year.</li>
 * </ul>
 * Each chart answer holds the series solarProduction (or nothing on a consumption-only site),
 * consumption and selfConsumption (plus import and export for energy), and utilizationMeasures
 * with the sums of the answered period in kWh: production, consumption, the self-consumed part of
 * each, export and import.
 */
public final class ChartRoutes {

    private static final Pattern SPAN = Pattern.compile("field/(\\d+)/dataTimeSpan");
    private static final Pattern POWER = Pattern.compile("site/(\\d+)/powerDashboardChart");
    private static final Pattern ENERGY = Pattern.compile("site/(\\d+)/energyDashboardChart");
    private static final Pattern CUSTOM = Pattern.compile("site/(\\d+)/customEnergyDashboardChart");
    private static final Pattern BILLING = Pattern.compile("v3/sites/(\\d+)/billingPeriod");
    private static final Pattern COMPARE = Pattern.compile("site/(\\d+)/energyCompare.json");
    private static final Pattern[] ALL = {SPAN, POWER, ENERGY, CUSTOM, BILLING, COMPARE};

    private static final int SLOTS = 96;
    private static final DateTimeFormatter TEXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final String[] SERIES = {"solarProduction", "consumption", "selfConsumption", "import", "export"};

    /** A site's stored readings: W of production and consumption per quarter hour of each day. */
    private static final class Readings {
        LocalDate dataStart;
        float dailyConsumptionKWh;
        final Map<LocalDate, float[][]> days = new HashMap<>();
    }

    /** The seed file's shape. */
    private static final class Seed {
        Map<String, SiteSeed> sites = new HashMap<>();
    }

    private static final class SiteSeed {
        String dataStart;
        float dailyConsumptionKWh;
    }

    private final BackendModel model;
    private final Gson gson = new Gson();
    private final Map<Long, Readings> readings = new HashMap<>();
    private final Map<Long, JsonObject> billingPeriods = new HashMap<>();

    ChartRoutes(BackendModel model, Path seedFile) throws IOException {
        this.model = model;
        if (Files.isRegularFile(seedFile)) {
            Seed seed = gson.fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), Seed.class);
            for (Map.Entry<String, SiteSeed> site : seed.sites.entrySet()) {
                Readings r = new Readings();
                r.dataStart = LocalDate.parse(site.getValue().dataStart);
                r.dailyConsumptionKWh = site.getValue().dailyConsumptionKWh;
                readings.put(Long.parseLong(site.getKey()), r);
            }
        }
    }

    /** True for the paths this class answers. */
    static boolean serves(String path) {
        return StandInBackend.firstMatch(ALL, path) != null;
    }

    /** Only the span comes from an XML interface; the rest are JSON. */
    static boolean isJson(String path) {
        return !SPAN.matcher(path).matches();
    }

    /** The site's saved billing period ({billingCycle, duration, startDate}), or null. */
    public synchronized JsonObject billingPeriod(long siteId) {
        JsonObject period = billingPeriods.get(siteId);
        return period == null ? null : period.deepCopy();
    }

    void answer(HttpExchange exchange, String method, String path, Map<String, String> query,
                BackendModel.User user, String body) throws IOException {
        Matcher m = StandInBackend.firstMatch(ALL, path);
        long siteId = Long.parseLong(m.group(1));
        BackendModel.Site site = model.site(siteId);
        boolean json = isJson(path);
        if (!model.canSee(user, site)) {
            send(exchange, 404, json, json ? error("no such site") : "no such site");
            return;
        }
        boolean post = m.pattern() == BILLING;
        if (!method.equals(post ? "POST" : "GET")) {
            exchange.getResponseHeaders().add("Allow", post ? "POST" : "GET");
            send(exchange, 405, false, method + " not allowed");
            return;
        }
        try {
            if (m.pattern() == SPAN) {
                send(exchange, 200, false, span(siteId));
            } else if (m.pattern() == POWER) {
                send(exchange, 200, true, gson.toJson(power(site, LocalDate.ofInstant(Instant.ofEpochMilli(Long.parseLong(query.get("endDate"))), ZoneOffset.UTC))));
            } else if (m.pattern() == ENERGY) {
                send(exchange, 200, true, gson.toJson(energy(site, query.get("chartField"), Long.parseLong(query.get("endDate")))));
            } else if (m.pattern() == CUSTOM) {
                send(exchange, 200, true, gson.toJson(custom(site, query.get("timeUnit"), query.get("startTime"), query.get("endTime"))));
            } else if (m.pattern() == BILLING) {
                String problem = saveBillingPeriod(siteId, body);
                send(exchange, problem == null ? 200 : 400, true, problem == null ? "" : error(problem));
            } else {
                send(exchange, 200, true, gson.toJson(compare(site)));
            }
        } catch (NumberFormatException | NullPointerException | ParseException | JsonParseException e) {
            send(exchange, 400, json, json ? error("bad request: " + e) : "bad request: " + e);
        }
    }

    // ---- readings ----

    /** The last instant with readings: now, or nothing before the data start. */
    private static LocalDateTime now() {
        return LocalDateTime.now(ZoneOffset.UTC);
    }

    /**
     * The readings of one day (made on first use from the site's peak power, the day length at its
     * latitude and a weather drawn from a generator seeded with site and day; then kept), or null
     * outside the stored span. The slots of today after now are left out (NaN).
     */
    private synchronized float[][] day(BackendModel.Site site, LocalDate date) {
        Readings r = readings.get(site.id);
        LocalDateTime now = now();
        if (r == null || date.isBefore(r.dataStart) || date.isAfter(now.toLocalDate())) {
            return null;
        }
        float[][] slots = r.days.get(date);
        if (slots == null || date.equals(now.toLocalDate())) {
            slots = new float[SLOTS][2];
            Random weather = new Random(site.id * 1_000_003L + date.toEpochDay());
            double clearSky = 0.3 + 0.7 * weather.nextDouble();
            double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 172) / 365.0);
            double daylight = 12 + 4 * season * Math.min(1, Math.abs(site.latitude) / 45.0) * Math.signum(site.latitude);
            double sunrise = 12 - daylight / 2;
            boolean solar = !"CONSUMPTION".equalsIgnoreCase(site.type);
            double meanConsumptionW = r.dailyConsumptionKWh * 1000 / 24;
            for (int q = 0; q < SLOTS; q++) {
                double hour = q / 4.0;
                double sun = Math.sin(Math.PI * (hour - sunrise) / daylight);
                double production = solar && sun > 0 ? site.peakPower * 1000 * sun * clearSky * (0.75 + 0.25 * season) : 0;
                double profile = 0.6 + 0.5 * Math.exp(-Math.pow(hour - 7.5, 2) / 2) + 0.9 * Math.exp(-Math.pow(hour - 19, 2) / 4);
                double consumption = meanConsumptionW * profile * (0.85 + 0.3 * weather.nextDouble());
                boolean future = date.equals(now.toLocalDate()) && q * 15 > now.getHour() * 60 + now.getMinute();
                slots[q][0] = future ? Float.NaN : (float) production;
                slots[q][1] = future ? Float.NaN : (float) consumption;
            }
            r.days.put(date, slots);
        }
        return slots;
    }

    /** Energy (Wh) of production, consumption, self-consumption, import and export of [from, to). */
    private double[] sums(BackendModel.Site site, LocalDate from, LocalDate to) {
        double[] sum = new double[5];
        for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) {
            float[][] slots = day(site, d);
            if (slots == null) {
                continue;
            }
            for (float[] slot : slots) {
                if (Float.isNaN(slot[0])) {
                    continue;
                }
                double self = Math.min(slot[0], slot[1]);
                sum[0] += slot[0] * 0.25;
                sum[1] += slot[1] * 0.25;
                sum[2] += self * 0.25;
                sum[3] += (slot[1] - self) * 0.25;
                sum[4] += (slot[0] - self) * 0.25;
            }
        }
        return sum;
    }

    // ---- answers ----

    private String span(long siteId) {
        Readings r = readings.get(siteId);
        Xml xml = new Xml().open("dataTimeSpan");
        if (r != null) {
            xml.element("startDate", text(r.dataStart.atStartOfDay()))
                    .element("endDate", text(now().truncatedTo(ChronoUnit.SECONDS)));
        }
        return xml.close("dataTimeSpan").toString();
    }

    private JsonObject power(BackendModel.Site site, LocalDate date) {
        boolean solar = !"CONSUMPTION".equalsIgnoreCase(site.type);
        JsonObject answer = header(date.atStartOfDay(), date.plusDays(1).atStartOfDay().minusSeconds(1), "W");
        float[][] slots = day(site, date);
        JsonArray production = new JsonArray();
        JsonArray consumption = new JsonArray();
        JsonArray self = new JsonArray();
        for (int q = 0; slots != null && q < SLOTS && !Float.isNaN(slots[q][0]); q++) {
            String at = text(date.atStartOfDay().plusMinutes(15L * q));
            production.add(point(at, slots[q][0]));
            consumption.add(point(at, slots[q][1]));
            self.add(point(at, Math.min(slots[q][0], slots[q][1])));
        }
        if (solar) {
            answer.add("solarProduction", series(production));
        }
        answer.add("consumption", series(consumption));
        answer.add("selfConsumption", series(self));
        answer.add("utilizationMeasures", utilization(sums(site, date, date.plusDays(1)), solar));
        return answer;
    }

    private JsonObject energy(BackendModel.Site site, String chartField, long endMillis) {
        LocalDate end = LocalDate.ofInstant(Instant.ofEpochMilli(endMillis), ZoneOffset.UTC);
        switch (chartField) {
            case "WEEK":
                return chunks(site, end.minusDays(6), end.plusDays(1), false);
            case "MONTH":
                return chunks(site, end.withDayOfMonth(1), end.withDayOfMonth(1).plusMonths(1), false);
            case "YEAR":
                return chunks(site, end.withDayOfYear(1), end.withDayOfYear(1).plusYears(1), true);
            default:
                throw new NumberFormatException("chartField " + chartField);
        }
    }

    private JsonObject custom(BackendModel.Site site, String timeUnit, String startTime, String endTime) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        LocalDate start = LocalDate.ofInstant(format.parse(startTime).toInstant(), ZoneOffset.UTC);
        LocalDate end = LocalDate.ofInstant(format.parse(endTime).toInstant(), ZoneOffset.UTC);
        boolean months = "MONTH".equals(timeUnit);
        return chunks(site, months ? start.withDayOfMonth(1) : start, end.plusDays(1), months);
    }

    /** One value per day (or month) of [from, to), from the stored readings. */
    private JsonObject chunks(BackendModel.Site site, LocalDate from, LocalDate to, boolean months) {
        boolean solar = !"CONSUMPTION".equalsIgnoreCase(site.type);
        JsonObject answer = header(from.atStartOfDay(), to.atStartOfDay().minusSeconds(1), "Wh");
        JsonArray[] values = new JsonArray[SERIES.length];
        for (int s = 0; s < values.length; s++) {
            values[s] = new JsonArray();
        }
        for (LocalDate d = from; d.isBefore(to); d = months ? d.plusMonths(1) : d.plusDays(1)) {
            LocalDate next = months ? d.plusMonths(1) : d.plusDays(1);
            double[] sum = sums(site, d, next.isAfter(to) ? to : next);
            for (int s = 0; s < values.length; s++) {
                values[s].add(point(text(d.atStartOfDay()), (float) sum[s]));
            }
        }
        for (int s = solar ? 0 : 1; s < values.length; s++) {
            answer.add(SERIES[s], series(values[s]));
        }
        answer.add("utilizationMeasures", utilization(sums(site, from, to), solar));
        return answer;
    }

    private JsonObject compare(BackendModel.Site site) {
        JsonObject years = new JsonObject();
        Readings r = readings.get(site.id);
        if (r != null && !"CONSUMPTION".equalsIgnoreCase(site.type)) {
            JsonArray xAxis = new JsonArray();
            for (int month = 1; month <= 12; month++) {
                xAxis.add(String.format(Locale.US, "%02d", month));
            }
            JsonObject year = new JsonObject();
            year.add("xAxis", xAxis);
            LocalDate today = now().toLocalDate();
            for (int y = r.dataStart.getYear(); y <= today.getYear(); y++) {
                JsonObject months = new JsonObject();
                for (int month = 1; month <= 12; month++) {
                    LocalDate first = LocalDate.of(y, month, 1);
                    if (!first.isAfter(today) && !first.isBefore(r.dataStart.withDayOfMonth(1))) {
                        months.addProperty(String.format(Locale.US, "%02d", month), sums(site, first, first.plusMonths(1))[0]);
                    }
                }
                year.add(String.valueOf(y), months);
            }
            years.add("year", year);
        }
        JsonObject answer = new JsonObject();
        answer.add("energyCompare", years);
        return answer;
    }

    private synchronized String saveBillingPeriod(long siteId, String body) {
        JsonObject period = gson.fromJson(body, JsonObject.class);
        if (period == null || !period.has("billingCycle") || !period.has("duration") || !period.has("startDate")) {
            return "billingCycle, duration and startDate are needed";
        }
        String cycle = period.get("billingCycle").getAsString();
        int duration = period.get("duration").getAsInt();
        int longest = "calendarMonths".equals(cycle) ? 24 : "rollingMonths".equals(cycle) ? 3 : "rollingDays".equals(cycle) ? 120 : 0;
        if (duration < 1 || duration > longest) {
            return "no billing cycle " + cycle + " of " + duration;
        }
        LocalDate start = LocalDate.ofInstant(Instant.ofEpochMilli(period.get("startDate").getAsLong()), ZoneOffset.UTC);
        if ("rollingMonths".equals(cycle) && start.getDayOfMonth() > 28) {
            return "a rolling-months cycle can't start on day " + start.getDayOfMonth();
        }
        billingPeriods.put(siteId, period);
        return null;
    }

    // ---- JSON pieces ----

    private static JsonObject header(LocalDateTime start, LocalDateTime end, String unit) {
        JsonObject answer = new JsonObject();
        answer.addProperty("fieldStartDate", String.valueOf(millis(start)));
        answer.addProperty("fieldEndDate", String.valueOf(millis(end)));
        answer.addProperty("dataStartDate", String.valueOf(millis(start)));
        answer.addProperty("dataEndDate", String.valueOf(millis(end)));
        answer.addProperty("measurementUnit", unit);
        answer.addProperty("isMSCMode", false);
        return answer;
    }

    private static JsonObject series(JsonArray values) {
        JsonObject series = new JsonObject();
        series.add("values", values);
        return series;
    }

    private static JsonObject point(String date, float value) {
        JsonObject point = new JsonObject();
        point.addProperty("date", date);
        point.addProperty("value", Math.round(value * 10) / 10f);
        return point;
    }

    /** Sums in kWh with the share of each part (0 to 1; -1 when the whole is 0). */
    private static JsonObject utilization(double[] sum, boolean solar) {
        JsonObject measures = new JsonObject();
        if (solar) {
            measures.add("production", measure(sum[0], -1));
            measures.add("selfConsumptionForProduction", measure(sum[2], sum[0]));
            measures.add("export", measure(sum[4], sum[0]));
        }
        measures.add("consumption", measure(sum[1], -1));
        measures.add("selfConsumptionForConsumption", measure(sum[2], sum[1]));
        measures.add("import", measure(sum[3], sum[1]));
        return measures;
    }

    private static JsonObject measure(double wh, double ofWh) {
        JsonObject measure = new JsonObject();
        measure.addProperty("value", Math.round(wh / 100) / 10f);
        measure.addProperty("unit", "kWh");
        if (ofWh >= 0) {
            measure.addProperty("percentage", ofWh > 0 ? (float) (wh / ofWh) : -1f);
        }
        return measure;
    }

    private static String text(LocalDateTime time) {
        return TEXT.format(time);
    }

    private static long millis(LocalDateTime time) {
        return time.toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private String error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return gson.toJson(body);
    }

    private static void send(HttpExchange exchange, int code, boolean json, String body) throws IOException {
        StandInBackend.send(exchange, code, json ? "application/json" : body.startsWith("<?xml") ? "application/xml" : "text/plain", body);
    }
}
