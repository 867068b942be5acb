// Stands in for the data of the monitoring backend servers (which can't be had here): the
// in-memory model that StandInBackend answers from, seeded from stubs/backend/seed.json.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Users, accounts, sites, translations, terms and registration state, plus the rules the backend
 * applies to them: who sees which site, search, sort and paging of the site list, sessions, and
 * self-registration. All methods are synchronized: the server answers on several threads.
 */
public final class BackendModel {

    /** Account id of the vendor's own staff, who see every site. */
    public static final long VENDOR_ACCOUNT_ID = 32;

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    // ---- seed types (field names as in seed.json) ----

    public static final class Seed {
        String defaultLocale;
        List<String> services = new ArrayList<>();
        Country country;
        GlobalProperties globalProperties;
        Terms terms;
        List<Account> accounts = new ArrayList<>();
        List<LocaleInfo> locales = new ArrayList<>();
        Map<String, LinkedHashMap<String, String>> translations = new LinkedHashMap<>();
        List<Site> sites = new ArrayList<>();
        List<User> users = new ArrayList<>();
    }

    public static final class Country {
        public String countryName;
        public String countryCode;
    }

    public static final class GlobalProperties {
        public boolean disableInAppReview;
    }

    public static final class Terms {
        public String version;
        public long versionTS;
    }

    public static final class Account {
        public long id;
        public String name;
    }

    public static final class LocaleInfo {
        public String code;
        public String name;
    }

    public static final class Site {
        public long id;
        public String name;
        public String type;
        public float peakPower;
        public String imageName;
        public Long accountId;
        public String country;
        public String state;
        public String city;
        public String zip;
        public String address;
        public String timeZone;
        public double latitude;
        public String currency;
        public List<String> inverterSerials = new ArrayList<>();
    }

    public static final class User {
        public String email;
        public String password;
        public String firstName;
        public String lastName;
        public String locale;
        /** "Metrics" or "Imperial". */
        public String metrics = "Metrics";
        /** "Owner", "Installer" or "Employee". */
        public String role = "Owner";
        public Long accountId;
        public boolean trustedInstaller;
        public List<String> services;
        /** Sites the user owns (installers and staff see sites through their account). */
        public List<Long> sites = new ArrayList<>();
        public String acceptedTermsVersion;
        public long acceptedTermsTS;
        /** A limited account: sees its sites but with a banner, set by the installer. */
        public boolean limited;
        /** The site the user asked to be linked to, waiting for the installer's approval. */
        public Long pendingSiteId;
        /** How many times the pending request was sent again. */
        public int approvalRequestsResent;
        /** Self-registered users have an activation mail out until they open it. */
        public boolean emailVerified = true;
        public int activationMailsSent;
        public String registeredSerial;
    }

    /** A signed-in session: the JSESSIONID and CSRF-TOKEN cookie values. */
    public static final class Session {
        public final String id;
        public final String csrfToken;
        public final String email;

        Session(String id, String csrfToken, String email) {
            this.id = id;
            this.csrfToken = csrfToken;
            this.email = email;
        }
    }

    /** One page of the site list: the total that matched and the rows asked for. */
    public static final class SitePage {
        public final int total;
        public final List<Site> sites;

        SitePage(int total, List<Site> sites) {
            this.total = total;
            this.sites = sites;
        }
    }

    /** Outcome of a self-registration: PASSED, or FAILED with the reason. */
    public static final class Registration {
        public final boolean passed;
        public final String reason;

        Registration(boolean passed, String reason) {
            this.passed = passed;
            this.reason = reason;
        }
    }

    private final Seed seed;
    private final Map<String, User> usersByEmail = new LinkedHashMap<>();
    private final Map<Long, Site> sitesById = new LinkedHashMap<>();
    private final Map<Long, Account> accountsById = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private BackendModel(Seed seed) {
        this.seed = seed;
        for (Account account : seed.accounts) {
            accountsById.put(account.id, account);
        }
        for (Site site : seed.sites) {
            sitesById.put(site.id, site);
        }
        for (User user : seed.users) {
            if (user.services == null) {
                user.services = new ArrayList<>(seed.services);
            }
            usersByEmail.put(key(user.email), user);
        }
    }

    public static BackendModel load(Path seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            Seed seed = new Gson().fromJson(reader, Seed.class);
            if (seed == null) {
                throw new IOException("empty seed: " + seedFile);
            }
            return new BackendModel(seed);
        }
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    // ---- sessions ----

    /** Checks the password; a new session on success, null otherwise. */
    public synchronized Session login(String email, String password) {
        User user = usersByEmail.get(key(email));
        if (user == null || password == null || !password.equals(user.password)) {
            return null;
        }
        Session session = new Session(token(), token(), user.email);
        sessions.put(session.id, session);
        return session;
    }

