// Part of the stand-in for the monitoring backend (which can't be had here): the site-layout
// endpoints, answered from LayoutModel. LayoutApi and GeneralApi are built on the app's Gson
// Retrofit, so the bodies are JSON.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints (under /api/):
 * <ul>
 * <li>LayoutApi: GET sites/{id}/layout/logical.json and sites/{id}/zones/{z}/layout/logical.json
 * (reporters repeated, timeUnit DAY..ALL), GET sites/{id}/layout/physical.json and
 * sites/{id}/zones/{z}/layout/physical.json, GET sites/{id}/layout/info.json (reporters),
 * POST sites/{id}/layout/energy.json (timeUnit; body {"reporterIds": [...]}: those components and the
 * ones above them, or with none the meters and inverters),
 * GET advantedge/site/{id}/optimizers.</li>
 * <li>GET lowcost/layout/{id} (mobile or tablet): the page that the lowCostLayout of
 * GeneralApi's site/{id}/isLowCostSiteForUser.json names (DashboardRoutes answers it, with
 * lowCostLayout from here), a plain page of the site's inverters and their energy today.</li>
 * </ul>
 * All need a signed-in user who can see the site (401, 403); a site without a layout gives 404. The
 * low-cost page also takes the session from the single sign-on cookie that login sets for web views.
 */
public final class LayoutRoutes {

    private static final Pattern LOGICAL = Pattern.compile("sites/(\\d+)(?:/zones/(\\d+))?/layout/logical\\.json");
    private static final Pattern PHYSICAL = Pattern.compile("sites/(\\d+)(?:/zones/(\\d+))?/layout/physical\\.json");
    private static final Pattern INFO = Pattern.compile("sites/(\\d+)/layout/info\\.json");
    private static final Pattern ENERGY = Pattern.compile("sites/(\\d+)/layout/energy\\.json");
    private static final Pattern OPTIMIZERS = Pattern.compile("advantedge/site/(\\d+)/optimizers");
    private static final Pattern LOW_COST_PAGE = Pattern.compile("lowcost/layout/(\\d+)");

    private final BackendModel backend;
    private final LayoutModel layouts;
    private final Gson gson = new Gson();

    LayoutRoutes(BackendModel backend, LayoutModel layouts) {
        this.backend = backend;
        this.layouts = layouts;
    }

    /**
     * Answers the call if its path is a layout endpoint; false leaves it to the caller.
     * csrfOk: a GET, or a POST carrying the session's CSRF token.
     */
    boolean handle(HttpExchange exchange, String path, BackendModel.User user, boolean csrfOk) throws IOException {
        Matcher m;
        String method = exchange.getRequestMethod();
        Pattern[] patterns = {LOGICAL, PHYSICAL, INFO, ENERGY, OPTIMIZERS, LOW_COST_PAGE};
        for (Pattern pattern : patterns) {
            if (!(m = pattern.matcher(path)).matches()) {
                continue;
            }
            String allowed = pattern == ENERGY ? "POST" : "GET";
            if (!allowed.equals(method)) {
                exchange.getResponseHeaders().add("Allow", allowed);
                error(exchange, 405, method + " not allowed");
                return true;
            }
            long siteId = Long.parseLong(m.group(1));
            BackendModel.Site site = backend.site(siteId);
            if (user == null && pattern == LOW_COST_PAGE) {
                // the web view of the page holds the session as the single sign-on cookie
                user = backend.user(backend.session(StandInBackend.cookie(exchange, "EvneLio_SSO_SESSION")));
            }
            if (user == null) {
                error(exchange, 401, "not signed in");
            } else if (!csrfOk) {
                error(exchange, 403, "CSRF token missing or wrong");
            } else if (site == null || !backend.canSee(user, site)) {
                error(exchange, site == null ? 404 : 403, "no site " + siteId + " for this user");
            } else if (layouts.site(siteId) == null) {
                error(exchange, 404, "site " + siteId + " has no layout");
            } else {
                LayoutModel.SiteLayout layout = layouts.site(siteId);
                List<String> query = query(exchange, "reporters");
                if (pattern == LOGICAL) {
                    logical(exchange, layout, m.group(2), ids(query), period(exchange, "timeUnit"));
                } else if (pattern == PHYSICAL) {
                    physical(exchange, layout, m.group(2));
                } else if (pattern == INFO) {
                    info(exchange, layout, ids(query));
                } else if (pattern == ENERGY) {
                    energy(exchange, layout, period(exchange, "timeUnit"));
                } else if (pattern == OPTIMIZERS) {
                    JsonObject body = new JsonObject();
                    body.add("optimizers", gson.toJsonTree(layout.optimizers));
                    StandInBackend.send(exchange, 200, "application/json", gson.toJson(body));
                } else {
                    lowCostPage(exchange, layout, site);
                }
            }
            return true;
        }
        return false;
    }

