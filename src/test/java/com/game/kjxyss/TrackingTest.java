package com.game.kjxyss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The channel that the player is in, reported while the game is in the foreground. The only test of
 * its JVM: the app's lifecycle is counted from its start.
 */
public class TrackingTest extends GameTest {

    /**
     * Runs each request at once, on the main thread, so that its answer is handled before the clock
     * moves on: the next report is scheduled from the moment that the answer arrives.
     */
    static void answerAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Before
    public void initAndLogin() throws Exception {
        answerAtOnce();
        init();
        login("tracker@example.com");
    }

    static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static List<String> reported(String path, String key) throws Exception {
        List<String> values = new ArrayList<>();
        for (JSONObject sent : server.received(path)) {
            values.add(sent.getJSONObject("body").optString(key));
        }
        return values;
    }

    private static int reports() throws Exception {
        return reported("/tracking/channel", "channel").size();
    }

    @Test
    public void theChannelIsReportedAtOnceAndAtTheServersIntervalWhileInTheForeground() throws Exception {
        game.OnEnterChannel("channel-1");
        await(() -> reports() == 1);
        advance(59);
        settle();
        assertEquals(1, reports());
        advance(1);
        await(() -> reports() == 2);

        controller.pause().stop();
        advance(600);
        settle();
        assertEquals("none in the background", 2, reports());
        controller.restart().resume();
        advance(60);
        await(() -> reports() == 3);

        game.OnEnterChannel("channel-2");
        await(() -> reports() == 4);
        assertEquals(List.of("channel-1", "channel-1", "channel-1", "channel-2"), reported("/tracking/channel", "channel"));
        advance(60);
        settle();
        assertEquals("one heartbeat after entering again", 5, reports());

        game.OnLeaveChannel();
        await(() -> server.received("/tracking/leave").size() == 1);
        controller.pause().stop().restart().resume();
        advance(600);
        settle();
        assertEquals("no repeats after leaving, nor after a resume", 5, reports());
    }
}
