/*
 * A stand-in for the shop's backend (which is not available here): a small HTTP server on the
 * JDK's com.sun.net.httpserver that answers the app's three API stacks (the legacy form POSTs on
 * /api/<CONSTANT>, the Retrofit JSON services, and the belsatec /mobileshopapi/ routes) from a
 * catalogue and member data kept in memory, seeded from shopserver/data.json. It binds 127.0.0.1
 * only. Start it in-process with ShopServer.start(port) (0 picks a free port) or from the command
 * line with `java shopserver.ShopServer [port] [data.json]`.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ShopServer {
    /** A route answers one normalised path; it returns the JSON text to send (HTTP 200). */
    interface Route {
        String handle(Req req) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final AtomicInteger busy = new AtomicInteger();

    private ShopServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.pool = Executors.newFixedThreadPool(4);
        new LegacyApi(this).register();
        new RetrofitApi(this).register();
        new MymApi(this).register();
        http.createContext("/", ex -> {
            busy.incrementAndGet();
            try {
                serve(ex);
            } finally {
                busy.decrementAndGet();
            }
        });
        http.setExecutor(pool);
    }

    /** Starts a server seeded from the default data file on 127.0.0.1:port (0 = a free port). */
    public static ShopServer start(int port) throws IOException {
        return start(port, Store.load(null));
    }

    static ShopServer start(int port, Store store) throws IOException {
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ShopServer server = new ShopServer(http, store);
        http.start();
        return server;
    }

    /** How many requests are being answered now (the app host waits for them before it calls the app quiet). */
    public int busy() {
        return busy.get();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The API base URL, e.g. http://127.0.0.1:PORT/ (what the app's shop.server setting takes). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Registers a handler for a path; the path is normalised the same way requests are. */
    void route(String path, Route route) {
        routes.put(normalise(path), route);
    }

    /**
     * The path as the client sent it. URI parsing would read "//api/X" as a host "api", so the
     * path is cut from the request target's text instead.
     */
    static String rawPath(java.net.URI uri) {
        String t = uri.toString();
        int q = t.indexOf('?');
        if (q >= 0) t = t.substring(0, q);
        int scheme = t.indexOf("://");
        if (scheme > 0 && scheme < 8) {
            int slash = t.indexOf('/', scheme + 3);
            t = slash < 0 ? "/" : t.substring(slash);
        }
        return t;
    }

    /** Collapses repeated slashes, drops a trailing slash and lower-cases, so routes match loosely. */
    static String normalise(String path) {
        String p = path == null ? "/" : path.replaceAll("/{2,}", "/");
        if (!p.startsWith("/")) p = "/" + p;
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.toLowerCase(Locale.ROOT);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = normalise(rawPath(ex.getRequestURI()));
            if (Png.isImagePath(path)) {
                byte[] uploaded;
                synchronized (store) {
                    uploaded = store.uploads.get(path);
                }
                send(ex, 200, "image/png", uploaded != null ? uploaded : Png.placeholder());
                return;
            }
            if (isPagePath(path)) {
                send(ex, 200, "text/html; charset=utf-8", page(path));
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                log("404 " + ex.getRequestMethod() + " " + ex.getRequestURI());
                send(ex, 404, "application/json; charset=utf-8",
                        "{\"code\":404,\"success\":false,\"msg\":\"no such route\",\"data\":null}"
                                .getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req req = Req.read(ex, store);
            String body;
            synchronized (store) {
                body = route.handle(req);
            }
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + abbreviate(body));
            send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("500 " + ex.getRequestURI() + " " + e);
            byte[] text = ("{\"code\":500,\"success\":false,\"msg\":\"server error\",\"data\":null}")
                    .getBytes(StandardCharsets.UTF_8);
            send(ex, 500, "application/json; charset=utf-8", text);
        } finally {
            ex.close();
        }
    }

    /** Web pages the app opens in a WebView (H5 links, the pay and map pages of Constant). */
    private static boolean isPagePath(String path) {
        return path.startsWith("/h5/") || path.equals("/api/ksd_pay") || path.equals("/api/location_url")
                || path.equals("/api/tianditu_location_line");
    }

    /** A plain placeholder page naming what was asked for. */
    private static byte[] page(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body><h3>" + name + "</h3><p>" + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String abbreviate(String body) {
        return body.length() > 300 ? body.substring(0, 300) + "…" : body;
    }

    static void log(String line) {
        System.out.println("[shop-server] " + line);
    }

    /** Command line: [port] [data file]; prints the base URL and serves until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Store store = Store.load(args.length > 1 ? args[1] : null);
        ShopServer server = start(port, store);
        System.out.println(server.baseUrl());
    }
}