    // ---- logical ----

    private void logical(HttpExchange exchange, LayoutModel.SiteLayout site, String zoneText, List<Long> reporters,
            LayoutModel.Period period) throws IOException {
        if (period == null) {
            error(exchange, 400, "timeUnit must be one of DAY, WEEK, MONTH, YEAR, ALL");
            return;
        }
        LayoutModel.Zone zone = zoneText == null ? null : layouts.zone(site, Long.parseLong(zoneText));
        if (zoneText != null && zone == null) {
            error(exchange, 404, "no zone " + zoneText);
            return;
        }
        boolean expanded = layouts.isExpanded(site.siteId);
        JsonObject data = new JsonObject();
        Energies energies = new Energies(site, period);

        JsonArray rootChildren = new JsonArray();
        for (LayoutModel.Meter meter : site.meters) {
            JsonArray inverters = new JsonArray();
            for (LayoutModel.Inverter inverter : site.inverters) {
                if (meter.inverterIds.contains(inverter.id) && inZone(zone, inverter)) {
                    inverters.add(inverterNode(inverter, inverters.size(), expanded || reporters.contains(inverter.id),
                            energies, data));
                }
            }
            if (inverters.size() > 0) {
                rootChildren.add(node(meter.id, meter.serial, meter.name, "METER", rootChildren.size(), inverters));
                data.add(String.valueOf(meter.id), energies.of(meter.id));
            }
        }
        for (LayoutModel.Inverter inverter : site.inverters) {
            if (meterOf(site, inverter) == null && inZone(zone, inverter)) {
                rootChildren.add(inverterNode(inverter, rootChildren.size(), expanded || reporters.contains(inverter.id),
                        energies, data));
            }
        }

        JsonObject body = new JsonObject();
        body.addProperty("siteId", site.siteId);
        if (zone != null) {
            body.addProperty("zoneId", zone.id);
        }
        body.addProperty("expanded", expanded);
        body.addProperty("hasPhysical", !groups(site, zone).isEmpty());
        body.add("hierarchyColors", gson.toJsonTree(site.hierarchyColors));
        body.add("logicalTree", node(site.siteId, null, null, "SiteLogicalNode", 0, rootChildren));
        body.add("reportersData", data);
        StandInBackend.send(exchange, 200, "application/json", gson.toJson(body));
    }

    /** An inverter with its strings and modules when full, else with only the count of its strings. */
    private JsonObject inverterNode(LayoutModel.Inverter inverter, int order, boolean full, Energies energies, JsonObject data) {
        data.add(String.valueOf(inverter.id), energies.of(inverter.id));
        JsonArray strings = new JsonArray();
        if (full) {
            for (LayoutModel.Str string : inverter.strings) {
                JsonArray modules = new JsonArray();
                for (int i = 0; i < string.count; i++) {
                    long id = string.firstModuleId + i;
                    LayoutModel.Module module = layouts.module(energies.site.siteId, id);
                    modules.add(node(id, module.serial, "Module " + (i + 1), null, i, new JsonArray()));
                    data.add(String.valueOf(id), energies.of(id));
                }
                strings.add(node(string.id, null, string.name, null, strings.size(), modules));
                data.add(String.valueOf(string.id), energies.of(string.id));
            }
        }
        JsonObject node = node(inverter.id, inverter.serial, inverter.name, "INVERTER", order, strings);
        node.addProperty("numberOfChilds", inverter.strings.size());
        return node;
    }

    private static JsonObject node(long id, String serial, String name, String type, long order, JsonArray children) {
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("serialNumber", serial);
        data.addProperty("name", name);
        data.addProperty("displayName", name == null ? "" : name);
        data.addProperty("type", type);
        data.addProperty("relativeOrder", order);
        JsonObject node = new JsonObject();
        node.add("data", data);
        node.add("children", children);
        JsonArray childIds = new JsonArray();
        for (JsonElement child : children) {
            childIds.add(child.getAsJsonObject().getAsJsonObject("data").get("id"));
        }
        node.add("childIds", childIds);
        node.addProperty("numberOfChilds", children.size());
        return node;
    }

    private static boolean inZone(LayoutModel.Zone zone, LayoutModel.Inverter inverter) {
        return zone == null || zone.inverterIds.contains(inverter.id);
    }

