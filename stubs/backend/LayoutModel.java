// Stands in for the site-layout data of the monitoring backend (which can't be had here): per site
// a physical layout (module groups with position, rotation and grid; inverters), a logical tree
// (meters, inverters, strings, modules), zones, Advantedge optimizers, and
// daily module readings from which the energy of every component is computed for each period.
// Seeded from stubs/backend/layout.json; the readings are made at load from each module's seeded
// daily yield, one per day back to the site's first reading.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * The layout rules: a layout of at most {@code expandedMaxModules} modules comes whole (expanded);
 * a larger one comes down to the inverters, whose strings and modules are sent for the inverters
 * asked for as reporters. A zone holds some inverters, their meters and the groups they feed.
 * Energy of a period (DAY, WEEK, MONTH, YEAR, ALL, counted in the site's time zone up to today) is
 * the sum of the module readings below the component.
 */
public final class LayoutModel {

    // ---- seed types (field names as in layout.json) ----

    static final class Seed {
        int expandedMaxModules = 12;
        List<SiteLayout> sites = new ArrayList<>();
    }

    public static final class SiteLayout {
        public long siteId;
        public List<String> hierarchyColors = new ArrayList<>();
        public List<String> optimizers = new ArrayList<>();
        public int readingDays = 365;
        public List<Meter> meters = new ArrayList<>();
        public List<Inverter> inverters = new ArrayList<>();
        public List<Group> groups = new ArrayList<>();
        public List<Zone> zones = new ArrayList<>();
    }

    public static final class Meter {
        public long id;
        public String name;
        public String serial;
        public List<Long> inverterIds = new ArrayList<>();
    }

    public static final class Inverter {
        public long id;
        public String name;
        public String serial;
        public String manufacturer;
        public String model;
        public int phases = 1;
        public double x;
        public double y;
        public double azimuth;
        public List<Str> strings = new ArrayList<>();
    }

    /** A string of modules: ids firstModuleId .. firstModuleId + count - 1. */
    public static final class Str {
        public long id;
        public String name;
        public long firstModuleId;
        public int count;
        public double dailyWh;
        public String moduleManufacturer;
        public String moduleModel;
    }

    /** A module group: rows x columns cells filled row by row with the listed module ids. */
    public static final class Group {
        public long id;
        public double x;
        public double y;
        public double azimuth;
        public int rows;
        public int columns;
        public double moduleWidth;
        public double moduleHeight;
        public double tilt;
        public String orientation;
        public double hSpacing;
        public double vSpacing;
        public List<Long> moduleIds = new ArrayList<>();
    }

    public static final class Zone {
        public long id;
        public String name;
        public List<Long> inverterIds = new ArrayList<>();
    }

    /** One module as the model keeps it. */
    public static final class Module {
        public final long id;
        public final String serial;
        public final Str string;
        public final Inverter inverter;
        final NavigableMap<LocalDate, Double> dailyWh = new TreeMap<>();

        Module(long id, String serial, Str string, Inverter inverter) {
            this.id = id;
            this.serial = serial;
            this.string = string;
            this.inverter = inverter;
        }
    }

    public enum Period { DAY, WEEK, MONTH, YEAR, ALL }

    private final int expandedMaxModules;
    private final Map<Long, SiteLayout> sites = new LinkedHashMap<>();
    private final Map<Long, Map<Long, Module>> modulesBySite = new LinkedHashMap<>();

    private LayoutModel(Seed seed, BackendModel backend) {
        expandedMaxModules = seed.expandedMaxModules;
        for (SiteLayout site : seed.sites) {
            sites.put(site.siteId, site);
            Map<Long, Module> modules = new LinkedHashMap<>();
            LocalDate today = today(backend, site.siteId);
            for (Inverter inverter : site.inverters) {
                for (Str string : inverter.strings) {
                    for (int i = 0; i < string.count; i++) {
                        long id = string.firstModuleId + i;
                        Module module = new Module(id, serial(inverter, id), string, inverter);
                        for (int d = 0; d < site.readingDays; d++) {
                            LocalDate day = today.minusDays(d);
                            module.dailyWh.put(day, reading(string.dailyWh, id, day));
                        }
                        modules.put(id, module);
                    }
                }
            }
            modulesBySite.put(site.siteId, modules);
        }
    }

    public static LayoutModel load(Path seedFile, BackendModel backend) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            Seed seed = new Gson().fromJson(reader, Seed.class);
            return new LayoutModel(seed == null ? new Seed() : seed, backend);
        }
    }

    private static String serial(Inverter inverter, long moduleId) {
        return String.format("%s-%04X", inverter.serial.substring(0, 4), moduleId % 0x10000);
    }

    /**
     * A day's yield: the module's daily yield, scaled by the season (0.45 in midwinter to 1 in
     * midsummer) and by a small spread of its own (up to -12%) that varies from day to day.
     */
    private static double reading(double dailyWh, long moduleId, LocalDate day) {
        double season = 0.725 - 0.275 * Math.cos(2 * Math.PI * (day.getDayOfYear() - 10) / 365.0);
        long h = (moduleId * 31 + day.toEpochDay()) * 2654435761L;
        double spread = 1 - ((h >>> 7) % 1200) / 10000.0 - (moduleId % 7) * 0.01;
        return Math.round(dailyWh * season * spread * 10) / 10.0;
    }

    private static LocalDate today(BackendModel backend, long siteId) {
        BackendModel.Site site = backend.site(siteId);
        ZoneId zone = site == null || site.timeZone == null ? ZoneId.of("UTC") : ZoneId.of(site.timeZone);
        return LocalDate.now(zone);
    }

    // ---- queries ----

    public synchronized SiteLayout site(long siteId) {
        return sites.get(siteId);
    }

    public synchronized Module module(long siteId, long moduleId) {
        Map<Long, Module> modules = modulesBySite.get(siteId);
        return modules == null ? null : modules.get(moduleId);
    }

    public synchronized int moduleCount(long siteId) {
        Map<Long, Module> modules = modulesBySite.get(siteId);
        return modules == null ? 0 : modules.size();
    }

    public boolean isExpanded(long siteId) {
        return moduleCount(siteId) <= expandedMaxModules;
    }

    public synchronized Zone zone(SiteLayout site, long zoneId) {
        for (Zone zone : site.zones) {
            if (zone.id == zoneId) {
                return zone;
            }
        }
        return null;
    }

    /** The modules below a component (meter, inverter, string or module) of the site; empty if none. */
    public synchronized List<Module> modulesBelow(SiteLayout site, long componentId) {
        List<Module> below = new ArrayList<>();
        for (Module module : modulesBySite.get(site.siteId).values()) {
            if (module.id == componentId || module.string.id == componentId || module.inverter.id == componentId
                    || meterOf(site, module.inverter.id) == componentId) {
                below.add(module);
            }
        }
        return below;
    }

    /** The site's whole logical tree (its root) has every module below it. */
    public synchronized List<Module> allModules(SiteLayout site) {
        return new ArrayList<>(modulesBySite.get(site.siteId).values());
    }

    private static long meterOf(SiteLayout site, long inverterId) {
        for (Meter meter : site.meters) {
            if (meter.inverterIds.contains(inverterId)) {
                return meter.id;
            }
        }
        return Long.MIN_VALUE;
    }

    /** A module's energy in the period, in Wh, up to and including the site's today. */
    public synchronized double energyWh(SiteLayout site, Module module, Period period, BackendModel backend) {
        LocalDate today = today(backend, site.siteId);
        LocalDate from;
        switch (period) {
            case DAY: from = today; break;
            case WEEK: from = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)); break;
            case MONTH: from = today.withDayOfMonth(1); break;
            case YEAR: from = today.withDayOfYear(1); break;
            default: from = LocalDate.MIN;
        }
        double sum = 0;
        for (double wh : module.dailyWh.subMap(from, true, today, true).values()) {
            sum += wh;
        }
        return sum;
    }

    /** The date of the module's last reading, or null. */
    public synchronized LocalDate lastReading(Module module) {
        return module.dailyWh.isEmpty() ? null : module.dailyWh.lastKey();
    }
}