    public synchronized void logout(String sessionId) {
        if (sessionId != null) {
            sessions.remove(sessionId);
        }
    }

    public synchronized Session session(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    public synchronized User user(Session session) {
        return session == null ? null : usersByEmail.get(key(session.email));
    }

    public synchronized User findUser(String email) {
        return usersByEmail.get(key(email));
    }

    private String token() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---- users and accounts ----

    public synchronized Account account(Long accountId) {
        return accountId == null ? null : accountsById.get(accountId);
    }

    /** The role the user details carry: the two limitation states win over the plain role. */
    public synchronized String accountRole(User user) {
        if (user.limited) {
            return "LimitedAccount";
        }
        if (user.pendingSiteId != null) {
            return "PendingApprovalAccount";
        }
        return user.role;
    }

    // ---- sites ----

    public synchronized boolean canSee(User user, Site site) {
        if (user == null || site == null) {
            return false;
        }
        if (user.accountId != null && user.accountId == VENDOR_ACCOUNT_ID) {
            return true;
        }
        if (user.accountId != null && user.accountId.equals(site.accountId)) {
            return true;
        }
        return user.sites.contains(site.id);
    }

    public synchronized Site site(long siteId) {
        return sitesById.get(siteId);
    }

    /**
     * The user's sites matching searchText (in name, address or id, ignoring case), sorted by
     * sortProperty ("name", "peakPower", "id", "city" or "country") in sortOrder ("ASC" or
     * "DESC"), from startIndex on, at most size rows.
     */
    public synchronized SitePage searchSites(User user, String searchText, String sortProperty, String sortOrder,
                                             int startIndex, int size) {
        List<Site> matching = new ArrayList<>();
        String needle = searchText == null ? "" : searchText.trim().toLowerCase(Locale.ROOT);
        for (Site site : sitesById.values()) {
            if (canSee(user, site) && (needle.isEmpty() || matches(site, needle))) {
                matching.add(site);
            }
        }
        Comparator<Site> order = comparator(sortProperty);
        if ("DESC".equalsIgnoreCase(sortOrder)) {
            order = order.reversed();
        }
        Collections.sort(matching, order.thenComparingLong(s -> s.id));
        int from = Math.min(Math.max(startIndex, 0), matching.size());
        int to = Math.min(from + Math.max(size, 0), matching.size());
        return new SitePage(matching.size(), new ArrayList<>(matching.subList(from, to)));
    }

    /** Whether the list sorts by sortProperty (none given means by name). */
    public static boolean isSortProperty(String sortProperty) {
        return sortProperty == null || comparatorOrNull(sortProperty) != null;
    }

    private static Comparator<Site> comparator(String sortProperty) {
        Comparator<Site> comparator = comparatorOrNull(sortProperty == null ? "name" : sortProperty);
        return comparator != null ? comparator : comparatorOrNull("name");
    }

    private static Comparator<Site> comparatorOrNull(String sortProperty) {
        switch (sortProperty) {
            case "name":
                return Comparator.comparing(s -> lower(s.name));
            case "peakPower":
                return Comparator.comparingDouble(s -> s.peakPower);
            case "id":
                return Comparator.comparingLong(s -> s.id);
            case "city":
                return Comparator.comparing(s -> lower(s.city));
            case "country":
                return Comparator.comparing(s -> lower(s.country));
            default:
                return null;
        }
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static boolean matches(Site site, String needle) {
        return lower(site.name).contains(needle) || lower(site.address).contains(needle)
                || lower(site.city).contains(needle) || lower(site.state).contains(needle)
                || lower(site.country).contains(needle) || lower(site.zip).contains(needle)
                || String.valueOf(site.id).contains(needle);
    }

    // ---- translations, locales, country, properties, terms ----

    public synchronized List<LocaleInfo> locales() {
        return new ArrayList<>(seed.locales);
    }

    /** The translations of a locale; an unknown locale gets the default locale's. */
    public synchronized Map<String, String> translations(String localeCode) {
        Map<String, String> translations = seed.translations.get(localeCode);
        if (translations == null) {
            translations = seed.translations.get(seed.defaultLocale);
        }
        return translations == null ? Collections.<String, String>emptyMap() : new LinkedHashMap<>(translations);
    }

    /** Adds translations of a locale (areas that keep their own seed bring their texts here). */
    public synchronized void addTranslations(String localeCode, Map<String, String> more) {
        LinkedHashMap<String, String> translations = seed.translations.get(localeCode);
        if (translations == null) {
            seed.translations.put(localeCode, translations = new LinkedHashMap<>());
        }
        translations.putAll(more);
    }

    /** The user's language, as the app's preferences set it. */
    public synchronized void updateLocale(User user, String locale) {
        user.locale = locale;
    }

    public synchronized Country country() {
        return seed.country;
    }

    public synchronized GlobalProperties globalProperties() {
        return seed.globalProperties;
    }

    public synchronized Terms terms() {
        return seed.terms;
    }

    public synchronized boolean hasAcceptedTerms(User user) {
        return seed.terms == null || seed.terms.version.equals(user.acceptedTermsVersion);
    }

    /** Records the acceptance when it names the current version; false otherwise. */
    public synchronized boolean acceptTerms(User user, String version, Long versionTS) {
        if (seed.terms == null || !seed.terms.version.equals(version)
                || versionTS == null || versionTS != seed.terms.versionTS) {
            return false;
        }
        user.acceptedTermsVersion = version;
        user.acceptedTermsTS = versionTS;
        return true;
    }

    // ---- registration ----

    /**
     * Adds an owner who asks for the site whose inverter carries serialNumber. The new user can
     * log in at once; the site stays hidden until the installer approves (pendingSiteId), and
     * the activation mail counts as sent.
     */
    public synchronized Registration selfRegister(String firstName, String lastName, String email, String password,
                                                  String serialNumber, String locale) {
        if (isBlank(firstName) || isBlank(lastName)) {
            return new Registration(false, "name missing");
        }
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return new Registration(false, "invalid email");
        }
        if (usersByEmail.containsKey(key(email))) {
            return new Registration(false, "email already registered");
        }
        if (password == null || password.length() < 8) {
            return new Registration(false, "password too short");
        }
        Site site = siteBySerial(serialNumber);
        if (site == null) {
            return new Registration(false, "unknown serial number");
        }
        User user = new User();
        user.email = email.trim();
        user.password = password;
        user.firstName = firstName.trim();
        user.lastName = lastName.trim();
        user.locale = seed.translations.containsKey(locale) ? locale : seed.defaultLocale;
        user.services = new ArrayList<>(seed.services);
        user.pendingSiteId = site.id;
        user.emailVerified = false;
        user.activationMailsSent = 1;
        user.registeredSerial = serialNumber.trim();
        usersByEmail.put(key(user.email), user);
        return new Registration(true, null);
    }

    private Site siteBySerial(String serialNumber) {
        if (isBlank(serialNumber)) {
            return null;
        }
        for (Site site : sitesById.values()) {
            for (String serial : site.inverterSerials) {
                if (serial.equalsIgnoreCase(serialNumber.trim())) {
                    return site;
                }
            }
        }
        return null;
    }

    /** Sends the activation mail again, which only a not yet activated user has. */
    public synchronized boolean resendActivationMail(String email) {
        User user = usersByEmail.get(key(email));
        if (user == null || user.emailVerified) {
            return false;
        }
        user.activationMailsSent++;
        return true;
    }

    /** Sends the pending access request to the installer again, if there is one. */
    public synchronized boolean resendApprovalRequest(User user) {
        if (user.pendingSiteId == null) {
            return false;
        }
        user.approvalRequestsResent++;
        return true;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- EV charger setup (ChargerSetupRoutes) ----

    /** The serials of the chargers added to each site. */
    private final Map<Long, List<String>> chargersBySite = new HashMap<>();

    /** A new site that the user owns, with the next free id. */
    public synchronized Site createOwnerSite(User user, String name, String country, String state, String city,
                                             String zip, String address) {
        Site site = new Site();
        site.id = sitesById.keySet().stream().mapToLong(Long::longValue).max().orElse(1000) + 1;
        site.name = name;
        site.type = "CONSUMPTION";
        site.country = country;
        site.state = state;
        site.city = city;
        site.zip = zip;
        site.address = address;
        sitesById.put(site.id, site);
        user.sites.add(site.id);
        return site;
    }

    /** Adds the charger to the site; false when it already belongs to another site. */
    public synchronized boolean addCharger(long siteId, String serial) {
        for (Map.Entry<Long, List<String>> e : chargersBySite.entrySet()) {
            if (e.getKey() != siteId && e.getValue().contains(serial)) {
                return false;
            }
        }
        List<String> chargers = chargersBySite.computeIfAbsent(siteId, id -> new ArrayList<>());
        if (!chargers.contains(serial)) {
            chargers.add(serial);
        }
        return true;
    }

    public synchronized List<String> chargers(long siteId) {
        return new ArrayList<>(chargersBySite.getOrDefault(siteId, new ArrayList<>()));
    }
}