    private static LayoutModel.Meter meterOf(LayoutModel.SiteLayout site, LayoutModel.Inverter inverter) {
        for (LayoutModel.Meter meter : site.meters) {
            if (meter.inverterIds.contains(inverter.id)) {
                return meter;
            }
        }
        return null;
    }

    // ---- physical ----

    /** The groups of the site, or of the zone: those with a module of one of its inverters. */
    private List<LayoutModel.Group> groups(LayoutModel.SiteLayout site, LayoutModel.Zone zone) {
        List<LayoutModel.Group> groups = new ArrayList<>();
        for (LayoutModel.Group group : site.groups) {
            for (long inverterId : inverterIds(site, group)) {
                if (zone == null || zone.inverterIds.contains(inverterId)) {
                    groups.add(group);
                    break;
                }
            }
        }
        return groups;
    }

    private Set<Long> inverterIds(LayoutModel.SiteLayout site, LayoutModel.Group group) {
        Set<Long> ids = new LinkedHashSet<>();
        for (long moduleId : group.moduleIds) {
            LayoutModel.Module module = layouts.module(site.siteId, moduleId);
            if (module != null) {
                ids.add(module.inverter.id);
            }
        }
        return ids;
    }

    private void physical(HttpExchange exchange, LayoutModel.SiteLayout site, String zoneText) throws IOException {
        LayoutModel.Zone zone = zoneText == null ? null : layouts.zone(site, Long.parseLong(zoneText));
        List<LayoutModel.Group> groups = groups(site, zone);
        if ((zoneText != null && zone == null) || groups.isEmpty()) {
            error(exchange, 404, "no physical layout");
            return;
        }
        JsonArray inverters = new JsonArray();
        for (LayoutModel.Inverter inverter : site.inverters) {
            if (inZone(zone, inverter)) {
                JsonObject json = new JsonObject();
                json.addProperty("id", inverter.id);
                json.add("rectangle", rectangle(inverter.x, inverter.y, 76, 90, inverter.azimuth));
                inverters.add(json);
            }
        }
        JsonArray groupsJson = new JsonArray();
        for (LayoutModel.Group group : groups) {
            boolean vertical = "VERTICAL".equals(group.orientation);
            // cells: the breadth across, the length down (as the grid builder lays them out)
            double breadth = vertical ? group.moduleWidth : group.moduleHeight;
            double length = vertical ? group.moduleHeight : group.moduleWidth;
            JsonObject json = new JsonObject();
            json.addProperty("id", group.id);
            json.add("rectangle", rectangle(group.x, group.y,
                    group.columns * breadth + (group.columns - 1) * group.hSpacing,
                    group.rows * length + (group.rows - 1) * group.vSpacing, group.azimuth));
            json.addProperty("numOfOptimizers", group.moduleIds.size());
            json.addProperty("moduleWidth", group.moduleWidth);
            json.addProperty("moduleHeight", group.moduleHeight);
            json.addProperty("rows", group.rows);
            json.addProperty("columns", group.columns);
            json.addProperty("moduleTilt", group.tilt);
            json.addProperty("moduleOrientation", group.orientation);
            json.addProperty("hSpacing", group.hSpacing);
            json.addProperty("vSpacing", group.vSpacing);
            JsonArray modules = new JsonArray();
            for (int i = 0; i < group.moduleIds.size() && i < group.rows * group.columns; i++) {
                LayoutModel.Module module = layouts.module(site.siteId, group.moduleIds.get(i));
                if (module != null) {
                    JsonObject cell = new JsonObject();
                    cell.addProperty("id", module.id);
                    cell.addProperty("row", i / group.columns);
                    cell.addProperty("column", i % group.columns);
                    cell.addProperty("inverterId", module.inverter.id);
                    modules.add(cell);
                }
            }
            json.add("modules", modules);
            json.add("invertersIds", gson.toJsonTree(inverterIds(site, group)));
            groupsJson.add(json);
        }
        JsonObject body = new JsonObject();
        body.addProperty("fieldId", site.siteId);
        if (zone != null) {
            body.addProperty("zoneId", zone.id);
        }
        body.add("inverters", inverters);
        body.add("groups", groupsJson);
        StandInBackend.send(exchange, 200, "application/json", gson.toJson(body));
    }

    private static JsonObject rectangle(double x, double y, double width, double height, double azimuth) {
        JsonObject json = new JsonObject();
        json.addProperty("x", x);
        json.addProperty("y", y);
        json.addProperty("width", width);
        json.addProperty("height", height);
        json.addProperty("azimuth", azimuth);
        return json;
    }

    // ---- energy and info ----

