// Stand-in for the app's API server, which can't be had here: a small working replacement on the
// JDK's HTTP server. Data lives in memory, seeded from data.json beside this file; every answer is
// computed from the request and that data. It routes by path alone (the app names many hosts for
// one API). Point the app at it with -Dapi.base=http://127.0.0.1:PORT (see baselib ApiBase). It also
// serves the files that the data and its answers name (pages, pictures, media, the app package).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    /** One endpoint: computes the reply object (written as JSON) from the call. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** A request: its path and its params, from the query string and a form body alike. */
    public static class Call {
        public final String path;
        public final Map<String, String> params;
        /** The raw body and its Content-Type (a multipart upload is read from these). */
        public byte[] body = new byte[0];
        public String type = "";

        Call(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    public static final Gson GSON = new Gson();
    public final JsonObject data;
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;

    public StubServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(new java.io.FileInputStream(dataFile()), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, JsonObject.class);
        }
        AccountRoutes.register(this);
        V1Routes.register(this);
        V2Routes.register(this);
        StudyRoutes.register(this);
        ExamRoutes.register(this);
        MineRoutes.register(this);
        QaRoutes.register(this);
        PayRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    private static File dataFile() {
        File file = new File("stubs/server/data.json");
        return file.exists() ? file : new File(System.getProperty("stub.data", "data.json"));
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The route registered for the path, or null (lets two generations answer one path). */
    public Route routeAt(String path) {
        return routes.get(path);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** The main program's reply: {"code": "200"|other, "msg": ..., "result": ...}. */
    public static Map<String, Object> reply(String code, String msg, Object result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("result", result);
        return reply;
    }

    public static Map<String, Object> ok(Object result) {
        return reply("200", "成功", result);
    }

    /** A small HTML page: the title as its heading, then the body's HTML. */
    public static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Route route = routes.get(path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path);
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (route == null) {
                status = 404;
                body = GSON.toJson(reply("404", "no such endpoint: " + path, null)).getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, String> params = new LinkedHashMap<>();
                parse(exchange.getRequestURI().getRawQuery(), params);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                byte[] raw = readAll(exchange.getRequestBody());
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                    parse(new String(raw, StandardCharsets.UTF_8), params);
                }
                Call call = new Call(path, params);
                call.body = raw;
                call.type = type == null ? "" : type;
                Object result = route.handle(call);
                body = result instanceof byte[] ? (byte[]) result : GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
                if (result instanceof byte[]) {
                    String named = URLConnection.guessContentTypeFromName(path);
                    contentType = named == null ? "application/octet-stream" : named;
                }
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (result instanceof byte[] && range != null && range.matches("bytes=\\d+-")) {
                    // A file asked from an offset (a resumed download): the bytes from there on.
                    int from = (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), body.length);
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                    body = java.util.Arrays.copyOfRange(body, from, body.length);
                    status = 206;
                }
            }
        } catch (Exception e) {
            status = 500;
            body = GSON.toJson(reply("500", String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Starts the server on the port given (0 or none: a free one) and prints its base. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.base());
    }
}
