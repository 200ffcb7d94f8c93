/*
 * StubServer: a stand-in for the app's calc/rates server, for tests and local runs; not the real
 * service. It answers the app's form posts to /lccalc/<name>.php (on any Host header) with JSON
 * built from stubs/data.txt (logging endpoints just record what was posted), and hands every
 * other <name> to CalcEndpoints.handle. Plain JDK 17: com.sun.net.httpserver, no other libraries.
 *
 * Point the app's hosts at it with -Djdk.net.hosts.file=stubs/hosts (every host maps to
 * 127.0.0.1). The app's URLs carry no port, so a run that talks to the real client code needs
 * the stub on port 80.
 *
 * Run: java -cp <classes> [-Dlcstub.data=stubs/data.txt] lcstub.StubServer [port, default 80]
 */
package lcstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** Default location of the data file, relative to the working directory. */
    public static final String DEFAULT_DATA = "stubs/data.txt";

    private static final Pattern PATH = Pattern.compile("^/lccalc/([A-Za-z0-9_]+)\\.php$");

    /** rate_type values posted by ViewRate, mapped to the data-file table holding them. */
    private static final Map<String, String> RATE_TYPES = Map.of(
            "version_ck", "deposit",
            "version_lxsl", "tax",
            "version_gjjdk", "gjj",
            "version_sydk", "sy");

    /** Tables searched, in this order, for a rate key (gethistoricalrate's rate_name). */
    private static final List<String> RATE_TABLES = List.of("deposit", "sy", "gjj", "tax");

    /** Raw bodies and decoded forms received, per endpoint name (without ".php"). */
    private static final Map<String, List<String>> RAW = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, String>>> FORMS = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, List<Map<String, String>>> tables;
    private final Path dataFile;

    private StubServer(HttpServer server, ExecutorService executor,
                       Map<String, List<Map<String, String>>> tables, Path dataFile) {
        this.server = server;
        this.executor = executor;
        this.tables = tables;
        this.dataFile = dataFile;
    }

    // ------------------------------------------------------------------ lifecycle

    /** Binds 127.0.0.1:port (0 picks a free port, see {@link #port()}), starts, returns. */
    public static StubServer start(int port) {
        return start(port, findDataFile());
    }

    /** As {@link #start(int)}, with an explicit data file. */
    public static StubServer start(int port, Path dataFile) {
        Map<String, List<Map<String, String>>> tables = loadData(dataFile);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "lcstub-http");
                t.setDaemon(true);
                return t;
            });
            StubServer stub = new StubServer(http, pool, tables, dataFile);
            http.createContext("/", stub::handle);
            http.setExecutor(pool);
            http.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException("lcstub: cannot bind 127.0.0.1:" + port, e);
        }
    }

    /** Stops serving at once and releases the port. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The port actually bound. */
    public int port() {
        return server.getAddress().getPort();
    }

    public Path dataFile() {
        return dataFile;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 80;
        StubServer stub = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("[stub] listening on 127.0.0.1:" + stub.port()
                + ", data " + stub.dataFile().toAbsolutePath());
    }

    // ------------------------------------------------------------------ what was posted

    /** Raw form bodies posted to an endpoint ("loginfo" or "loginfo.php"), oldest first. */
    public static List<String> posted(String endpoint) {
        List<String> l = RAW.get(endpointName(endpoint));
        if (l == null) {
            return Collections.emptyList();
        }
        synchronized (l) {
            return new ArrayList<>(l);
        }
    }

    /** The same posts, decoded as UTF-8 form maps (insertion order kept). */
    public static List<Map<String, String>> postedForms(String endpoint) {
        List<Map<String, String>> l = FORMS.get(endpointName(endpoint));
        if (l == null) {
            return Collections.emptyList();
        }
        synchronized (l) {
            return new ArrayList<>(l);
        }
    }

    /** Forgets every recorded post. */
    public static void clearPosted() {
        RAW.clear();
        FORMS.clear();
    }

    private static String endpointName(String endpoint) {
        String n = endpoint == null ? "" : endpoint.trim();
        int slash = n.lastIndexOf('/');
        if (slash >= 0) {
            n = n.substring(slash + 1);
        }
        return n.endsWith(".php") ? n.substring(0, n.length() - 4) : n;
    }

    private static void record(String name, String raw, Map<String, String> form) {
        List<String> r = RAW.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
        List<Map<String, String>> f =
                FORMS.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
        r.add(raw);
        f.add(Collections.unmodifiableMap(form));
        StringBuilder line = new StringBuilder("[stub] ").append(name).append(':');
        for (Map.Entry<String, String> e : form.entrySet()) {
            line.append(' ').append(e.getKey()).append('=').append(e.getValue());
        }
        System.out.println(line);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Matcher m = PATH.matcher(ex.getRequestURI().getPath());
            if (!m.matches()) {
                reply(ex, 404, "{\"error\":\"not found\"}");
                return;
            }
            String name = m.group(1);
            byte[] bodyBytes;
            try (InputStream in = ex.getRequestBody()) {
                bodyBytes = in.readAllBytes();
            }
            String raw = new String(bodyBytes, StandardCharsets.UTF_8);
            if (raw.isEmpty() && ex.getRequestURI().getRawQuery() != null) {
                raw = ex.getRequestURI().getRawQuery();
            }
            Map<String, String> form = parseForm(raw);
            record(name, raw, form);

            String json = route(name, form);
            if (json == null) {
                json = CalcEndpoints.handle(name, form);
            }
            if (json == null) {
                reply(ex, 404, "{\"error\":\"unknown endpoint " + esc(name) + "\"}");
            } else {
                reply(ex, 200, json);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "{\"error\":" + q(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
    }

    /**
     * Always declares charset=UTF-8, so EntityUtils.toString(entity) without a charset decodes as
     * UTF-8 and not ISO-8859-1. The JSON writer also escapes every non-ASCII character as \\uXXXX,
     * so the body is plain ASCII and decodes the same under any charset.
     */
    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Decodes application/x-www-form-urlencoded (UTF-8); a repeated name keeps its last value. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    // ------------------------------------------------------------------ endpoints

    /** JSON for the data and log endpoints, or null when name is not one of them. */
    private String route(String name, Map<String, String> form) {
        switch (name) {
            // Logging posts: the clients read nothing back (only the status), so just record.
            case "loginfo":
            case "feedbackinfo":
            case "operationinfo":
            case "mailinfo":
                return "{\"result\":\"1\"}";
            case "getverinfo":
                return getVerInfo();
            case "getrateversion":
                return getRateVersion();
            case "getrateparams":
                return getRateParams(form.get("version"));
            case "getrateversionlist":
                return getRateVersionList(form.get("rate_type"));
            case "getpartrateparams":
                return getPartRateParams(form.get("rate_type"), form.get("version"));
            case "getdepositinfo":
                return listOf("depositrate_list", filter(table("bank"), "bankname", form.get("bankname")));
            case "gethistoricalrate":
                return getHistoricalRate(form.get("rate_name"), form.get("rate_version"));
            case "getsocialsecurityinfo":
                return listOf("jsbl_list", filter(table("social"), "city", form.get("city")));
            case "getexrateinfo":
                return getExRateInfo(form.get("version"), form.get("name"));
            default:
                return null;
        }
    }

    /** {"currvercode":"2","currvername":"2.0"}; strings, as the clients call getString. */
    private String getVerInfo() {
        List<Map<String, String>> ver = table("ver");
        Map<String, String> row = ver.isEmpty() ? Map.of() : ver.get(ver.size() - 1);
        Map<String, String> out = new LinkedHashMap<>();
        out.put("currvercode", row.getOrDefault("currvercode", "1"));
        out.put("currvername", row.getOrDefault("currvername", "1.0"));
        return obj(out);
    }

    /** Newest version of each rate group. Deposits share rate_version_sy in the app. */
    private String getRateVersion() {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("rateversion_sy", newestVersion("sy"));
        out.put("rateversion_gjj", newestVersion("gjj"));
        out.put("taxrateversion", newestVersion("tax"));
        return obj(out);
    }

    /** Every SysConfig rate key, from each table's row in effect at version (default: newest). */
    private String getRateParams(String version) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String t : RATE_TABLES) {
            Map<String, String> row = blank(version) ? newest(t) : inEffect(t, version);
            if (row != null) {
                row.forEach((k, v) -> {
                    if (!k.equals("version")) {
                        out.put(k, v);
                    }
                });
            }
        }
        return obj(out);
    }

    /** {"versionlist":["20141122",...]}, newest first; empty for an unknown rate_type. */
    private String getRateVersionList(String rateType) {
        String t = RATE_TYPES.get(rateType == null ? "" : rateType.trim());
        List<String> versions = new ArrayList<>();
        if (t != null) {
            for (Map<String, String> row : sortedByVersion(t)) {
                versions.add(row.get("version"));
            }
            Collections.reverse(versions);
        }
        StringBuilder sb = new StringBuilder("{\"versionlist\":[");
        for (int i = 0; i < versions.size(); i++) {
            sb.append(i > 0 ? "," : "").append(q(versions.get(i)));
        }
        return sb.append("]}").toString();
    }

    /**
     * The rate row of one group in effect at version. ViewRate reads the tax rate under the key
     * "1" (a PHP fetch_array numeric index), so the tax answer carries it under "1" as well as
     * under deposit_taxrate. Unknown type or a date before the first version gives {}.
     */
    private String getPartRateParams(String rateType, String version) {
        String t = RATE_TYPES.get(rateType == null ? "" : rateType.trim());
        Map<String, String> row = t == null ? null : (blank(version) ? newest(t) : inEffect(t, version));
        if (row == null) {
            return "{}";
        }
        Map<String, String> out = new LinkedHashMap<>(row);
        if (t.equals("tax")) {
            out.put("1", row.get("deposit_taxrate"));
        }
        return obj(out);
    }

    /** {"result":"3.25"}: rate_name's value in effect at the yyyyMMdd rate_version, or "0". */
    private String getHistoricalRate(String rateName, String date) {
        String result = "0";
        if (!blank(rateName) && !blank(date) && !rateName.trim().equals("version")) {
            for (String t : RATE_TABLES) {
                List<Map<String, String>> rows = table(t);
                if (!rows.isEmpty() && rows.get(0).containsKey(rateName.trim())) {
                    Map<String, String> row = inEffect(t, date);
                    if (row != null) {
                        result = row.get(rateName.trim());
                    }
                    break;
                }
            }
        }
        return "{\"result\":" + q(result) + "}";
    }

    /**
     * {"version":"20141201","namelist":[{"name":"美元","value":"614.55"},...]}: the quote in effect
     * at the posted version (blank: newest), optionally only the currency called name.
     */
    private String getExRateInfo(String version, String name) {
        String v = blank(version) ? newestVersion("exrate") : inEffectVersion("exrate", version);
        List<Map<String, String>> items = new ArrayList<>();
        for (Map<String, String> row : table("exrate")) {
            if (v != null && v.equals(row.get("version"))
                    && (blank(name) || name.trim().equals(row.get("name")))) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("name", row.get("name"));
                item.put("value", row.get("value"));
                items.add(item);
            }
        }
        String shown = v != null ? v : (version == null ? "" : version.trim());
        return "{\"version\":" + q(shown) + "," + listBody("namelist", items) + "}";
    }

    // ------------------------------------------------------------------ table helpers

    private List<Map<String, String>> table(String name) {
        return tables.getOrDefault(name, Collections.emptyList());
    }

    private static List<Map<String, String>> filter(List<Map<String, String>> rows, String col, String want) {
        if (blank(want)) {
            return rows;
        }
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows) {
            if (want.trim().equals(r.get(col))) {
                out.add(r);
            }
        }
        return out;
    }

    private List<Map<String, String>> sortedByVersion(String t) {
        List<Map<String, String>> rows = new ArrayList<>(table(t));
        rows.sort(Comparator.comparingLong(r -> versionNumber(r.get("version"))));
        return rows;
    }

    private Map<String, String> newest(String t) {
        List<Map<String, String>> rows = sortedByVersion(t);
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    private String newestVersion(String t) {
        Map<String, String> row = newest(t);
        return row == null ? "0" : row.get("version");
    }

    /** The row with the greatest version <= date, or null (none, or date not a number). */
    private Map<String, String> inEffect(String t, String date) {
        long d = versionNumber(date);
        Map<String, String> best = null;
        if (d < 0) {
            return null;
        }
        for (Map<String, String> row : sortedByVersion(t)) {
            if (versionNumber(row.get("version")) <= d) {
                best = row;
            }
        }
        return best;
    }

    private String inEffectVersion(String t, String date) {
        Map<String, String> row = inEffect(t, date);
        return row == null ? null : row.get("version");
    }

    /** yyyyMMdd (or yyyy-MM-dd) as a number; -1 when not a date-like number. */
    private static long versionNumber(String v) {
        if (v == null) {
            return -1;
        }
        String digits = v.trim().replace("-", "").replace("/", "");
        if (digits.isEmpty() || digits.length() > 18 || !digits.chars().allMatch(Character::isDigit)) {
            return -1;
        }
        return Long.parseLong(digits);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ------------------------------------------------------------------ data file

    /**
     * -Dlcstub.data if set; else stubs/data.txt under the working directory; else data.txt or
     * stubs/data.txt next to, or in a parent of, the directory (or jar) the class came from.
     */
    static Path findDataFile() {
        String prop = System.getProperty("lcstub.data");
        if (!blank(prop)) {
            return Paths.get(prop.trim());
        }
        Path cwd = Paths.get(DEFAULT_DATA);
        if (Files.isRegularFile(cwd)) {
            return cwd;
        }
        try {
            CodeSource cs = StubServer.class.getProtectionDomain().getCodeSource();
            if (cs != null && cs.getLocation() != null) {
                Path p = Paths.get(cs.getLocation().toURI()).toAbsolutePath();
                for (int i = 0; p != null && i < 6; i++, p = p.getParent()) {
                    for (Path c : new Path[] {p.resolve(DEFAULT_DATA), p.resolve("data.txt")}) {
                        if (Files.isRegularFile(c)) {
                            return c;
                        }
                    }
                }
            }
        } catch (URISyntaxException | RuntimeException e) {
            // fall through to the default path; loadData reports it missing
        }
        return cwd;
    }

    /** Reads the line format described at the top of stubs/data.txt. */
    static Map<String, List<Map<String, String>>> loadData(Path file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("lcstub: cannot read data file " + file.toAbsolutePath()
                    + " (set -Dlcstub.data=...)", e);
        }
        Map<String, List<String>> columns = new LinkedHashMap<>();
        Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
        int n = 0;
        for (String line : lines) {
            n++;
            String s = line.strip();
            if (n == 1 && s.startsWith("\uFEFF")) {
                s = s.substring(1).strip();
            }
            if (s.isEmpty() || s.startsWith("#")) {
                continue;
            }
            boolean header = s.startsWith("=");
            String[] f = (header ? s.substring(1) : s).split("\\|", -1);
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].strip();
            }
            String table = f[0];
            if (header) {
                List<String> cols = new ArrayList<>();
                for (int i = 1; i < f.length; i++) {
                    cols.add(f[i]);
                }
                columns.put(table, cols);
                tables.computeIfAbsent(table, k -> new ArrayList<>());
                continue;
            }
            List<String> cols = columns.get(table);
            if (cols == null) {
                throw new IllegalArgumentException(file + ":" + n + ": row of table '" + table
                        + "' before its '=" + table + "|...' header");
            }
            if (f.length - 1 != cols.size()) {
                throw new IllegalArgumentException(file + ":" + n + ": table '" + table + "' has "
                        + cols.size() + " columns, row has " + (f.length - 1));
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < cols.size(); i++) {
                row.put(cols.get(i), f[i + 1]);
            }
            tables.get(table).add(Collections.unmodifiableMap(row));
        }
        return tables;
    }

    // ------------------------------------------------------------------ JSON text

    private static String listOf(String key, List<Map<String, String>> rows) {
        return "{" + listBody(key, rows) + "}";
    }

    private static String listBody(String key, List<Map<String, String>> rows) {
        StringBuilder sb = new StringBuilder(q(key)).append(":[");
        for (int i = 0; i < rows.size(); i++) {
            sb.append(i > 0 ? "," : "").append(obj(rows.get(i)));
        }
        return sb.append(']').toString();
    }

    /** A flat JSON object whose values are all strings (the clients read them with getString). */
    static String obj(Map<String, String> m) {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, String> e : m.entrySet()) {
            sb.append(first ? "" : ",").append(q(e.getKey())).append(':').append(q(e.getValue()));
            first = false;
        }
        return sb.append('}').toString();
    }

    /** A JSON string literal; null becomes "". */
    static String q(String s) {
        return "\"" + esc(s) + "\"";
    }

    /** JSON string escaping; everything outside printable ASCII becomes \\uXXXX. */
    static String esc(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c > 0x7e) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
