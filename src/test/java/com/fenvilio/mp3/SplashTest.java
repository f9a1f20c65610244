package com.fenvilio.mp3;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The splash reads the profile and ad-config replies, then opens the main screen. */
public class SplashTest extends AppTest {
    @Test
    public void repliesSetTheFlagsThenMainOpens() throws Exception {
        launch();

        assertNotNull(main);
        assertFalse(ActivitySplash.downloadsBlocked);
        assertFalse(ActivitySplash.BlockAllUsers);
        assertTrue(Config.adUnitsReceived);
        assertEquals("ca-app-pub-3940256099942544/6300978111", Config.bannerAdUnitId);
        assertEquals("ca-app-pub-3940256099942544/1033173712", Config.interAdUnitId);
    }

    @Test
    public void profileReplyBlocksDownloads() throws Exception {
        // "1,0" rather than "1,1": both flags start true, so only a parsed reply clears the second.
        device.server().profileReply = "1,0";

        launch();

        assertTrue(ActivitySplash.downloadsBlocked);
        assertFalse(ActivitySplash.BlockAllUsers);
    }

    @Test
    public void anAdReplyWithOneIdKeepsTheBuiltInUnit() throws Exception {
        device.server().adConfigReply = "ca-app-pub-3940256099942544/6300978111";

        launch();

        assertNotNull(main);
        assertFalse(Config.adUnitsReceived);
    }
}
