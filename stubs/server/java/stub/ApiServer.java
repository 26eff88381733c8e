// The stub API server: a stand-in, on this machine, for the app's HTTPS API at
// apit1.service.example and apit2.service.example (runs and tests point both names at 127.0.0.1
// with stubs/server/hosts). It serves the API's endpoints from stubs/server/data (Pages builds the
// answers), with the key that stubs/server/make-keystore.sh puts in target/. Tests start it in
// process (StubServerBase) and steer it: hosts that are down, failures, the ad setting, bumped data,
// messages.
// It keeps a log of the requests and the decoded values that token.ashx and AndroidPurchase.ashx get.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {
    public static final String HOST1 = "apit1.service.example";
    public static final String HOST2 = "apit2.service.example";
    /** The password of target/stub-keystore.p12 and target/stub-truststore.p12 (make-keystore.sh). */
    public static final String PASSWORD = "stubpass";
    /** What JNIHelper.e() sends as Authorization. */
    private static final String AUTHORIZATION = "Race668 stand-in";

    /** One request as it came: host, method, path with query, and its api and Authorization headers. */
    public record Request(String host, String method, String target, String api, String authorization) {
    }

    private final HttpsServer server;
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private final Pages pages;
    private final List<Request> log = new CopyOnWriteArrayList<>();
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> purchases = new CopyOnWriteArrayList<>();
    private final Set<String> down = ConcurrentHashMap.newKeySet();
    private final AtomicInteger failures = new AtomicInteger();
    private final Map<String, String> messages = new ConcurrentHashMap<>();
    private volatile String adNetwork;
    private volatile String nativeBannerId;
    private volatile String nativeRectangleId;

    public ApiServer(Path dataDir, Path keyStore, int port) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(threads);
        server.createContext("/", this::handle);
        pages = new Pages(dataDir);
        reset();
    }

    /** The server on port 443 with the project's data and key, run from the project's folder. */
    public static ApiServer standard() throws Exception {
        return new ApiServer(Path.of("stubs/server/data"), Path.of("target/stub-keystore.p12"), 443);
    }

    /** Runs the server until the process ends: java -cp target/test-classes stub.ApiServer */
    public static void main(String[] args) throws Exception {
        standard().start();
        System.out.println("stub API server: https://" + HOST1 + "/ and https://" + HOST2 + "/ on 127.0.0.1:443");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    /** Back to the start: both hosts up, no failures, ADMOB without native ids, data as shipped. */
    public void reset() {
        log.clear();
        tokens.clear();
        purchases.clear();
        down.clear();
        failures.set(0);
        messages.clear();
        setAds("ADMOB", "", "");
        pages.clearBumps();
        pages.clearCache();
    }

    /** A host that is down answers every request with HTTP 503 and is left out of server.ashx. */
    public void setDown(String host, boolean isDown) {
        if (isDown) {
            down.add(host);
        } else {
            down.remove(host);
        }
    }

    /** The next count requests, on any host, answer HTTP 503. */
    public void failNext(int count) {
        failures.set(count);
    }

    /** The endpoint (lower case, e.g. "calendar.ashx") answers {"message": text} until reset. */
    public void answerMessage(String endpoint, String text) {
        messages.put(endpoint, text);
    }

    /** The setting server.ashx gives: "ADMOB" or "TradPlusAD" (null: no setting), and the native ad ids ("" for none). */
    public void setAds(String network, String nativeBanner, String nativeRectangle) {
        adNetwork = network;
        nativeBannerId = nativeBanner;
        nativeRectangleId = nativeRectangle;
    }

    /** Moves a data file's timestamp on ("meetings/20261216", "horses" or "people"); odds shift with it. */
    public void bump(String dataFile) {
        pages.bump(dataFile);
    }

    /** Leaves a meeting ("meetings/20261220") out of every answer until reset. */
    public void withdraw(String meetingFile) {
        pages.withdraw(meetingFile);
    }

    public List<Request> log() {
        return List.copyOf(log);
    }

    /** The tokens token.ashx got, decoded. */
    public List<String> tokens() {
        return List.copyOf(tokens);
    }

    /** The fields (orderID, json, signature, state) of each AndroidPurchase.ashx post, decoded. */
    public List<Map<String, String>> purchases() {
        return List.copyOf(purchases);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            log.add(new Request(host, exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders().getFirst("api"), authorization));
            String path = exchange.getRequestURI().getPath();
            if (down.contains(host) || failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                send(exchange, 503, null, null);
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                byte[] png = pages.image(path.substring("/images/".length(), path.length() - 4));
                send(exchange, png == null ? 404 : 200, "image/png", png);
            } else if (!AUTHORIZATION.equals(authorization)) {
                send(exchange, 401, null, null);
            } else {
                Map<String, Object> answer;
                try {
                    answer = answer(path.substring(1).toLowerCase(Locale.ROOT), exchange, host);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    send(exchange, 500, null, null);
                    return;
                }
                byte[] json = answer == null ? null : Json.write(answer).getBytes(StandardCharsets.UTF_8);
                send(exchange, json == null ? 404 : 200, "application/json; charset=utf-8", json);
            }
        }
    }

    private Map<String, Object> answer(String endpoint, HttpExchange exchange, String host) throws IOException {
        if (messages.containsKey(endpoint)) {
            return Json.obj("message", messages.get(endpoint));
        }
        switch (endpoint) {
            case "server.ashx": {
                List<Object> servers = new ArrayList<>();
                for (String h : List.of(HOST1, HOST2)) {
                    if (!down.contains(h)) {
                        servers.add("https://" + h + "/");
                    }
                }
                if (adNetwork == null) {
                    return Json.obj("servers", servers);
                }
                String prefix = adNetwork.equals("ADMOB") ? "admob-" : "tradplus-";
                return Json.obj("servers", servers, "setting", Json.obj("adNetwork", adNetwork,
                        "adBannerId", prefix + "banner", "adRectangleId", prefix + "rectangle",
                        "adNativeBannerId", nativeBannerId, "adNativeRectangleId", nativeRectangleId));
            }
            case "clearcache.ashx":
                pages.clearCache();
                return Json.obj("message", "伺服器緩存已清除");
            case "token.ashx": {
                Map<String, String> fields = decoded(exchange, "token");
                if (fields == null) {
                    return Json.obj("message", "資料不正確");
                }
                tokens.add(fields.get("token"));
                return Json.obj("result", "ok");
            }
            case "androidpurchase.ashx": {
                Map<String, String> fields = decoded(exchange, "orderID", "json", "signature", "state");
                if (fields == null) {
                    return Json.obj("message", "資料不正確");
                }
                purchases.add(fields);
                return Json.obj("result", "ok");
            }
            default:
                return pages.answer(endpoint, form(exchange.getRequestURI().getRawQuery()), host);
        }
    }

    /** The posted form's fields, each decoded from JNIHelper.d's "v1:" + URL-safe Base64; null if one is missing or not so. */
    private static Map<String, String> decoded(HttpExchange exchange, String... names) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> fields = new LinkedHashMap<>();
        for (String name : names) {
            String value = form.get(name);
            if (value == null || !value.startsWith("v1:")) {
                return null;
            }
            try {
                fields.put(name, new String(Base64.getUrlDecoder().decode(value.substring(3)), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return fields;
    }

    /** "a=1&b=x%20y" as a map; null or "" gives an empty one. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
