/*
 * Stand-in for the app's backend server: a small working replacement on the JDK's HTTP server,
 * state in memory. It answers every path whatever host the request names (the app reaches it
 * through the JVM's HTTP proxy setting), paths case-insensitive, reading query strings, form and
 * multipart bodies, and answering JSON with the field names the app's entity classes read.
 * Payments made through WeChat Pay or Alipay stay unpaid here: only test code marks one paid.
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class Backend {
    /** What the app asked: the path below /json/, lower case, its parameters and uploaded files. */
    public static class Req {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(String path) {
            this.path = path;
        }

        public String get(String name) {
            return params.getOrDefault(name, "");
        }
    }

    /** A ready answer: bytes of a type, such as a picture or the apk. */
    public static class Raw {
        final String type;
        final byte[] body;

        public Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer server;
    final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Gson gson = new Gson();
    public final Store store = new Store();
    final Shop shop = new Shop(store);

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        new Endpoints(this, store).register();
        Accounts.register(this, store);
        shop.register(this);
        new Leases(store, shop).register(this);
        new Members(store, shop).register(this);
        server.start();
    }

    /** Starts the stand-in on a free port and points this JVM's HTTP proxy at it. */
    public static Backend startAsProxy() throws IOException {
        Backend backend = new Backend(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void route(String path, Function<Req, Object> handler) {
        routes.put(path, handler);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT);
            path = path.startsWith("/json/") ? path.substring(6) : path.substring(1);
            Req req = new Req(path);
            parse(exchange.getRequestURI().getRawQuery(), req);
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, req);
            } else if (body.length > 0) {
                parse(new String(body, StandardCharsets.UTF_8), req);
            }
            Function<Req, Object> handler = routes.get(path);
            Object answer = path.startsWith("images/") && path.endsWith(".png")
                    ? Images.draw(path.substring(7, path.length() - 4)) : handler == null ? null : handler.apply(req);
            if (answer == null && store.files.containsKey(path)) {
                answer = new Raw("image/jpeg", store.files.get(path));
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof Raw) {
                send(exchange, 200, ((Raw) answer).type, ((Raw) answer).body);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String text, Req req) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            req.params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
