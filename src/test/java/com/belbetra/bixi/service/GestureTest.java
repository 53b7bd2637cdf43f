package com.belbetra.bixi.service;

import android.media.MediaPlayer;

import com.belbetra.bixi.R;
import com.belbetra.bixi.standin.BixiDevice;
import com.belbetra.bixi.standin.BleTestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    @Test
    public void doubleTapPlaysTheSoundOfTheProfileItWasSentWith() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        BixiDevice device = BleTestHelper.connectedDevice("0201151613141718", "0E02000000000000");

        assertTrue(device.sendGesture(false, BixiDevice.DOUBLE_TAP));

        assertEquals(1, players.size());
        assertEquals(R.raw.hudway_profile, players.get(0).getSourceResId());
        assertTrue(players.get(0).isReallyPlaying());
    }
}
