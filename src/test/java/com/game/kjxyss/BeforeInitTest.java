/*
 * Checks what the SDK does when the game calls it too early: a login before Init is refused with a
 * log line and a dialog, tracking calls before a login are logged and never sent, and an
 * unreachable server during Init ends in an error dialog whose button exits with status 0.
 */
package com.game.kjxyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dranoto.sdk.R;
import com.dranoto.sdk.login.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** What the game may call before init completes, or before a login. */
public class BeforeInitTest extends GameTest {

    @Test
    public void loginBeforeInitShowsTheNeedInitDialog() {
        game.Login();
        assertTrue(gameLog().contains("Login error no inited"));
        // The refused login starts no screen, so take finds nothing.
        assertNull(take());

        // Called on LoginManager directly, the same refusal shows a dialog instead.
        LoginManager.getInstance().login(game, 7);
        assertEquals("SDK가 아직 초기화되지 않았습니다.", text(dialog(), R.id.message));
    }

    @Test
    public void trackingBeforeLoginIsLoggedAndIgnored() throws Exception {
        game.OnEnterChannel("channel-1");
        game.OnLevelUp(3);
        game.OnChangedCharacterName("channel-1", "Hero");
        game.OnLeaveChannel();
        // Waits long enough that any request these calls had sent would have reached the server.
        settle();
        for (String path : new String[] {"/tracking/channel", "/tracking/user_data", "/tracking/leave"}) {
            assertTrue(path, server.received(path).isEmpty());
        }
        long ignored = ShadowLog.getLogsForTag("TrackingManager").stream().filter(item -> item.msg.contains("need login")).count();
        assertEquals(4, ignored);
    }

    @Test
    public void aNetworkErrorAtInitShowsTheDialogAndItsButtonExits() throws Exception {
        String address = System.getProperty("dranoto.server");
        System.setProperty("dranoto.server", "http://localhost:1");
        try {
            game.Init();
            grantPermissions();
            await(() -> ShadowLog.getLogsForTag("PangSdkInitial").stream().anyMatch(item -> item.msg.startsWith("Network Error")));
            Dialog error = dialog();
            assertEquals("네트워크 오류", text(error, R.id.title));
            expectExit(() -> error.findViewById(R.id.buttonPositive).performClick());
        } finally {
            // Later tests read the same property, so it is put back even when the test fails.
            System.setProperty("dranoto.server", address);
        }
    }
}
