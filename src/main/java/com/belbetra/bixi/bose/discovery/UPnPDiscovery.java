/*
 * Sends two SSDP M-SEARCH queries, one for media renderers and one for media servers, then reads
 * replies for about one second. The sender of each reply starting with "HTTP/1.1 200" is passed to
 * BoseRequest.getInfo, and the name and IP it reports become a SoundTouch added to the
 * DeviceHandler. Results reach the caller only through that handler, since doInBackground returns
 * null.
 */
package com.belbetra.bixi.bose.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.belbetra.bixi.bose.bean.Member;
import com.belbetra.bixi.bose.bean.SoundTouch;
import com.belbetra.bixi.helper.BoseRequest;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

/**
 * Runs one SSDP search off the main thread. Start it through discoverDevices, because the
 * constructor is private. The search goes to the address host:port of the default preferences key
 * SSDP_ADDRESS, by default the SSDP group 239.255.255.250:1900.
 */
public class UPnPDiscovery extends AsyncTask {

    /**
     * Search targets: each URN is sent in its own query, so devices of either type can answer.
     */
    private static final String MEDIA_RENDERER_URN = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String MEDIA_SERVER_URN = "urn:schemas-upnp-org:device:MediaServer:1";
    /**
     * Preference key whose value must contain a colon, because the text is split at the last ':'
     * into host and port.
     */
    public static final String PREF_SSDP_ADDRESS = "SSDP_ADDRESS";

    private Context context;
    private DeviceHandler deviceHandler;

    private UPnPDiscovery(Context context, DeviceHandler deviceHandler) {
        this.context = context;
        this.deviceHandler = deviceHandler;
    }

    @Override
    protected Void doInBackground(Object[] params) {
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        // Without a WifiManager no query is sent and the task just returns null.
        if (wifi != null) {
            // The multicast lock lets the Wi-Fi stack pass multicast traffic to the app while the
            // search runs; it is released after the socket is closed.
            WifiManager.MulticastLock lock = wifi
                    .createMulticastLock("The Lock");
            lock.acquire();

            DatagramSocket firstDeviceSocket = null;
            try {
                //create query _for media render_ and _media server_
                String ssdpAddress = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString(PREF_SSDP_ADDRESS, "239.255.255.250:1900");
                InetAddress firstDeviceIPAddress = InetAddress
                        .getByName(ssdpAddress.substring(0, ssdpAddress.lastIndexOf(':')));
                // The text after the last colon is the port, 1900 by default; a non-numeric port
                // makes parseInt throw NumberFormatException.
                int ssdpPort = Integer.parseInt(ssdpAddress.substring(ssdpAddress.lastIndexOf(':') + 1));
                int firstDevicePort = 1900;
                String firstDeviceQuery =
                        "M-SEARCH * HTTP/1.1\r\n"
                                + "HOST: 239.255.255.250:1900\r\n"
                                + "MAN: \"ssdp:discover\"\r\n"
                                + "MX: 1\r\n"
                                + "ST: " + MEDIA_RENDERER_URN + "\r\n"
                                + "\r\n";
                String secondDeviceQuery =
                        "M-SEARCH * HTTP/1.1\r\n"
                                + "HOST: 239.255.255.250:1900\r\n"
                                + "MAN: \"ssdp:discover\"\r\n"
                                + "MX: 1\r\n"
                                + "ST: " + MEDIA_SERVER_URN + "\r\n"
                                + "\r\n";

                // Replies come back to this socket, which is bound to local port 1900.
                firstDeviceSocket = new DatagramSocket(firstDevicePort);
                firstDeviceSocket.setReuseAddress(true);
                // keep receive() from blocking past the listening window
                firstDeviceSocket.setSoTimeout(1000);

                // The queries are plain ASCII, so their character length equals their byte length.
                DatagramPacket firstQuery = new DatagramPacket(
                        firstDeviceQuery.getBytes(), firstDeviceQuery.length(),
                        firstDeviceIPAddress, ssdpPort);
                DatagramPacket secondQuery = new DatagramPacket(
                        secondDeviceQuery.getBytes(),
                        secondDeviceQuery.length(), firstDeviceIPAddress,
                        ssdpPort);

                // Both queries go out before listening starts, so replies to either one are read
                // in the same loop.
                firstDeviceSocket.send(firstQuery);
                firstDeviceSocket.send(secondQuery);

                //listen to responses for max 1sec
                long startTime = System.currentTimeMillis();
                long curTime = System.currentTimeMillis();
                // Elapsed time is only checked after a packet arrives; if none comes for 1000 ms,
                // receive throws SocketTimeoutException, which the IOException catch handles,
                // ending the loop.
                while ((curTime - startTime) < (1000)) {
                    // Only the first 12 bytes of each reply are kept, which is exactly the length
                    // of "HTTP/1.1 200", the status line start compared next.
                    DatagramPacket packet = new DatagramPacket(new byte[12], 12);
                    firstDeviceSocket.receive(packet);
                    String message = new String(packet.getData(), 0,
                            packet.getLength());
                    // Uppercasing makes the match case-insensitive, so "http/1.1 200" also passes;
                    // any other reply is skipped.
                    if (message.toUpperCase().equals("HTTP/1.1 200")) {
                        // Only onResponseInfo is used; volume, zone and error callbacks are
                        // ignored, so a failed info request adds nothing.
                        BoseRequest bose = new BoseRequest(new BoseRequest.ReponseListener() {
                            @Override
                            public void onResponseInfo(String name, String ip) {
                                SoundTouch device = new SoundTouch(name, ip);
                                deviceHandler.addDevice(device);
                            }

                            @Override
                            public void onResponseVolume(int volume) {
                            }

                            @Override
                            public void onResponseZone(List<Member> members) {
                            }

                            @Override
                            public void onErrorInfo() {
                            }

                            @Override
                            public void onResponse() {
                            }

                            @Override
                            public void onError() {
                            }
                        });
                        // The reply's source address, not anything in the SSDP message body, is
                        // what gets queried for the device name.
                        bose.getInfo(packet.getAddress().getHostAddress());
                    }
                    curTime = System.currentTimeMillis();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The socket is null when creating it or anything before it failed, so there is
                // nothing to close.
                if (firstDeviceSocket != null) {
                    firstDeviceSocket.close();
                }
            }
            lock.release();
        }

        return null;
    }

    /**
     * Creates a fresh task on each call, since an AsyncTask instance can run only once.
     */
    public static void discoverDevices(Context ctx, DeviceHandler deviceHandler) {
        new UPnPDiscovery(ctx, deviceHandler).execute();
    }

}
