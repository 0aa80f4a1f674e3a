// Stand-in for the app's web service (form posts under http://bcnvisual.bcn.cat/webservice/),
// its photo server (http://bcnvisual.bcn.cat/foto/) and the RSS feeds
// (http://barcelonacultura.bcn.cat/rss, /es/rss, /en/rss), and the few Twitter endpoints of the
// tweet screen's sign-in and post (http://api.twitter.com/oauth/..., /1.1/statuses/update.json,
// reached through twitter4j's URL settings; the account is the data file's "twitter"). It
// answers on 127.0.0.1 port 80 from a data file (stubs/data/standin.json) and the photo folder
// beside it (stubs/data/foto/); the host names are pointed at this machine with
// -Djdk.net.hosts.file=stubs/hosts.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's JSON form services, photo files, per-language RSS feeds and a few Twitter OAuth
 * and status endpoints on loopback port 80, all answered from one JSON data file read once at
 * construction and a photo folder beside it. Requests go through handle, which routes by path
 * prefix to service, servePhoto, rss or twitter, and turns a RuntimeException or JSONException
 * into a 500 reply. start keeps one instance per JVM and replaces it when a different data file is
 * asked for. The OAuth callbacks and posted statuses live in memory only, for that instance.
 */
public final class StandInServer {

    public static final int PORT = 80;
    private static StandInServer running;

    private final File dataFile;
    private final Path fotoDir;
    private final JSONObject data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, String> callbacks = new ConcurrentHashMap<>();   // request token -> callback URL
    private final List<String> statuses = new CopyOnWriteArrayList<>();

