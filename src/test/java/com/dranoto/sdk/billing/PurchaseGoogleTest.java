/*
 * Drives an order, a consume and a query through the game's entry points after init and login. It
 * checks that each call ends on the purchase screen and shows up only in the game's log, with no
 * callback to Unity.
 */
package com.dranoto.sdk.billing;

import static org.junit.Assert.assertTrue;

import com.dranoto.sdk.billing.playstore.GooglePurchaseActivity;
import com.game.kjxyss.GameTest;

import org.junit.Before;
import org.junit.Test;

/** The Google Play build: its license key is empty, so every billing call stops at error 5. */
public class PurchaseGoogleTest extends GameTest {

    @Before
    public void initAndLogin() throws Exception {
        init();
        login("buyer@example.com");
    }

    @Test
    public void payConsumeAndQueryEndInError5() throws Exception {
        game.Pay("{\"payCbi\":\"cbi-1\",\"serverId\":\"server-1\",\"productId\":\"gold_300\"}");
        // The purchase screen is already finishing right after Pay, before any later call is made.
        assertTrue(screen(GooglePurchaseActivity.class).isFinishing());
        game.Consumable("gold_300", "order-1", 300, 3300);
        screen(GooglePurchaseActivity.class);
        game.QueryConsumable();
        screen(GooglePurchaseActivity.class);

        String log = gameLog();
        assertTrue(log.contains("Pay onError not found purchase key in string resources"));
        assertTrue(log.contains("Consumable isFailed not found purchase key in string resources"));
        assertTrue(log.contains("QueryConsumable onError not found purchase key in string resources"));
        // All three callback names must stay empty, because the failures reach the log and never
        // Unity.
        assertTrue(unity("PayCallback").isEmpty() && unity("ConsumableCallBack").isEmpty() && unity("QueryConsumableCallBack").isEmpty());
    }

    @Test
    public void anOrderWithoutProductIdEndsInError2() throws Exception {
        // Without productId the order fails with "Parameter is null" instead of the key error
        // above.
        game.Pay("{\"payCbi\":\"cbi-1\",\"serverId\":\"server-1\"}");
        screen(GooglePurchaseActivity.class);
        assertTrue(gameLog().contains("Pay onError Parameter is null"));
    }
}