    /** Energy of the site's components in one period, coloured by output per module against the best module. */
    private final class Energies {
        final LayoutModel.SiteLayout site;
        final LayoutModel.Period period;
        final double bestModuleWh;

        Energies(LayoutModel.SiteLayout site, LayoutModel.Period period) {
            this.site = site;
            this.period = period;
            double best = 0;
            for (LayoutModel.Module module : layouts.allModules(site)) {
                best = Math.max(best, layouts.energyWh(site, module, period, backend));
            }
            bestModuleWh = best;
        }

        /** Null for an id that is none of the site's components. */
        JsonObject of(long componentId) {
            List<LayoutModel.Module> modules = layouts.modulesBelow(site, componentId);
            if (modules.isEmpty()) {
                return null;
            }
            double wh = 0;
            for (LayoutModel.Module module : modules) {
                wh += layouts.energyWh(site, module, period, backend);
            }
            String color = color(bestModuleWh == 0 ? 0 : wh / modules.size() / bestModuleWh);
            JsonObject json = energyJson(wh);
            json.addProperty("color", color);
            json.addProperty("groupColor", color);
            return json;
        }
    }

    private static JsonObject energyJson(double wh) {
        String[] units = {"Wh", "kWh", "MWh", "GWh"};
        int unit = 0;
        while (Math.abs(wh) >= 1000 && unit < units.length - 1) {
            wh /= 1000;
            unit++;
        }
        JsonObject json = new JsonObject();
        json.addProperty("energy", Math.round(wh * 100) / 100.0);
        json.addProperty("units", units[unit]);
        return json;
    }

    /** From light blue (no output) to dark blue (the best module's output). */
    private static String color(double ratio) {
        double r = Math.max(0, Math.min(1, ratio));
        int[] low = {0x90, 0xCA, 0xF9};
        int[] high = {0x0D, 0x47, 0xA1};
        return String.format("#%02X%02X%02X", (int) Math.round(low[0] + (high[0] - low[0]) * r),
                (int) Math.round(low[1] + (high[1] - low[1]) * r), (int) Math.round(low[2] + (high[2] - low[2]) * r));
    }

    private void energy(HttpExchange exchange, LayoutModel.SiteLayout site, LayoutModel.Period period) throws IOException {
        List<Long> ids;
        try {
            JsonObject request = gson.fromJson(StandInBackend.readBody(exchange), JsonObject.class);
            ids = new ArrayList<>();
            if (request != null && request.has("reporterIds") && request.get("reporterIds").isJsonArray()) {
                for (JsonElement id : request.getAsJsonArray("reporterIds")) {
                    ids.add(id.getAsLong());
                }
            }
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            ids = null;
        }
        if (period == null || ids == null) {
            error(exchange, 400, "timeUnit (DAY..ALL) and a body {\"reporterIds\": [...]} are needed");
            return;
        }
        // the components asked for and those above them (string, inverter, meter), so the drawn
        // totals follow the period; none asked for: the meters and inverters
        Set<Long> answered = new LinkedHashSet<>(ids);
        for (long id : ids) {
            for (LayoutModel.Module module : layouts.modulesBelow(site, id)) {
                answered.add(module.string.id);
                answered.add(module.inverter.id);
                LayoutModel.Meter meter = meterOf(site, module.inverter);
                if (meter != null) {
                    answered.add(meter.id);
                }
            }
        }
        if (ids.isEmpty()) {
            for (LayoutModel.Meter meter : site.meters) {
                answered.add(meter.id);
            }
            for (LayoutModel.Inverter inverter : site.inverters) {
                answered.add(inverter.id);
            }
        }
        Energies energies = new Energies(site, period);
        JsonObject body = new JsonObject();
        for (long id : answered) {
            JsonObject energy = energies.of(id);
            if (energy != null) {
                body.add(String.valueOf(id), energy);
            }
        }
        StandInBackend.send(exchange, 200, "application/json", gson.toJson(body));
    }

