package com.belbetra.bixi.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands for the firmware server that SendOTAFragment downloads the latest firmware from
 * (http://firmware.example/ota/fw_latest.bin), on 127.0.0.1. It serves the files published on it
 * by path: GET of a published path answers 200 with its bytes, an unknown path 404, any other
 * method 405. It records the path of every request.
 */
public class FirmwareServer {

    public static final String LATEST = "/ota/fw_latest.bin";

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();

    public FirmwareServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                synchronized (requests) {
                    requests.add(exchange.getRequestMethod() + " " + path);
                }
                byte[] file = files.get(path);
                if (!"GET".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                } else if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, file.length);
                    try (OutputStream body = exchange.getResponseBody()) {
                        body.write(file);
                    }
                }
                exchange.close();
            }
        });
        server.start();
    }

    /** Publishes (or replaces) the file served under path. */
    public void publish(String path, byte[] content) {
        files.put(path, content.clone());
    }

    /** The address of path on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The requests received so far, as "METHOD path". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
