/*
 * Stand-in for the product's servers (configuration kvp, feedback, upgrade and its APK, IP location, web pages)
 * and the weather service, for runs and tests. A JDK HttpServer on 127.0.0.1:80 and an HttpsServer on
 * 127.0.0.1:443 answer every URL the code names; host names reach them through the hosts file beside this
 * source (-Djdk.net.hosts.file). Replies are computed from the request and the files in data/ (directory from
 * -Dstubs.dir, default stubs/server). Replies of the product's API carry their data as
 * Base64(AES/ECB/PKCS5Padding(UTF-8 JSON)) with the key "LauncherProKey16", the way the client decodes them.
 *
 * TLS key pair and client trust store (made once, in stubs/server):
 *   keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -startdate "2000/01/01 00:00:00" -validity 45000
 *     -dname CN=api.example -ext SAN=dns:api.example,dns:staging.example,dns:launcher-test.example,dns:home.example,
 *     dns:dataservice.accuweather.com,dns:play.google.com,dns:localhost,ip:127.0.0.1  (one argument, no spaces)
 *     -keystore keystore.jks -storetype PKCS12 -storepass changeit -keypass changeit
 *   keytool -exportcert -alias stub -keystore keystore.jks -storepass changeit -file /tmp/stub.cer
 *   keytool -importcert -noprompt -alias stub -file /tmp/stub.cer -keystore truststore.jks -storetype JKS -storepass changeit
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    static final byte[] KEY = "LauncherProKey16".getBytes(StandardCharsets.UTF_8);
    // Set while some instance serves: Robolectric may load this class once per sandbox in one JVM.
    private static final String RUNNING = "stubserver.running";
    private static final String JSON_TYPE = "application/json; charset=utf-8";

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;
    private static final Set<String> FEEDBACK = ConcurrentHashMap.newKeySet();

    private StubServer() {
    }

    public static synchronized void start() {
        if (http != null || System.getProperty(RUNNING) != null) {
            return;
        }
        final Exception[] failure = new Exception[1];
        // The servers' dispatcher threads inherit the daemon flag of the thread that starts them.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    startServers();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        }, "stubserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            stop();
            // Another run on this machine already serves the same data on these ports.
            if (failure[0] instanceof java.net.BindException) {
                System.setProperty(RUNNING, "true");
                return;
            }
            throw new IllegalStateException("stub server failed to start", failure[0]);
        }
        System.setProperty(RUNNING, "true");
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        if (http != null || https != null) System.clearProperty(RUNNING);
        http = null;
        https = null;
        pool = null;
    }

    private static void startServers() throws Exception {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        HttpHandler handler = StubServer::handle;
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        char[] pass = "changeit".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(file("keystore.jks"), pass), pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // The certificate in keystore.jks is self-signed, unlike the certificates the real weather
        // and store hosts present, which chain to public certificate authorities; a client has to
        // trust truststore.jks to accept these replies.
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", handler);
            server.setExecutor(pool);
            server.start();
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            reply = route(host, path, params(ex), ex);
        } catch (Exception e) {
            reply = json(400, error("BadRequest", String.valueOf(e)));
        }
        System.out.println("stubserver: " + ex.getRequestMethod() + " " + host + ex.getRequestURI() + " -> " + reply.code);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply route(String host, String path, Map<String, String> q, HttpExchange ex) throws Exception {
        switch (host) {
            case "api.example":
                if (path.matches("/t?launcher-api/api/kvp")) return kvp(q);
                if (path.equals("/tlauncher-api/api/upgrade")) return upgrade();
                if (path.equals("/tlauncher-api/download/launcher.apk")) {
                    return new Reply(200, "application/vnd.android.package-archive", read("launcher.apk"));
                }
                if (path.equals("/tw/sky.bmp")) return ranged(bmp(80, 60), ex);
                // The same image from a server without range support.
                if (path.equals("/tw/sky-whole.bmp")) return new Reply(200, "image/bmp", bmp(80, 60));
                break;
            case "staging.example":
                if (path.equals("/tlauncher-api/api/set/feedback")) return feedback(q);
                break;
            case "launcher-test.example":
                if (path.equals("/tlauncher-api/api/getlocation")) {
                    return location(ex.getRemoteAddress().getAddress().getHostAddress());
                }
                break;
            case "dataservice.accuweather.com":
                return weather(path, q);
            case "home.example":
                return html(new String(read("home.html"), StandardCharsets.UTF_8).replace("{path}", escape(path)));
            // Any non-empty id gets a bare page whose title and heading are the escaped id, unlike
            // Google Play's full store listing.
            case "play.google.com":
                String id = q.get("id");
                if (path.equals("/store/apps/details") && id != null && !id.isEmpty()) {
                    return html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(id)
                            + " - Apps on Google Play</title></head>\n<body><h1>" + escape(id)
                            + "</h1><p>Store page stand-in for " + escape(id) + ".</p></body></html>\n");
                }
                break;
            default:
                break;
        }
        return json(404, error("NotFound", "No such resource: " + host + path));
    }

    // 1. Service configuration: status is a string here; a request without its device parameters is refused.
    private static Reply kvp(Map<String, String> q) throws Exception {
        for (String p : new String[]{"inner_package_name", "version_code", "model"}) {
            if (q.get(p) == null || q.get(p).isEmpty()) return json(400, error("BadRequest", "missing " + p));
        }
        JSONObject data = new JSONObject(true);
        data.put("configuration", readJson("kvp.json").getJSONArray("configuration"));
        JSONObject r = encrypted(data);
        r.put("status", "0");
        return json(200, r);
    }

    // 2. Feedback: the question is the "description" form field (RequestParams.buildFeedbackParams).
    // Received feedback is kept; the same question and contact sent again is refused.
    private static Reply feedback(Map<String, String> q) throws Exception {
        String question = q.get("description");
        boolean empty = question == null || question.trim().isEmpty();
        if (empty || !FEEDBACK.add(question + "\n" + q.get("contact"))) {
            JSONObject r = new JSONObject(true);
            r.put("status", 1);
            r.put("msg", empty ? "empty question" : "duplicate feedback");
            return json(200, r);
        }
        JSONObject data = new JSONObject(true);
        data.put("id", FEEDBACK.size());
        return json(200, encrypted(data));
    }

    // 3. Upgrade information; md5 is that of the APK served beside it.
    private static Reply upgrade() throws Exception {
        JSONObject info = readJson("upgrade.json");
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(read("launcher.apk"))) {
            md5.append(String.format("%02x", b));
        }
        JSONObject data = new JSONObject(true);
        data.put("versionCode", info.getIntValue("versionCode"));
        data.put("versionName", info.getString("versionName"));
        data.put("downloadUrl", info.getString("downloadUrl"));
        data.put("md5", md5.toString());
        data.put("description", info.getString("description"));
        return json(200, encrypted(data));
    }

    // 4. Coordinates of the caller's IP address.
    private static Reply location(String ip) throws Exception {
        JSONObject place = readJson("iplocation.json").getJSONObject(ip);
        if (place == null) {
            JSONObject r = new JSONObject(true);
            r.put("status", 1);
            r.put("msg", "unknown ip " + ip);
            return json(200, r);
        }
        JSONObject data = new JSONObject(true);
        data.put("latitude", place.getDoubleValue("latitude"));
        data.put("longitude", place.getDoubleValue("longitude"));
        return json(200, encrypted(data));
    }

    // 5. Weather service (AccuWeather-style paths and keys).
    private static Reply weather(String path, Map<String, String> q) throws Exception {
        String apikey = q.get("apikey");
        if (apikey == null || apikey.isEmpty()) {
            return json(401, error("Unauthorized", "Api Authorization failed"));
        }
        JSONObject cities = readJson("weather.json");
        cities.remove("_comment");
        String lang = q.get("language") == null ? "en" : q.get("language").toLowerCase().replace('-', '_');
        // Picks the weather.json city nearest to q, however far away it is, where the real service
        // resolves the point to its own location data. Distance is squared degrees, with longitude
        // scaled by the cosine of the latitude: for q=48.85,2.35, a city at 48.86,2.35 scores
        // 0.0001 and beats one a degree of latitude away, which scores at least 1.
        if (path.equals("/locations/v1/cities/geoposition/search")) {
            String[] ll = q.get("q").split(",");
            double lat = Double.parseDouble(ll[0].trim());
            double lon = Double.parseDouble(ll[1].trim());
            String nearest = null;
            double best = Double.MAX_VALUE;
            for (String key : cities.keySet()) {
                JSONObject c = cities.getJSONObject(key);
                double dLat = c.getDoubleValue("Latitude") - lat;
                double dLon = (c.getDoubleValue("Longitude") - lon) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    nearest = key;
                }
            }
            return json(200, city(nearest, cities.getJSONObject(nearest), lang));
        }
        String key = null;
        for (String prefix : new String[]{"/locations/v1/", "/currentconditions/v1/", "/forecasts/v1/daily/1day/"}) {
            if (path.startsWith(prefix)) key = path.substring(prefix.length());
        }
        JSONObject c = key == null ? null : cities.getJSONObject(key);
        if (c == null) {
            return json(404, error("NotFound", "No location or data for " + path));
        }
        long now = System.currentTimeMillis() / 1000;
        if (path.startsWith("/locations/")) return json(200, city(key, c, lang));
        // Only EpochTime, WeatherIcon, WeatherText and the two temperature units are filled. Apart
        // from the current time they are fixed values from weather.json, whereas the real service
        // returns a fuller observation that changes over time.
        if (path.startsWith("/currentconditions/")) {
            double celsius = c.getDoubleValue("Temperature");
            JSONObject temperature = new JSONObject(true);
            temperature.put("Metric", degrees(celsius, true));
            temperature.put("Imperial", degrees(celsius, false));
            JSONObject cond = new JSONObject(true);
            cond.put("EpochTime", now);
            cond.put("WeatherIcon", c.getIntValue("WeatherIcon"));
            cond.put("WeatherText", localized(c, "WeatherText", lang));
            cond.put("Temperature", temperature);
            JSONArray list = new JSONArray();
            list.add(cond);
            return json(200, list);
        }
        boolean metric = "true".equalsIgnoreCase(q.get("metric"));
        // The single forecast day is dated 07:00 UTC of the current UTC day, whereas the real
        // service gives the date in the location's own time zone and offset.
        OffsetDateTime day = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS).withHour(7);
        JSONObject headline = new JSONObject(true);
        headline.put("Text", localized(c, "Headline", lang));
        headline.put("EffectiveEpochDate", day.toEpochSecond());
        JSONObject temperature = new JSONObject(true);
        temperature.put("Minimum", degrees(c.getDoubleValue("Minimum"), metric));
        temperature.put("Maximum", degrees(c.getDoubleValue("Maximum"), metric));
        // Only a Day part with icon and phrase is given; the real daily forecast also carries a
        // Night part and further fields.
        JSONObject dayPart = new JSONObject(true);
        dayPart.put("Icon", c.getIntValue("WeatherIcon"));
        dayPart.put("IconPhrase", localized(c, "WeatherText", lang));
        JSONObject daily = new JSONObject(true);
        daily.put("Date", day.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")));
        daily.put("EpochDate", day.toEpochSecond());
        daily.put("Temperature", temperature);
        daily.put("Day", dayPart);
        JSONObject forecast = new JSONObject(true);
        forecast.put("Headline", headline);
        forecast.put("DailyForecasts", new JSONArray().fluentAdd(daily));
        return json(200, forecast);
    }

    private static JSONObject city(String key, JSONObject c, String lang) {
        JSONObject geo = new JSONObject(true);
        geo.put("Latitude", c.getDoubleValue("Latitude"));
        geo.put("Longitude", c.getDoubleValue("Longitude"));
        JSONObject details = new JSONObject(true);
        details.put("CanonicalLocationKey", c.getString("CanonicalKey") != null ? c.getString("CanonicalKey") : key);
        JSONObject city = new JSONObject(true);
        city.put("Key", key);
        city.put("LocalizedName", localized(c, "LocalizedName", lang));
        city.put("EnglishName", localized(c, "LocalizedName", "en"));
        city.put("GeoPosition", geo);
        city.put("Details", details);
        return city;
    }

    private static String localized(JSONObject c, String field, String lang) {
        // Exact language tag first (a tag may name an empty text), then its base language, then English.
        JSONObject texts = c.getJSONObject(field);
        String base = lang.split("_")[0];
        return texts.containsKey(lang) ? texts.getString(lang) : texts.getString(texts.containsKey(base) ? base : "en");
    }

    private static JSONObject degrees(double celsius, boolean metric) {
        JSONObject t = new JSONObject(true);
        t.put("Value", metric ? celsius : Math.round((celsius * 9 / 5 + 32) * 10) / 10.0);
        t.put("Unit", metric ? "C" : "F");
        t.put("UnitType", metric ? 17 : 18);
        return t;
    }

    // {"status":0,"msg":"ok","data":Base64(AES/ECB/PKCS5Padding(json))}
    private static JSONObject encrypted(Object data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        byte[] sealed = cipher.doFinal(JSON.toJSONString(data).getBytes(StandardCharsets.UTF_8));
        JSONObject r = new JSONObject(true);
        r.put("status", 0);
        r.put("msg", "ok");
        r.put("data", Base64.getEncoder().encodeToString(sealed));
        return r;
    }

    // A w x h 24-bit BMP (bottom-up rows): pixel of file row r, column x is rgb(0x80, r, x).
    private static byte[] bmp(int w, int h) {
        int row = (w * 3 + 3) & ~3;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(54 + row * h).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(54 + row * h).putInt(0).putInt(54).putInt(40).putInt(w).putInt(h)
                .putShort((short) 1).putShort((short) 24).putInt(0).putInt(row * h).putInt(2835).putInt(2835).putLong(0);
        for (int r = 0; r < h; r++) {
            for (int x = 0; x < w; x++) b.put((byte) x).put((byte) r).put((byte) 0x80);
            b.position(b.position() + row - w * 3);
        }
        return b.array();
    }

    // Answers "Range: bytes=N-" (a resumed download) with 206 and the bytes from N on.
    private static Reply ranged(byte[] body, HttpExchange ex) {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.matches("bytes=\\d+-")) return new Reply(200, "image/bmp", body);
        int from = Integer.parseInt(range.substring(6, range.length() - 1));
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        return new Reply(206, "image/bmp", java.util.Arrays.copyOfRange(body, from, body.length));
    }

    private static JSONObject error(String code, String message) {
        JSONObject e = new JSONObject(true);
        e.put("Code", code);
        e.put("Message", message);
        return e;
    }

    private static Reply json(int code, Object body) {
        return new Reply(code, JSON_TYPE, JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // Query parameters, plus a form (or JSON object) body.
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        addForm(map, ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, Object> e : JSON.parseObject(body).entrySet()) {
                map.put(e.getKey(), String.valueOf(e.getValue()));
            }
        } else {
            addForm(map, body);
        }
        return map;
    }

    private static void addForm(Map<String, String> map, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static File file(String name) {
        String dir = System.getProperty("stubs.dir", "stubs/server");
        return new File(dir, name.endsWith(".jks") ? name : "data/" + name);
    }

    private static byte[] read(String name) throws IOException {
        return Files.readAllBytes(file(name).toPath());
    }

    private static JSONObject readJson(String name) throws IOException {
        return JSON.parseObject(new String(read(name), StandardCharsets.UTF_8), Feature.OrderedField);
    }
}
