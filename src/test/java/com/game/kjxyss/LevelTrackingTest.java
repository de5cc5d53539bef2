/*
 * Logs in and enters a channel, then checks the user-data reports: level changes are held back and
 * sent once with the newest level, while a name change goes out without that wait.
 */
package com.game.kjxyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The character's level and name, reported to the server as user data. */
public class LevelTrackingTest extends GameTest {

    @Before
    public void initLoginAndEnterAChannel() throws Exception {
        TrackingTest.answerAtOnce();
        init();
        login("leveler@example.com");
        // Counting first lets the await wait for this setup's own channel report, so later counts
        // start from a settled server.
        int before = server.received("/tracking/channel").size();
        game.OnEnterChannel("channel-1");
        await(() -> server.received("/tracking/channel").size() > before);
    }

    private static List<JSONObject> userData() {
        return server.received("/tracking/user_data");
    }

    @Test
    public void aHigherLevelReachesTheServerAThirdOfAnIntervalLaterNewestOnce() throws Exception {
        int before = userData().size();
        game.OnLevelUp(5);
        game.OnLevelUp(7);
        // At 19 nothing is sent; one more, 20 in all, releases a single report, which carries 7,
        // the newer of the two levels.
        TrackingTest.advance(19);
        settle();
        assertEquals(before, userData().size());
        TrackingTest.advance(1);
        await(() -> userData().size() == before + 1);
        assertEquals(7, userData().get(before).getJSONObject("body").getJSONObject("data").getInt("level"));

        // 6 is lower than the 7 already sent, so even after another 20 no report follows.
        game.OnLevelUp(6);
        TrackingTest.advance(20);
        settle();
        assertEquals("once, and not for a lower level", before + 1, userData().size());

        String printed = printed();
        assertTrue(printed.contains("[Facebook] fb_mobile_level_achieved Bundle[{fb_level=7}]"));
        assertTrue(printed.contains("[Firebase] level_up Bundle[{level=7}]"));
        assertTrue(printed.contains("[AdBrix] event level_7"));
    }

    @Test
    public void aNewCharacterNameReachesTheServer() throws Exception {
        int before = userData().size();
        game.OnChangedCharacterName("channel-1", "Hero");
        // No advance is needed here: the name report goes out without the level's wait.
        await(() -> userData().size() == before + 1);
        assertEquals("{\"character_added\":[\"channel-1\",\"Hero\"]}", userData().get(before).getJSONObject("body").getJSONObject("data").toString());
    }
}
