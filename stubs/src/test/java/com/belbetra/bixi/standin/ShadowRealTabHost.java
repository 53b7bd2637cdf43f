package com.belbetra.bixi.standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Not a stand-in but part of the host: Robolectric's own TabHost and TabSpec shadows keep the
 * tab specs in a list and never add their indicator views, so TabWidget.getChildTabViewAt finds
 * no tab (the light screens disable their second tab that way). These shadows implement nothing,
 * so the real TabHost runs. robolectric.properties names both.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class ShadowRealTabSpec {
    }
}
