/*
 * Keeps a static handle to the running service so other code can reach the shared LIFX local
 * network context without binding. Each start stores the instance, takes the local network context
 * from the shared LFXClient, connects it, and attaches a listener that only logs connection and
 * tagged-light-collection events. onDestroy clears the handle and detaches that listener.
 * getLifxService() and getLocalNetworkContext() return null before the first start, and the static
 * handle is null again after destroy.
 */
package com.belbetra.bixi.service.lifx;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import lifx.java.android.client.LFXClient;
import lifx.java.android.light.LFXTaggedLightCollection;
import lifx.java.android.network_context.LFXNetworkContext;

public class LifxService extends Service {

  LFXNetworkContext localNetworkContext;

  private LFXNetworkContext.LFXNetworkContextListener networkContextListener;

  /**
   * Set on every onStartCommand and cleared in onDestroy, so it points at the live instance only
   * while the service runs.
   */
  private static LifxService self = null;

  public static LifxService getLifxService() {
    return self;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not offered; callers reach the service through getLifxService() instead.
    return null;
  }

  public LFXNetworkContext getLocalNetworkContext() {
    return localNetworkContext;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    self = this;

    LFXClient lfxClient = LFXClient.getSharedInstance(getApplication().getApplicationContext());
    this.localNetworkContext = lfxClient.getLocalNetworkContext();

    // The context is connected before the listener is attached, so a connect event raised during
    // this call is not logged.
    this.localNetworkContext.connect();

    // One listener per service: a later start adds the same one again, which the context ignores.
    if (networkContextListener == null) networkContextListener = new LFXNetworkContext.LFXNetworkContextListener() {
      @Override
      public void networkContextDidConnect(LFXNetworkContext networkContext) {
        Log.d("LifxService", "networkContextDidConnect");
      }

      @Override
      public void networkContextDidDisconnect(LFXNetworkContext networkContext) {
        Log.d("LifxService", "networkContextDidDisconnect");
      }

      @Override
      public void networkContextDidAddTaggedLightCollection(LFXNetworkContext networkContext, LFXTaggedLightCollection taggedLightCollection) {
        // NOTE: A new tagged light collection has been discovered on the local area network.
        Log.d("LifxService", "networkContextDidAddTaggedLightCollection");
      }

      @Override
      public void networkContextDidRemoveTaggedLightCollection(LFXNetworkContext networkContext, LFXTaggedLightCollection taggedLightCollection) {
        // NOTE: A tagged light collection has been removed from the local area network.
        Log.d("LifxService", "networkContextDidRemoveTaggedLightCollection");
      }
    };
    this.localNetworkContext.addNetworkContextListener(networkContextListener);

    // START_STICKY lets the system recreate the service after it is killed; onStartCommand then
    // runs again with a null intent, which this method never reads.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The listener is removed only if a start ever created a network context.
    self = null;
    if (localNetworkContext != null) {
      localNetworkContext.removeNetworkContextListener(networkContextListener);
    }
  }
}
