package com.fenvilio.mp3;

import android.app.Activity;

import config.config_2;
import host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: the splash reads the profile and ad-config replies, then opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    Device device;

    @Before
    public void start() throws Exception {
        device = new Device();
    }

    @After
    public void stop() {
        device.close();
    }

    @Test
    public void repliesSetTheFlagsThenMainOpens() throws Exception {
        Activity screen = device.launch();

        assertTrue(screen instanceof ActivityMain);
        assertFalse(ActivitySplash.downloadsBlocked);
        assertFalse(ActivitySplash.BlockAllUsers);
        assertTrue(config_2.hjk);
        assertEquals("ca-app-pub-3940256099942544/6300978111", config_2.mb);
        assertEquals("ca-app-pub-3940256099942544/1033173712", config_2.mi);
    }

    @Test
    public void profileReplyBlocksDownloads() throws Exception {
        // "1,0" rather than "1,1": both flags start true, so only a parsed reply clears the second.
        device.server().profileReply = "1,0";

        device.launch();

        assertTrue(ActivitySplash.downloadsBlocked);
        assertFalse(ActivitySplash.BlockAllUsers);
    }
}