    private void info(HttpExchange exchange, LayoutModel.SiteLayout site, List<Long> ids) throws IOException {
        JsonObject body = new JsonObject();
        Energies today = new Energies(site, LayoutModel.Period.DAY);
        Energies lifetime = new Energies(site, LayoutModel.Period.ALL);
        for (long id : ids) {
            List<LayoutModel.Module> modules = layouts.modulesBelow(site, id);
            if (modules.isEmpty()) {
                continue;
            }
            JsonObject info = new JsonObject();
            LayoutModel.Inverter inverter = null;
            for (LayoutModel.Inverter candidate : site.inverters) {
                if (candidate.id == id) {
                    inverter = candidate;
                }
            }
            LayoutModel.Module module = layouts.module(site.siteId, id);
            if (inverter != null) {
                info.addProperty("name", inverter.name);
                info.addProperty("serialNumber", inverter.serial);
                info.addProperty("manufacturer", inverter.manufacturer);
                info.addProperty("model", inverter.model);
            } else if (module != null) {
                info.addProperty("name", "Module " + (id - module.string.firstModuleId + 1));
                info.addProperty("serialNumber", module.serial);
                info.addProperty("manufacturer", module.string.moduleManufacturer);
                info.addProperty("model", module.string.moduleModel);
            }
            LocalDate last = null;
            for (LayoutModel.Module below : modules) {
                LocalDate date = layouts.lastReading(below);
                if (date != null && (last == null || date.isAfter(last))) {
                    last = date;
                }
            }
            info.addProperty("lastMeasurement", last == null ? null : last.toString());
            JsonObject measurements = new JsonObject();
            measurements.addProperty("Energy today", text(today.of(id)));
            measurements.addProperty("Lifetime energy", text(lifetime.of(id)));
            measurements.addProperty("Modules", String.valueOf(modules.size()));
            info.add("localizedMeasurements", measurements);
            // per phase (the app reads all three): today's energy shared evenly over the inverter's phases
            double wh = 0;
            for (LayoutModel.Module below : modules) {
                wh += layouts.energyWh(site, below, LayoutModel.Period.DAY, backend);
            }
            for (int phase = 1; phase <= 3; phase++) {
                JsonObject perPhase = new JsonObject();
                if (inverter != null && inverter.phases > 1 && phase <= inverter.phases) {
                    perPhase.addProperty("Energy today", text(energyJson(wh / inverter.phases)));
                }
                info.add("localizedPhase" + phase + "Measurements", perPhase);
            }
            body.add(String.valueOf(id), info);
        }
        StandInBackend.send(exchange, 200, "application/json", gson.toJson(body));
    }

    private static String text(JsonObject energy) {
        return energy == null ? "" : String.format(Locale.US, "%.2f %s", energy.get("energy").getAsDouble(),
                energy.get("units").getAsString());
    }

    // ---- low cost ----

    /**
     * The lowCostLayout part of GET site/{id}/isLowCostSiteForUser.json (which DashboardRoutes
     * answers for a low-cost site): the page of the site's layout for phones and tablets, on the
     * host the app called; null for a site without layout.
     */
    JsonObject lowCostLayout(long siteId, String host) {
        if (layouts.site(siteId) == null) {
            return null;
        }
        String page = "http://" + host + "/api/lowcost/layout/" + siteId;
        JsonObject mobile = new JsonObject();
        mobile.addProperty("url", page + "?device=mobile");
        JsonObject tablet = new JsonObject();
        tablet.addProperty("url", page + "?device=tablet");
        JsonObject lowCostLayout = new JsonObject();
        lowCostLayout.add("mobile", mobile);
        lowCostLayout.add("tablet", tablet);
        return lowCostLayout;
    }

    private void lowCostPage(HttpExchange exchange, LayoutModel.SiteLayout layout, BackendModel.Site site) throws IOException {
        Energies energies = new Energies(layout, LayoutModel.Period.DAY);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(site.name)).append("</title></head><body><h1>").append(escape(site.name)).append("</h1><ul>");
        for (LayoutModel.Inverter inverter : layout.inverters) {
            html.append("<li>").append(escape(inverter.name)).append(": ").append(text(energies.of(inverter.id)))
                    .append(" today</li>");
        }
        StandInBackend.send(exchange, 200, "text/html", html.append("</ul></body></html>").toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- requests and responses ----

    private static List<String> query(HttpExchange exchange, String name) {
        List<String> values = new ArrayList<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && StandInBackend.decode(pair.substring(0, eq)).equals(name)) {
                    values.add(StandInBackend.decode(pair.substring(eq + 1)));
                }
            }
        }
        return values;
    }

    private static List<Long> ids(List<String> values) {
        List<Long> ids = new ArrayList<>();
        for (String value : values) {
            for (String part : value.split(",")) {
                try {
                    ids.add(Long.parseLong(part.trim()));
                } catch (NumberFormatException e) {
                    // not an id: asks for nothing
                }
            }
        }
        return ids;
    }

    /** The period the query names, DAY when it names none; null for an unknown one. */
    private static LayoutModel.Period period(HttpExchange exchange, String name) {
        List<String> values = query(exchange, name);
        try {
            return values.isEmpty() ? LayoutModel.Period.DAY : LayoutModel.Period.valueOf(values.get(0));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        StandInBackend.send(exchange, code, "application/json", gson.toJson(body));
    }
}
