/* Part of the stand-in for the shop's backend: one parsed request (query, form, multipart or JSON body). */
package shopserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Req {
    final String method;
    final String path;
    /** Query parameters and body fields together (body wins); JSON bodies add their top-level fields. */
    final Map<String, String> params = new LinkedHashMap<>();
    /** Only the fields of a form or multipart body (what a legacy sign covers). */
    final Map<String, String> bodyFields = new LinkedHashMap<>();
    final List<String> fileNames = new ArrayList<>();
    final List<byte[]> files = new ArrayList<>();
    JsonObject json;
    private final HttpExchange ex;
    /** Base URL the client reached us on, used for the image URLs in answers. */
    final String base;

    private Req(HttpExchange ex) {
        this.ex = ex;
        this.method = ex.getRequestMethod();
        this.path = ShopServer.normalise(ShopServer.rawPath(ex.getRequestURI()));
        String host = ex.getRequestHeaders().getFirst("Host");
        this.base = "http://" + (host == null || host.isEmpty()
                ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host) + "/";
    }

    static Req read(HttpExchange ex, Store store) throws IOException {
        Req req = new Req(ex);
        parseQuery(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (body.length > 0) {
            if (type.startsWith("multipart/form-data")) {
                req.parseMultipart(body, type);
            } else if (type.startsWith("application/json") || looksLikeJson(body)) {
                req.parseJson(new String(body, StandardCharsets.UTF_8));
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.bodyFields);
            }
            req.params.putAll(req.bodyFields);
        }
        return req;
    }

    String header(String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    String get(String name) {
        String v = params.get(name);
        if (v != null) return v;
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
        }
        return "";
    }

    /** First non-empty value among several spellings of a parameter. */
    String any(String... names) {
        for (String n : names) {
            String v = get(n);
            if (!v.isEmpty()) return v;
        }
        return "";
    }

    int getInt(String name, int fallback) {
        return Store.parseInt(get(name), fallback);
    }

    double getDouble(String name, double fallback) {
        try {
            String v = get(name).trim();
            return v.isEmpty() ? fallback : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    boolean getBool(String name) {
        String v = get(name).trim();
        return v.equalsIgnoreCase("true") || v.equals("1");
    }

    private static boolean looksLikeJson(byte[] body) {
        for (byte b : body) {
            if (b == ' ' || b == '\n' || b == '\r' || b == '\t') continue;
            return b == '{';
        }
        return false;
    }

    private void parseJson(String text) {
        try {
            JsonElement el = JsonParser.parseString(text);
            if (!el.isJsonObject()) return;
            json = el.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                JsonElement v = e.getValue();
                if (v == null || v.isJsonNull()) continue;
                params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } catch (RuntimeException ignored) {
            // not JSON after all: no fields
        }
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Keeps the text parts as fields and the file parts' names and bytes. */
    private void parseMultipart(byte[] body, String type) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = type.substring(bi + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delim))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name");
            if (name == null) continue;
            String fileName = attr(head, "filename");
            if (fileName != null) {
                fileNames.add(fileName);
                files.add(content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                bodyFields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String name) {
        String key = " " + name + "=\"";
        int i = head.indexOf(key);
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int start = head.indexOf('"', i) + 1;
        int end = head.indexOf('"', start);
        return end < 0 ? null : head.substring(start, end);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
