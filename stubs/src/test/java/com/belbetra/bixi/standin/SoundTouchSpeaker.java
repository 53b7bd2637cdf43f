/*
 * Each speaker serves HTTP on its own address and answers searches on its own UDP socket from a
 * daemon thread. Every datagram received is passed to all speakers in OPEN, and each of them
 * counts the search and replies to the sender from its own socket. Volume, keys and the request
 * log are shared between threads under the speaker's lock.
 */
package com.belbetra.bixi.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for a SoundTouch speaker on the local network, on this machine (127.0.0.1): its web API
 * on port 8090 (GET /info, GET and POST /volume, POST /key, in the speaker's XML), keeping its
 * volume and the keys it was sent, and its answer to an SSDP search for a media renderer, on a free
 * UDP port ({@link #ssdpAddress()}, for the app's SSDP_ADDRESS setting). A second speaker takes
 * another loopback address (127.0.0.2); a search sent to either speaker reaches every open one, as
 * a multicast search reaches every speaker on the network.
 */
public class SoundTouchSpeaker implements Closeable {

    public static final int PORT = 8090;
    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    /**
     * Only these key names are accepted here and any other gets 400, while the real SoundTouch API
     * also takes keys such as SHUFFLE_ON, REPEAT_ALL and THUMBS_UP.
     */
    private static final List<String> KEYS = Arrays.asList("PLAY", "PAUSE", "PLAY_PAUSE", "STOP",
            "PREV_TRACK", "NEXT_TRACK", "POWER", "MUTE", "VOLUME_UP", "VOLUME_DOWN", "PRESET_1",
            "PRESET_2", "PRESET_3", "PRESET_4", "PRESET_5", "PRESET_6");
    private static final Pattern KEY = Pattern.compile(
            "\\s*<key state=\"(press|release)\" sender=\"[^\"]*\">([A-Z_0-9]+)</key>\\s*");
    private static final Pattern VOLUME = Pattern.compile("\\s*<volume>(\\d+)</volume>\\s*");
    private static final List<SoundTouchSpeaker> OPEN = new CopyOnWriteArrayList<>();

    private final String name;
    private final String address;
    private final String deviceId = "A0F6FD000001";
    private int volume;
    private final List<String> keys = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private int searches;
    private final HttpServer http;
    private final DatagramSocket ssdp;

    /** A speaker called name (null: its /info names nothing) at the given volume (0-100). */
    public SoundTouchSpeaker(String name, int volume) throws IOException {
        this(name, volume, "127.0.0.1");
    }

    /** The same at a loopback address (127.x.x.x). */
    public SoundTouchSpeaker(String name, int volume, String address) throws IOException {
        this.name = name;
        this.volume = volume;
        this.address = address;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), PORT), 0);
        http.createContext("/", this::serve);
        http.start();
        ssdp = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), 0));
        OPEN.add(this);
        Thread t = new Thread(this::answerSearches, "ssdp-speaker");
        t.setDaemon(true);
        t.start();
    }

    public String ssdpAddress() {
        return address + ":" + ssdp.getLocalPort();
    }

    public synchronized int volume() {
        return volume;
    }

    /** The keys sent, in order, as "press NEXT_TRACK" / "release NEXT_TRACK". */
    public synchronized List<String> keys() {
        return new ArrayList<>(keys);
    }

    /** The requests answered, in order, as "GET /info". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** How many SSDP searches (M-SEARCH) reached the speaker. */
    public synchronized int searches() {
        return searches;
    }

    @Override
    public void close() {
        OPEN.remove(this);
        http.stop(0);
        ssdp.close();
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                ssdp.receive(packet);
                String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
                for (SoundTouchSpeaker speaker : OPEN) {
                    speaker.answer(search, packet.getSocketAddress());
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void answer(String search, SocketAddress from) throws IOException {
        if (!search.startsWith("M-SEARCH * HTTP/1.1\r\n")
                || !search.contains("\r\nMAN: \"ssdp:discover\"\r\n")) {
            return;
        }
        synchronized (this) {
            searches++;
        }
        if (!search.contains("\r\nST: " + RENDERER + "\r\n") && !search.contains("\r\nST: ssdp:all\r\n")) {
            return;
        }
        String answer = "HTTP/1.1 200 OK\r\n"
                + "CACHE-CONTROL: max-age=1800\r\n"
                + "EXT:\r\n"
                + "LOCATION: http://" + address + ":" + PORT + "/info\r\n"
                + "ST: " + RENDERER + "\r\n"
                + "USN: uuid:" + deviceId + "::" + RENDERER + "\r\n\r\n";
        byte[] bytes = answer.getBytes(StandardCharsets.US_ASCII);
        ssdp.send(new DatagramPacket(bytes, bytes.length, from));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        int status = 200;
        String reply;
        synchronized (this) {
            requests.add(method + " " + path);
            if (path.equals("/info") && method.equals("GET")) {
                reply = "<info deviceID=\"" + deviceId + "\">"
                        + (name != null ? "<name>" + name + "</name>" : "")
                        + "<type>SoundTouch 10</type>"
                        + "<networkInfo type=\"SCM\"><ipAddress>" + address + "</ipAddress></networkInfo></info>";
            } else if (path.equals("/volume") && method.equals("GET")) {
                // muteenabled is always false here, even after a MUTE key, unlike a real speaker,
                // which reports its mute state.
                reply = "<volume deviceID=\"" + deviceId + "\"><targetvolume>" + volume + "</targetvolume>"
                        + "<actualvolume>" + volume + "</actualvolume><muteenabled>false</muteenabled></volume>";
            } else if (path.equals("/volume") && method.equals("POST")) {
                Matcher m = VOLUME.matcher(body);
                if (m.matches()) {
                    volume = Math.min(100, Integer.parseInt(m.group(1)));
                    reply = "<status>/volume</status>";
                } else {
                    status = 400;
                    reply = error("CLIENT_XML_ERROR");
                }
            } else if (path.equals("/key") && method.equals("POST")) {
                Matcher m = KEY.matcher(body);
                if (m.matches() && KEYS.contains(m.group(2))) {
                    // Keys are only recorded: VOLUME_UP, MUTE or POWER change no state here,
                    // whereas a real speaker acts on them.
                    keys.add(m.group(1) + " " + m.group(2));
                    reply = "<status>/key</status>";
                } else {
                    status = 400;
                    reply = error("CLIENT_XML_ERROR");
                }
            } else {
                status = 404;
                reply = error("HTTP_STATUS_NOT_FOUND");
            }
        }
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String error(String what) {
        return "<errors deviceID=\"" + deviceId + "\"><error name=\"" + what + "\" severity=\"Unknown\"/></errors>";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
