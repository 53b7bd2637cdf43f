package com.belbetra.bixi.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
    private final List<Received> received = new ArrayList<>();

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

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new LinkedHashMap<>();
        int status;
        if (body.length > 0 && (contentType == null || !contentType.startsWith("application/x-www-form-urlencoded"))) {
            status = 415;
        } else {
            decode(new String(body, StandardCharsets.UTF_8), fields);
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
        synchronized (this) {
            received.add(new Received(method, path, exchange.getRequestHeaders(), fields));
        }
        Map<String, String> resource = resources.get(path);
        byte[] reply = status == 204 || resource == null ? new byte[0] : encode(resource).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-www-form-urlencoded");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static void decode(String form, Map<String, String> into) throws UnsupportedEncodingException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String encode(Map<String, String> fields) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        return form.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
