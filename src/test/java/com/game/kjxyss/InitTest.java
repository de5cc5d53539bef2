/*
 * Runs Init through every screen it shows, then checks that the game-info request carries the API
 * key and a nonce and that a second init reports completion at once.
 */
package com.game.kjxyss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranoto.sdk.PangSdk;

import org.json.JSONObject;
import org.junit.Test;

public class InitTest extends GameTest {

    @Test
    public void initShowsPermissionsTermsAndNoticesThenCompletes() throws Exception {
        init();
        assertTrue(game.isInitedSuccess);

        JSONObject asked = server.received("/game/info").get(0);
        assertEquals("YOUR_DRANOTO_API_KEY", asked.getString("apiKey"));
        assertTrue("the FCM token is the nonce", asked.has("nonce"));

        // An array lets the listener set it; it is read right after init returns, with no await,
        // so completion has to be reported synchronously.
        final boolean[] completed = {false};
        PangSdk.getInstance().init(game, new PangSdk.PangSdkInitializeListener() {
            @Override
            public void onCompleted() {
                completed[0] = true;
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        assertTrue("a second init completes at once", completed[0]);
    }
}
