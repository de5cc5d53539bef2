/*
 * Covers billing through the store's service. With paid left false, an order, a query and a
 * consume each fail into the game's log; with paid set, a full buy, query and consume round trip
 * is checked against what the server decrypts. The paid flag is static, so it is reset in finally.
 */
package com.dranoto.sdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.game.kjxyss.GameTest;
import com.onestore.iap.OneStoreService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** A OneStore build that pays through OneStore's in-app billing, the service app's stand-in. */
public class PurchaseOneStoreTest extends GameTest {

    private static final String ORDER = "{\"payCbi\":\"cbi-1\",\"serverId\":\"server-1\",\"productId\":\"gold_300\"}";

    /**
     * Kept from login so the query answer can be matched against the logged-in user.
     */
    private String userToken;

    @Before
    public void initAndLogin() throws Exception {
        init();
        userToken = login("buyer@example.com");
    }

    @Test
    public void unpaidPurchaseQueryAndConsumeReachOnlyTheLog() throws Exception {
        game.Pay(ORDER);
        // Only Pay is awaited; the query and consume results below are asserted at once, so they
        // must be logged before those calls return.
        await(() -> gameLog().contains("Pay onError Purchase not bought"));
        game.QueryConsumable();
        assertTrue(gameLog().contains("QueryConsumable getQueryResult null"));
        game.Consumable("gold_300", "order-1", 300, 3300);
        assertTrue(gameLog().contains("Consumable isFailed Invalid product id"));
        game.Pay("{\"payCbi\":\"cbi-1\",\"serverId\":\"server-1\"}");
        assertTrue(gameLog().contains("Pay onError Parameter is null"));
        assertTrue(unity("PayCallback").isEmpty() && unity("QueryConsumableCallBack").isEmpty() && unity("ConsumableCallBack").isEmpty());
    }

    @Test
    public void aPaidPurchaseIsReportedEncryptedThenQueriedAndConsumed() throws Exception {
        OneStoreService.paid = true;
        try {
            game.Pay(ORDER);
            await(() -> unity("PayCallback").size() == 1);
            // Unity receives the receipt encrypted; server.decrypt turns it back into JSON whose
            // receipt field holds the purchase as a nested JSON string.
            JSONObject receipt = new JSONObject(server.decrypt(unity("PayCallback").get(0)));
            JSONObject purchase = new JSONObject(receipt.getString("receipt"));
            assertEquals("gold_300", purchase.getString("productId"));
            // The order's payCbi and serverId travel with the purchase as a compact payload under
            // the keys o and c.
            assertEquals("{\"o\":\"cbi-1\",\"c\":\"server-1\"}", purchase.getString("developerPayload"));

            game.QueryConsumable();
            JSONObject owned = new JSONObject(server.decrypt(unity("QueryConsumableCallBack").get(0)));
            assertEquals("onestore", owned.getString("market"));
            assertEquals(userToken, owned.getString("user_token"));
            String orderId = owned.getJSONArray("receipt").getJSONObject(0).getString("orderId");
            assertEquals(purchase.getString("orderId"), orderId);

            game.Consumable("gold_300", orderId, 300, 3300);
            assertEquals(orderId, unity("ConsumableCallBack").get(0));
            // Consuming also prints a purchase line with the order id, product, name, quantity and
            // price.
            assertTrue(printed().contains("[AdBrix] purchase " + orderId + " [{gold_300 Gold300 1x3300.0"));

            game.QueryConsumable();
            // A second query adds no callback, since the consumed order is no longer owned, so the
            // count stays at 1.
            assertEquals("nothing is left to consume", 1, unity("QueryConsumableCallBack").size());
        } finally {
            OneStoreService.paid = false;
        }
    }
}
