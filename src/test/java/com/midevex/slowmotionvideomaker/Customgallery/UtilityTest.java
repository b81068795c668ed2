/*
 * Tests Utility's feed download against PromoFeedServer, with results gathered by a listener into
 * this instance's fields, and checks two of Utility's static time conversions.
 */
package com.midevex.slowmotionvideomaker.Customgallery;

import static org.junit.Assert.assertEquals;

import com.midevex.slowmotionvideomaker.PromoFeedServer;
import com.midevex.slowmotionvideomaker.connection.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private final ArrayList<App> received = new ArrayList<>();
    private String failure;

    /**
     * Adds each success list to received and stores the failure text in failure; the tests poll
     * both through idleUntil.
     */
    private Utility listeningUtility() {
        Utility utility = new Utility();
        utility.setListener(new Utility.CompleteListener() {
            @Override
            public void onSuccess(ArrayList<App> apps) {
                received.addAll(apps);
            }

            @Override
            public void onFailed(String error) {
                failure = error;
            }
        });
        return utility;
    }

    @Test
    public void feedReachesTheListenerThroughAppControllersQueue() throws Exception {
        ServerSocket feed = PromoFeedServer.start();
        try {
            listeningUtility().xmlParsingUsingVolley("https://promo-feed.example/update.xml");
            // Results reach the listener on the main looper from Volley's threads, so the test
            // idles it until the list fills.
            PromoFeedServer.idleUntil(() -> !received.isEmpty());
        } finally {
            feed.close();
        }
        // Five entries are expected from the served feed file; index 1 is checked field by field.
        assertEquals(5, received.size());
        assertEquals("Video Merger", received.get(1).getAppName());
        assertEquals("Join clips into one", received.get(1).getappLabel());
        assertEquals("market://details?id=com.example.merger", received.get(1).getAppUrl());
    }

    @Test
    public void unreachableFeedCallsOnFailed() throws Exception {
        // No server is started here, so onFailed must deliver its error text within idleUntil's
        // five seconds.
        listeningUtility().xmlParsingUsingVolley("https://promo-feed.example/update.xml");
        PromoFeedServer.idleUntil(() -> failure != null);
        assertEquals("timed out", failure);
    }

    @Test
    public void progressToTimerKeepsWholeSecondsOfTheDuration() {
        // 17% of 6000 ms is 1020 ms, kept as 1000; 100% of 6400 ms is kept as 6000, whole seconds
        // only; 65000 ms formats as 1:05.
        assertEquals(1000, Utility.progressToTimer(17, 6000));
        assertEquals(6000, Utility.progressToTimer(100, 6400));
        assertEquals("1:05", Utility.milliSecondsToTimer(65000));
    }
}
