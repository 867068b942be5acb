package backend;

import com.sun.net.httpserver.HttpExchange;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in endpoint of the home-screen widgets (under /api/, signed in, for a site the user may
 * see): FieldApi (XML) GET field/{id}/fieldOverview: the site, its current power (W), the energy
 * of its day so far (Wh) and the time of that reading ("yyyy-MM-dd HH:mm:ss.SSS", the site's local
 * time), from the dashboard's readings. The other figures the widgets show come from the
 * dashboard's and charts' endpoints. The site list's rows also carry powerFlowUrl and lowCost
 * from the dashboard's seed, as the widgets read them from the picked site.
 */
final class WidgetRoutes {

    private static final Pattern OVERVIEW = Pattern.compile("field/(\\d+)/fieldOverview");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    private final BackendModel model;
    private final DashboardRoutes dashboard;

    /** The seed file holds the widgets' texts, added to the model's translations. */
    WidgetRoutes(BackendModel model, DashboardRoutes dashboard, Path seedFile) throws IOException {
        this.model = model;
        this.dashboard = dashboard;
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> locale : seed.getAsJsonObject("translations").entrySet()) {
            LinkedHashMap<String, String> texts = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> text : locale.getValue().getAsJsonObject().entrySet()) {
                texts.put(text.getKey(), text.getValue().getAsString());
            }
            model.addTranslations(locale.getKey(), texts);
        }
    }

    static boolean serves(String path) {
        return OVERVIEW.matcher(path).matches();
    }

    /** The power-flow URL and low-cost flag of a site-list row. */
    void siteFlags(Xml xml, BackendModel.Site site) {
        DashboardRoutes.SiteSeed seed = dashboard.seed(site.id);
        if (seed != null) {
            xml.element("lowCost", seed.lowCost);
            if (seed.powerFlow) {
                xml.element("powerFlowUrl", "site/" + site.id + "/currentPowerFlow.json");
            }
        }
    }

    void answer(HttpExchange exchange, String path, BackendModel.User user) throws IOException {
        Matcher m = OVERVIEW.matcher(path);
        m.matches();
        BackendModel.Site site = model.site(Long.parseLong(m.group(1)));
        if (site == null || !model.canSee(user, site) || dashboard.seed(site.id) == null) {
            StandInBackend.send(exchange, 403, "application/xml", "<error>no such site</error>");
            return;
        }
        DashboardRoutes.Reading r = dashboard.reading(site.id);
        Xml xml = new Xml().open("fieldOverview")
                .open("site")
                .element("id", site.id)
                .element("name", site.name)
                .element("type", site.type)
                .element("peakPower", site.peakPower);
        siteFlags(xml, site);
        xml.close("site")
                .element("currentPower", (float) r.pv)
                .element("lastDayEnergy", (float) r.todayWh)
                .element("lastUpdateTime", TIME.format(Instant.ofEpochMilli(r.time).atZone(ZoneId.of(site.timeZone))))
                .close("fieldOverview");
        StandInBackend.send(exchange, 200, "application/xml", xml.toString());
    }
}
