/*
 * Runs a JDK HttpServer whose one context sends every request to handle, which holds this object's
 * lock for the whole request, so the user, code and token maps share one lock with the
 * synchronized methods the test calls. Codes and tokens are random UUIDs mapped to their User;
 * exchanging one removes it from its map, so a second exchange finds null and gets invalid_grant.
 * The routes that need a bearer token call bearer first, which has already answered 401 when it
 * returns null. Every answer, 503 and 500 included, goes through send, which adds it to log before
 * writing it.
 */
package com.belbetra.bixi.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands for the account server: an OAuth2 login ("authorize", "token") with a profile endpoint
 * ("me") and the app's REST services ("app/push/sync", "app/push/gesture"), as login/WordpressAPI
 * and login/WordpressWS call them. It holds users, issues authorisation codes to a user who signs
 * in on the authorisation page, exchanges them once for tokens, refreshes tokens (each refresh
 * token works once, and the new access token revokes the user's earlier ones), answers the
 * profile of a bearer token, and records the devices and gestures pushed with a valid token and
 * complete form fields. Listens on 127.0.0.1 on a free port; point the app's ACCOUNT_SERVER_URL
 * setting at url().
 */
public class AccountServer {

    public static final String CLIENT_ID = "bixi-app";
    public static final String REDIRECT_URI = "bixi-app://oauth2callback";

    public static class User {
        public final String id, name, username, email, password;
        /** Devices pushed by app/push/sync: MAC address to serial number. */
        public final Map<String, String> devices = Collections.synchronizedMap(new LinkedHashMap<String, String>());
        /** Gestures pushed by app/push/gesture, in order. */
        public final List<String> gestures = Collections.synchronizedList(new ArrayList<String>());

        User(String id, String name, String username, String email, String password) {
            this.id = id;
            this.name = name;
            this.username = username;
            this.email = email;
            this.password = password;
        }
    }

    /** Each request answered, as "METHOD /path status", in order. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> codes = new HashMap<>();
    private final Map<String, User> accessTokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private boolean serving = true;

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized User addUser(String id, String name, String username, String email, String password) {
        User user = new User(id, name, username, email, password);
        users.put(username, user);
        return user;
    }

    /** While not serving, every request is answered 503 (the server is down). */
    public synchronized void setServing(boolean serving) {
        this.serving = serving;
    }

    /** The user's refresh tokens stop working, as when the user revokes the app's access. */
    public synchronized void revokeRefreshTokens(User user) {
        refreshTokens.values().removeAll(Collections.singleton(user));
    }

    public synchronized boolean isAccessToken(User user, String token) {
        return accessTokens.get(token) == user;
    }

    public synchronized boolean isRefreshToken(User user, String token) {
        return refreshTokens.get(token) == user;
    }

    /**
     * What the login page does when the user signs in on it: posts the name and password to the
     * authorisation address the web view loaded, and returns the address the server redirects to.
     */
    public static String signIn(String authorizationUrl, String username, String password) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(authorizationUrl).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + URLEncoder.encode(username, "UTF-8")
                    + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        if (status != 302) {
            throw new IOException("sign-in refused: HTTP " + status);
        }
        return location;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (this) {
                if (!serving) {
                    send(exchange, 503, "{\"error\":\"unavailable\"}");
                    return;
                }
                String path = exchange.getRequestURI().getPath();
                String method = exchange.getRequestMethod();
                if (path.equals("/authorize")) {
                    authorize(exchange, method);
                } else if (path.equals("/token") && method.equals("POST")) {
                    token(exchange);
                } else if (path.equals("/me") && method.equals("GET")) {
                    me(exchange);
                } else if (path.equals("/app/push/sync") && method.equals("POST")) {
                    sync(exchange);
                } else if (path.equals("/app/push/gesture") && method.equals("POST")) {
                    gesture(exchange);
                } else {
                    send(exchange, 404, "{\"error\":\"not_found\"}");
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    private void authorize(HttpExchange exchange, String method) throws IOException {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        if (!"code".equals(query.get("response_type")) || !CLIENT_ID.equals(query.get("client_id"))
                || !REDIRECT_URI.equals(query.get("redirect_uri"))) {
            send(exchange, 400, "invalid authorisation request");
            return;
        }
        if (method.equals("GET")) {
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            send(exchange, 200, "<form method=\"post\"><input name=\"username\"><input name=\"password\" "
                    + "type=\"password\"><input type=\"submit\"></form>");
            return;
        }
        Map<String, String> form = parseForm(readBody(exchange));
        User user = users.get(form.get("username"));
        if (user == null || !user.password.equals(form.get("password"))) {
            send(exchange, 401, "wrong name or password");
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, user);
        exchange.getResponseHeaders().set("Location", REDIRECT_URI + "?code=" + code);
        send(exchange, 302, "");
    }

    private void token(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("application/json")) {
            send(exchange, 400, "{\"error\":\"invalid_request\"}");
            return;
        }
        JsonObject body = gson.fromJson(readBody(exchange), JsonObject.class);
        String grant = string(body, "grant_type");
        User user = null;
        if (!CLIENT_ID.equals(string(body, "client_id"))) {
            send(exchange, 401, "{\"error\":\"invalid_client\"}");
            return;
        }
        if ("authorization_code".equals(grant) && REDIRECT_URI.equals(string(body, "redirect_uri"))) {
            user = codes.remove(string(body, "code"));
        } else if ("refresh_token".equals(grant)) {
            user = refreshTokens.remove(string(body, "refresh_token"));
            // The new access token replaces the user's earlier ones.
            accessTokens.values().removeAll(Collections.singleton(user));
        }
        if (user == null) {
            send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", newToken(accessTokens, user));
        tokens.addProperty("refresh_token", newToken(refreshTokens, user));
        tokens.addProperty("token_type", "Bearer");
        send(exchange, 200, tokens.toString());
    }

    private void me(HttpExchange exchange) throws IOException {
        User user = bearer(exchange);
        if (user == null) {
            return;
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("id", user.id);
        profile.addProperty("name", user.name);
        profile.addProperty("url", url() + "users/" + user.username);
        profile.addProperty("username", user.username);
        profile.addProperty("email", user.email);
        send(exchange, 200, profile.toString());
    }

    private void sync(HttpExchange exchange) throws IOException {
        User user = bearer(exchange);
        if (user == null) {
            return;
        }
        Map<String, String> form = parseForm(readBody(exchange));
        String mac = form.get("mac");
        if (!user.id.equals(form.get("id")) || form.get("serial") == null || mac == null
                || !mac.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}") || !isNumber(form.get("lat"))
                || !isNumber(form.get("lng"))) {
            send(exchange, 422, "{\"error\":\"invalid_fields\"}");
            return;
        }
        user.devices.put(mac, form.get("serial"));
        send(exchange, 200, "{\"data\":{\"status\":\"synced\"}}");
    }

    private void gesture(HttpExchange exchange) throws IOException {
        User user = bearer(exchange);
        if (user == null) {
            return;
        }
        Map<String, String> form = parseForm(readBody(exchange));
        String profile = form.get("profile");
        String gesture = form.get("gesture");
        if (profile == null || !profile.matches("profile_[0-9]+") || gesture == null
                || !gesture.matches("swipe_(left|right|up|down|raise|lower)")) {
            send(exchange, 422, "{\"error\":\"invalid_fields\"}");
            return;
        }
        user.gestures.add(gesture);
        send(exchange, 200, "{\"data\":{\"status\":\"success\",\"msg\":{\"data\":[{\"trigger_identity\":\""
                + user.id + "-" + profile + "\",\"user_id\":\"" + user.id + "\"}]}}}");
    }

    /** The user of the request's bearer token; answers 401 itself and returns null when none. */
    private User bearer(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        User user = header != null && header.startsWith("Bearer ")
                ? accessTokens.get(header.substring("Bearer ".length())) : null;
        if (user == null) {
            send(exchange, 401, "{\"error\":\"invalid_token\"}");
        }
        return user;
    }

    private static String newToken(Map<String, User> tokens, User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static boolean isNumber(String value) {
        try {
            Float.parseFloat(value);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private void send(HttpExchange exchange, int status, String body) throws IOException {
        log.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