    private StandInServer(File dataFile) throws IOException {
        this.dataFile = dataFile.getCanonicalFile();
        this.fotoDir = new File(this.dataFile.getParentFile(), "foto").toPath().normalize();
        try {
            this.data = new JSONObject(Files.readString(this.dataFile.toPath(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad data file " + this.dataFile + ": " + e.getMessage(), e);
        }
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server once per JVM; a second call returns it, or restarts it on another data file. */
    public static synchronized StandInServer start(File dataFile) {
        try {
            File wanted = (dataFile != null ? dataFile : defaultDataFile()).getCanonicalFile();
            if (running != null && running.dataFile.equals(wanted)) return running;
            if (running != null) running.stop();
            running = new StandInServer(wanted);
            return running;
        } catch (IOException e) {
            throw new UncheckedIOException("Stand-in server could not start on 127.0.0.1:" + PORT, e);
        }
    }

    public void stop() {
        synchronized (StandInServer.class) {
            http.stop(0);
            pool.shutdownNow();
            if (running == this) running = null;
        }
    }

    public File dataFile() {
        return dataFile;
    }

    /** The status texts posted to statuses/update, oldest first. */
    public List<String> statuses() {
        return statuses;
    }

    /** stubs/data/standin.json, looked for from the working directory and from this class's location upwards. */
    public static File defaultDataFile() {
        List<File> starts = new ArrayList<>();
        starts.add(new File(System.getProperty("user.dir")).getAbsoluteFile());
        try {
            starts.add(new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory is enough
        }
        for (File dir : starts) {
            for (File d = dir; d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/data/standin.json");
                if (f.isFile()) return f;
            }
        }
        return new File("stubs/data/standin.json");
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? new File(args[0]) : defaultDataFile());
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT + "/ using " + s.dataFile);
    }

    // ---- routing ------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/webservice/")) {
                String body = service(path.substring("/webservice/".length()), readParams(ex));
                if (body == null) send(ex, 404, "text/plain; charset=utf-8", bytes("Not found"));
                else send(ex, 200, "application/json; charset=utf-8", bytes(body));
            } else if (path.startsWith("/foto/")) {
                servePhoto(ex, path.substring("/foto/".length()));
            } else if (path.matches("/((ca|es|en)/)?rss/?")) {
                String lang = path.length() > 5 ? path.substring(1, 3) : "ca";
                send(ex, 200, "application/rss+xml; charset=utf-8", bytes(rss(lang)));
            } else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
                twitter(ex, path);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", bytes("Not found"));
            }
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", bytes("Stand-in error: " + e));
        } finally {
            ex.close();
        }
    }

    /** The JSON for one service path (with or without index.php), or null for an unknown one. */
    private String service(String name, Map<String, String> p) throws JSONException {
        name = name.replaceAll("index\\.php$", "").replaceAll("/+$", "");
        String lang = p.getOrDefault("lang", "es");
        Integer fam = intOrNull(p.get("idfam"));
        JSONObject out = new JSONObject();
        switch (name) {
            case "crslportada":
                out.put("crslPortada", fotoList(data.getJSONArray("crslportada"), null));
                break;
            case "crslinterno":
                out.put("crslInterno", new JSONArray());
                for (JSONObject f : objects(data.getJSONArray("families")))
                    if (fam == null || fam == f.getInt("id"))
                        addAll(out.getJSONArray("crslInterno"), fotoList(f.getJSONArray("crslinterno"), null));
                break;
            case "crslfamilia":
                out.put("crslFamilias", new JSONArray());
                for (JSONObject f : objects(data.getJSONArray("families")))
                    if (fam == null || fam == f.getInt("id"))
                        addAll(out.getJSONArray("crslFamilias"),
                                fotoList(f.getJSONArray("crslfamilia"), String.valueOf(f.getInt("id"))));
                break;
            case "listfamilias":
                out.put("listFamilias", new JSONArray());
                for (JSONObject f : objects(data.getJSONArray("families")))
                    out.getJSONArray("listFamilias").put(new JSONObject()
                            .put("id", String.valueOf(f.getInt("id")))
                            .put("nomFamilia", text(f, "nombre", lang)));
                break;
            case "grupos":
                out.put("grupos", new JSONArray());
                for (JSONObject g : objects(data.getJSONArray("groups")))
                    if (fam == null || fam == g.getInt("familia"))
                        out.getJSONArray("grupos").put(new JSONObject()
                                .put("id", g.getInt("id"))
                                .put("nomgrupo", text(g, "nombre", lang))
                                .put("color", g.getString("color"))
                                .put("foto", g.getString("foto"))
                                .put("fecha", date(g.getString("fecha"))));
                break;
            case "fotos":
            case "fotoxgr":
            case "datxidxlang":
            case "fotoxzonafam":
            case "fotoxzonagr":
                out.put("fotos", photos(name, p, fam, lang));
                break;
            default:
                return null;
        }
        return out.toString();
    }

    /** The photo services: filter by family, group (-1 or absent = all), id or zone, then render. */
    private JSONArray photos(String name, Map<String, String> p, Integer fam, String lang) throws JSONException {
        Integer group = name.equals("fotoxgr") || name.equals("fotoxzonagr") ? intOrNull(p.get("idgr")) : null;
        Integer id = name.equals("datxidxlang") ? intOrNull(p.get("id")) : null;
        boolean zone = name.startsWith("fotoxzona");
        double lat = zone ? doubleOr(p.get("lat"), Double.NaN) : 0, lon = zone ? doubleOr(p.get("lon"), Double.NaN) : 0;
        double radius = data.optDouble("radiusMeters", 1000);
        List<JSONObject> picked = new ArrayList<>();
        Map<JSONObject, Double> distance = new HashMap<>();
        for (JSONObject photo : objects(data.getJSONArray("photos"))) {
            JSONObject g = group(photo.getInt("grupo"));
            if (id != null) {
                // datxidxlang looks a photo up by id alone, so favourites of either family resolve.
                if (id != photo.getInt("id")) continue;
            } else {
                if (fam != null && (g == null || fam != g.getInt("familia"))) continue;
                if (group != null && group != -1 && group != photo.getInt("grupo")) continue;
            }
            if (zone) {
                double d = haversine(lat, lon, photo.getDouble("lat_vista"), photo.getDouble("lon_vista"));
                if (!(d <= radius)) continue;
                distance.put(photo, d);
            }
            picked.add(photo);
        }
        if (zone) picked.sort(Comparator.comparingDouble(distance::get));
        JSONArray out = new JSONArray();
        for (JSONObject photo : picked) out.put(render(photo, lang));
        return out;
    }

    /** One photo with every key the photo parsers read (ids as text, coordinates as text, pano "0"/"1"). */
    private JSONObject render(JSONObject ph, String lang) throws JSONException {
        JSONObject g = group(ph.getInt("grupo"));
        JSONObject o = new JSONObject()
                .put("id", String.valueOf(ph.getInt("id")))
                .put("nombre", ph.getString("nombre"))
                .put("mini_list", ph.getString("mini_list"))
                .put("mini_mosaico", ph.getString("mini_mosaico"))
                .put("grupo", ph.getInt("grupo"))
                .put("subgrupo", ph.getInt("subgrupo"))
                .put("nomgrupo", g == null ? "" : text(g, "nombre", lang))
                .put("color", g == null ? "#000000" : g.getString("color"))
                .put("titulo", text(ph, "titulo", lang))
                .put("descrip", text(ph, "descrip", lang))
                .put("autor", text(ph, "autor", lang))
                .put("procedencia", text(ph, "procedencia", lang))
                .put("fecha", text(ph, "fecha", lang))
                .put("fechamod", date(ph.getString("fechamod")))
                .put("pano", "1".equals(ph.optString("pano", "0")) ? "1" : "0");
        for (String k : new String[] {"lat_obj", "lon_obj", "lat_vista", "lon_vista"})
            o.put(k, String.valueOf(ph.getDouble(k)));
        for (String k : new String[] {"orientacion", "url1", "txturl1", "url2", "txturl2", "gen1", "gen2", "gen3", "referencia"})
            o.put(k, text(ph, k, lang));
        return o;
    }

    /**
     * OAuth 1.0a sign-in and the status update. Tokens are not signed or checked beyond this: the
     * request token must be one given out, the verifier the one its authorize redirect gave, and an
     * update must carry a token.
     */
    private void twitter(HttpExchange ex, String path) throws IOException, JSONException {
        Map<String, String> p = readParams(ex);   // with the OAuth header's oauth_* values
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        while (m.find()) p.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        JSONObject account = data.getJSONObject("twitter");
        String token = p.get("oauth_token");
        String form = "application/x-www-form-urlencoded";
        switch (path) {
            case "/oauth/request_token":
                // Request tokens are numbered in order from the count of stored callbacks:
                // request-1, then request-2, and so on. Twitter hands out random tokens instead.
                // The token secret here is just the token followed by -secret.
                token = "request-" + (callbacks.size() + 1);
                callbacks.put(token, p.getOrDefault("oauth_callback", "oob"));
                send(ex, 200, form, bytes("oauth_token=" + token + "&oauth_token_secret=" + token + "-secret&oauth_callback_confirmed=true"));
                return;
            case "/oauth/authorize":
                if (token == null || !callbacks.containsKey(token)) break;
                String callback = callbacks.get(token);
                // Twitter's authorize step shows a sign-in page and waits for the user. Here the
                // redirect to the stored callback happens at once. For an oob callback, the
                // Location is simply oob followed by the query, where Twitter would show a PIN
                // page.
                ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
                        + "oauth_token=" + token + "&oauth_verifier=verifier-" + token);
                send(ex, 302, "text/plain; charset=utf-8", bytes("Redirecting"));
                return;
            case "/oauth/access_token":
                // The expected verifier is the request token with verifier- in front, so request-1
                // is completed by verifier-request-1. Twitter issues unguessable verifiers and
                // checks each request's signature.
                if (token == null || !callbacks.containsKey(token) || !("verifier-" + token).equals(p.get("oauth_verifier"))) break;
                send(ex, 200, form, bytes("oauth_token=access-" + token + "&oauth_token_secret=access-" + token + "-secret&user_id="
                        + account.getLong("userId") + "&screen_name=" + account.getString("screenName")));
                return;
            case "/1.1/statuses/update.json":
                // Twitter rejects a repeated identical status and over-long text. This endpoint
                // accepts any status, including duplicates and empty text, as long as some
                // oauth_token came with the request.
                if (token == null || !p.containsKey("status")) break;
                statuses.add(p.get("status"));
                String now = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
                JSONObject user = new JSONObject().put("id", account.getLong("userId")).put("screen_name", account.getString("screenName"))
                        .put("name", account.getString("screenName")).put("created_at", now);
                // The returned id is the number of statuses posted so far, so the first post gets
                // 1, where Twitter returns a large unique id. The user's name is the screen name,
                // and its created_at is the time of the post.
                send(ex, 200, "application/json; charset=utf-8", bytes(new JSONObject().put("id", statuses.size())
                        .put("text", p.get("status")).put("created_at", now).put("user", user).toString()));
                return;
            default:
                send(ex, 404, "text/plain; charset=utf-8", bytes("Not found"));
                return;
        }
        send(ex, 401, "application/json; charset=utf-8", bytes("{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}"));
    }

    private String rss(String lang) throws JSONException {
        JSONArray items = data.getJSONObject("news").optJSONArray(lang);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n")
                .append("<title>News (stand-in, ").append(lang).append(")</title>\n")
                .append("<link>http://barcelonacultura.bcn.cat/").append(lang.equals("ca") ? "" : lang + "/").append("</link>\n")
                .append("<description>Stand-in news feed</description><language>").append(lang).append("</language>\n");
        for (JSONObject it : objects(items == null ? new JSONArray() : items)) {
            sb.append("<item><title>").append(xml(it.getString("title"))).append("</title>")
                    .append("<description>").append(xml(it.getString("description"))).append("</description>")
                    .append("<link>").append(xml(it.getString("link"))).append("</link>")
                    .append("<guid>").append(xml(it.getString("link"))).append("</guid>");
            if (it.has("pubDate")) sb.append("<pubDate>").append(xml(it.getString("pubDate"))).append("</pubDate>");
            sb.append("</item>\n");
        }
        return sb.append("</channel></rss>\n").toString();
    }

    private void servePhoto(HttpExchange ex, String rel) throws IOException {
        Path f = fotoDir.resolve(rel).normalize();   // rel is already decoded
        if (!f.startsWith(fotoDir) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain; charset=utf-8", bytes("No such photo"));
            return;
        }
        String type = f.toString().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
        send(ex, 200, type, Files.readAllBytes(f));
    }

    // ---- helpers -----------------------------------------------------------------------------

    private JSONObject group(int id) throws JSONException {
        for (JSONObject g : objects(data.getJSONArray("groups")))
            if (g.getInt("id") == id) return g;
        return null;
    }

    /** A field that is either plain text or an {es, ca, en} object; falls back to es, then to "". */
    private static String text(JSONObject o, String key, String lang) throws JSONException {
        Object v = o.opt(key);
        if (v instanceof JSONObject) {
            JSONObject byLang = (JSONObject) v;
            return byLang.has(lang) ? byLang.getString(lang) : byLang.optString("es", "");
        }
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
    }

    /** "now-Nd" becomes N days ago (at 10:00:00); any other text is given as it is. */
    private static String date(String value) {
        Matcher m = Pattern.compile("now-(\\d+)d").matcher(value.trim());
        if (!m.matches()) return value;
        long ms = System.currentTimeMillis() - Long.parseLong(m.group(1)) * 24L * 3600 * 1000;
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms)) + " 10:00:00";
    }

    private static JSONArray fotoList(JSONArray names, String familia) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            JSONObject o = new JSONObject().put("foto", names.getString(i));
            if (familia != null) o.put("familia", familia);
            out.put(o);
        }
        return out;
    }

    private static void addAll(JSONArray to, JSONArray from) throws JSONException {
        for (int i = 0; i < from.length(); i++) to.put(from.get(i));
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static Integer intOrNull(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double doubleOr(String s, double dflt) {
        try {
            return s == null ? dflt : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Form fields from the query string and from a multipart/form-data or url-encoded body. */
    static Map<String, String> readParams(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        urlEncoded(ex.getRequestURI().getRawQuery(), p);
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            raw = in.readAllBytes();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.startsWith("multipart/form-data") && b.find()) {
            // Parts: --boundary CRLF headers CRLF CRLF value CRLF ... --boundary--
            String body = new String(raw, StandardCharsets.ISO_8859_1);
            Pattern name = Pattern.compile("name=\"([^\"]*)\"");
            for (String part : body.split(Pattern.quote("--" + b.group(1)))) {
                int sep = part.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                Matcher n = name.matcher(part.substring(0, sep));
                if (!n.find()) continue;
                String value = part.substring(sep + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                p.put(n.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            urlEncoded(new String(raw, StandardCharsets.ISO_8859_1), p);
        }
        return p;
    }

    private static void urlEncoded(String q, Map<String, String> p) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
