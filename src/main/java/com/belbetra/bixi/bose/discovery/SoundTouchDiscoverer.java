/*
 * Runs DNS-SD discovery of SoundTouch speakers and resolves each found service one at a time.
 * start registers discoveryListener and schedules stop on the main looper. onServiceFound passes
 * each service to resolve, which queues it while another resolve is in progress. Each resolved
 * service becomes a SoundTouch posted to deviceHandler on the main thread, and resolveNext then
 * starts the next queued service. The shared flags and queue are touched both by the NSD callbacks
 * and by the main-thread timer, so every method that changes them holds the object's lock.
 */
package com.belbetra.bixi.bose.discovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belbetra.bixi.bose.bean.SoundTouch;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds SoundTouch speakers by DNS-SD (service type _soundtouch._tcp) for a fixed time after
 * start(). Each found service is resolved and passed to the handler on the main thread as a
 * SoundTouch with the service name and the host address.
 */
public class SoundTouchDiscoverer {

    private static final String TAG = SoundTouchDiscoverer.class.getSimpleName();

    private static final String SERVICE_TYPE = "_soundtouch._tcp.";
    /**
     * Discovery lasts this long after each start(), then the posted stop() ends it.
     */
    private static final long DISCOVERY_TIME_MS = 10000;

    private final NsdManager nsdManager;
    private final DeviceHandler deviceHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * NsdManager resolves one service at a time, so the others wait here.
     */
    private final List<NsdServiceInfo> pendingServices = new ArrayList<>();
    private boolean resolving = false;
    /**
     * Set by start() and cleared by stop() or a failed start, so stopServiceDiscovery runs at most
     * once per start.
     */
    private boolean discovering = false;

    public SoundTouchDiscoverer(Context context, DeviceHandler deviceHandler) {
        this.nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        this.deviceHandler = deviceHandler;
    }

    public synchronized void start() {
        discovering = true;
        nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
        // The timed stop runs on the main looper, not on an NSD callback thread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }, DISCOVERY_TIME_MS);
    }

    private synchronized void stop() {
        if (discovering) {
            discovering = false;
            nsdManager.stopServiceDiscovery(discoveryListener);
        }
    }

    private synchronized void resolve(NsdServiceInfo service) {
        // While a resolve is in flight the service waits in pendingServices, and resolveNext takes
        // it up later.
        if (resolving) {
            pendingServices.add(service);
            return;
        }
        resolving = true;
        nsdManager.resolveService(service, new NsdManager.ResolveListener() {
            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                Log.d(TAG, "Resolved " + serviceInfo.getServiceName() + " at " + serviceInfo.getHost());
                // The resolved InetAddress is turned into its text form, which becomes the
                // device's IP.
                final SoundTouch device = new SoundTouch(serviceInfo.getServiceName(), serviceInfo.getHost().getHostAddress());
                // Posting means deviceHandler.addDevice is only ever called on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceHandler.addDevice(device);
                    }
                });
                // Called after both success and failure, so one failed resolve does not stall the
                // services queued behind it.
                resolveNext();
            }

            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                Log.e(TAG, "Resolve failed for " + serviceInfo.getServiceName() + ": " + errorCode);
                resolveNext();
            }
        });
    }

    private synchronized void resolveNext() {
        // Cleared before the next service is taken, so resolve() starts it instead of putting it
        // back in the queue.
        resolving = false;
        if (!pendingServices.isEmpty()) {
            // The queue is first in, first out: the service found earliest is resolved next.
            resolve(pendingServices.remove(0));
        }
    }

    private final NsdManager.DiscoveryListener discoveryListener = new NsdManager.DiscoveryListener() {
        @Override
        public void onDiscoveryStarted(String serviceType) {
            Log.d(TAG, "Discovery started for " + serviceType);
        }

        @Override
        public void onServiceFound(NsdServiceInfo serviceInfo) {
            Log.d(TAG, "Found " + serviceInfo.getServiceName());
            resolve(serviceInfo);
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
            // A lost service is only logged; a device already handed to deviceHandler stays there.
            Log.d(TAG, "Lost " + serviceInfo.getServiceName());
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            Log.d(TAG, "Discovery stopped for " + serviceType);
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            Log.e(TAG, "Discovery failed to start: " + errorCode);
            // The listener is no longer registered, so there is nothing to stop.
            synchronized (SoundTouchDiscoverer.this) {
                discovering = false;
            }
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            Log.e(TAG, "Discovery failed to stop: " + errorCode);
        }
    };
}
