/*
 * One HTTP handler answers every path under the camera's lock, so commands, the media list and
 * downloads all see one state. Media are named GOPR0001 upward in the order they are shot, and the
 * list gives each name with its byte size.
 */
package com.belbetra.bixi.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stands for a GoPro camera's HTTP interface, on this machine (127.0.0.1) at a free port
 * ({@link #address()}, for the app's GOPRO_ADDRESS setting): the mode (/camera/CM), shutter
 * (/bacpac/SH) and preview (/camera/PV) commands, each with the Wi-Fi password as t and the value
 * as p; the media list (/gp/gpMediaList) and the media files (/videos/DCIM/100GOPRO/name). It
 * keeps its mode and whether it is recording; photos and stopped videos become media files.
 */
public class GoProCamera implements Closeable {

    public enum Mode { VIDEO, PHOTO, BURST }

    private static final String FILES = "/videos/DCIM/100GOPRO/";
    private final String password;
    private Mode mode = Mode.VIDEO;
    private boolean recording;
    private boolean preview;
    private int next = 1;
    private final Map<String, byte[]> media = new LinkedHashMap<>();
    private final List<String> served = new ArrayList<>();
    private final HttpServer http;

    /** A camera whose Wi-Fi password is password, holding the given number of photos. */
    public GoProCamera(String password, int photos) throws IOException {
        this.password = password;
        for (int i = 0; i < photos; i++) {
            shoot(".JPG");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized Mode mode() {
        return mode;
    }

    public synchronized boolean recording() {
        return recording;
    }

    public synchronized List<String> media() {
        return new ArrayList<>(media.keySet());
    }

    /** The media files sent, in order. */
    public synchronized List<String> served() {
        return new ArrayList<>(served);
    }

    @Override
    public void close() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        byte[] body = new byte[0];
        String type = "application/json";
        synchronized (this) {
            if (path.equals("/camera/CM") || path.equals("/bacpac/SH") || path.equals("/camera/PV")) {
                status = command(path, query);
            } else if (path.equals("/gp/gpMediaList")) {
                StringBuilder list = new StringBuilder("{\"id\":\"1\",\"media\":[{\"d\":\"100GOPRO\",\"fs\":[");
                for (Map.Entry<String, byte[]> file : media.entrySet()) {
                    list.append(list.charAt(list.length() - 1) == '[' ? "" : ",")
                            .append("{\"n\":\"").append(file.getKey()).append("\",\"s\":\"")
                            .append(file.getValue().length).append("\"}");
                }
                body = list.append("]}]}").toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(FILES) && media.containsKey(path.substring(FILES.length()))) {
                String name = path.substring(FILES.length());
                served.add(name);
                body = media.get(name);
                type = name.endsWith(".JPG") ? "image/jpeg" : "video/mp4";
            } else {
                status = 404;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The camera's answer to a command: 403 for a wrong password, 400 for a value it lacks. */
    private int command(String path, Map<String, String> query) throws IOException {
        if (!password.equals(query.get("t"))) {
            return 403;
        }
        String p = query.get("p");
        int value = p != null && p.length() == 1 ? p.charAt(0) : -1;
        if (path.equals("/camera/CM") && value >= 0 && value <= 2) {
            mode = Mode.values()[value];
        } else if (path.equals("/bacpac/SH") && value == 1) {
            if (mode == Mode.VIDEO) {
                recording = true;
            } else {
                for (int i = mode == Mode.BURST ? 3 : 1; i > 0; i--) {
                    shoot(".JPG");
                }
            }
        } else if (path.equals("/bacpac/SH") && value == 0) {
            if (recording) {
                recording = false;
                shoot(".MP4");
            }
        } else if (path.equals("/camera/PV") && (value == 0 || value == 2)) {
            // The preview flag is only stored; no live preview stream is served here, unlike a
            // real camera.
            preview = value == 2;
        } else {
            return 400;
        }
        return 200;
    }

    private void shoot(String extension) throws IOException {
        // Photos here are generated 64x48 JPEGs with one coloured pixel, and videos are 1024 zero
        // bytes, unlike the recorded media of a real camera.
        byte[] data = new byte[1024];
        if (extension.equals(".JPG")) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            image.setRGB(next % 64, 0, 0xFF8000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            data = out.toByteArray();
        }
        media.put(String.format("GOPR%04d%s", next++, extension), data);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }
}
