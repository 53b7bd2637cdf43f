package com.belbetra.bixi.standin;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test helper (not a stand-in), registered with Robolectric in
 * META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin: before each test's
 * app is set up, the device threads of earlier tests are settled (BixiDevice.settleEarlierTests).
 */
public class EarlierTestDevices implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        BixiDevice.settleEarlierTests();
    }
}
