package com.belbetra.bixi.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands for a web server that the user's HTTP requests go to (the HTTP profile and the manual
 * HTTP sender). It keeps one resource per path, a set of form fields: POST adds fields, PUT
 * replaces them, GET returns them, DELETE removes the resource. A body must be
 * application/x-www-form-urlencoded (415 otherwise); GET or DELETE of a missing resource is 404.
 * Every reply body is the resource's fields, form-encoded. Each request is recorded. Bound to
 * 127.0.0.1 on a free port.
 */
public class WebServerStandIn {

    /** A request as the server received it. */
    public static class Received {
        public final String method;
        public final String path;
        public final Headers headers;
        public final Map<String, String> fields;

        Received(String method, String path, Headers headers, Map<String, String> fields) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.fields = fields;
        }
    }

    private final HttpServer server;
    private final Map<String, Map<String, String>> resources = new ConcurrentHashMap<>();
    /** The requests received, in order. */
    public final List<Received> received = new CopyOnWriteArrayList<>();

    public WebServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** http://127.0.0.1:PORT followed by the path. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public Map<String, String> resource(String path) {
        return resources.get(path);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new LinkedHashMap<>();
        int status;
        if (body.length > 0 && (contentType == null || !contentType.startsWith("application/x-www-form-urlencoded"))) {
            status = 415;
        } else {
            decode(new String(body, UTF_8), fields);
            Map<String, String> resource = resources.get(path);
            switch (method) {
                case "POST":
                    status = resource == null ? 201 : 200;
                    resources.computeIfAbsent(path, p -> new LinkedHashMap<>()).putAll(fields);
                    break;
                case "PUT":
                    status = resource == null ? 201 : 200;
                    resources.put(path, new LinkedHashMap<>(fields));
                    break;
                case "GET":
                    status = resource == null ? 404 : 200;
                    break;
                case "DELETE":
                    status = resources.remove(path) == null ? 404 : 204;
                    break;
                default:
                    status = 405;
            }
        }
        received.add(new Received(method, path, exchange.getRequestHeaders(), fields));
        Map<String, String> resource = resources.get(path);
        byte[] reply = status == 204 || resource == null ? new byte[0] : encode(resource).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-www-form-urlencoded");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static void decode(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                into.put(URLDecoder.decode(pair.substring(0, equals), UTF_8), URLDecoder.decode(pair.substring(equals + 1), UTF_8));
            }
        }
    }

    private static String encode(Map<String, String> fields) {
        List<String> pairs = new ArrayList<>();
        fields.forEach((key, value) -> pairs.add(URLEncoder.encode(key, UTF_8) + "=" + URLEncoder.encode(value, UTF_8)));
        return String.join("&", pairs);
    }
}
