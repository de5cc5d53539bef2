/*
 * Checks three paths of web-checkout billing: an order whose checkout page answer is fed back by
 * hand, a query and a consume with nothing owned, and an order without a product id. Each path
 * must end in the game's log and leave the Unity callbacks empty.
 */
package com.dranoto.sdk.billing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.dranoto.sdk.billing.onestoreex.OneStoreExActivity;
import com.game.kjxyss.GameTest;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

/** A OneStore build that pays through the server's web checkout, which answers unpaid. */
public class PurchaseOneStoreExTest extends GameTest {

    @Before
    public void initAndLogin() throws Exception {
        init();
        login("buyer@example.com");
    }

    @Test
    public void anUnpaidCheckoutReachesTheLogAndSendsNoPayCallback() throws Exception {
        game.Pay("{\"payCbi\":\"cbi-1\",\"serverId\":\"server-1\",\"productId\":\"gold_300\"}");
        OneStoreExActivity checkout = screen(OneStoreExActivity.class);
        // The checkout's web view may not be in the content view yet, so the test waits for a
        // first child before reading it.
        await(() -> ((ViewGroup) checkout.findViewById(android.R.id.content)).getChildCount() > 0);
        WebView page = (WebView) ((ViewGroup) checkout.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        // The checkout URL must point at the configured server and carry both an install value and
        // a billing token as query parameters.
        assertTrue(url, url.startsWith(System.getProperty("dranoto.server") + "/onestore/checkout?install=") && url.contains("&billing_token="));

        // Robolectric runs no page: load it, and call the bridge as its script does.
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the boolean and the quoted string that the page's script passes to
        // IamPort.onResult; group 2 keeps its quotes so it can be parsed as a JSON string.
        Matcher call = Pattern.compile("IamPort\\.onResult\\((true|false), (\".*\")\\);").matcher(html);
        assertTrue(html, call.find());
        OneStoreExActivity.JsBridge bridge = (OneStoreExActivity.JsBridge) shadowOf(page).getJavascriptInterface("IamPort");
        // Wrapping the quoted string in brackets makes a one-element JSON array, so getString(0)
        // undoes the script's escapes; for example "a\"b" becomes a"b.
        bridge.onResult(Boolean.parseBoolean(call.group(1)), new JSONArray("[" + call.group(2) + "]").getString(0));

        assertTrue(gameLog().contains("Pay onError {\"code\":\"NOT_PAID\""));
        assertTrue(unity("PayCallback").isEmpty());
        // The checkout screen closes once the bridge reports the unpaid result.
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void aQueryWithNothingOwnedSendsNothingAndConsumingIsRefused() throws Exception {
        game.QueryConsumable();
        // The query is awaited here, so its log line is in place before the consume is sent.
        await(() -> gameLog().contains("QueryConsumable getQueryResult null"));
        game.Consumable("gold_300", "order-1", 300, 3300);
        await(() -> gameLog().contains("Consumable isFailed 404:not owned"));
        assertTrue(unity("QueryConsumableCallBack").isEmpty() && unity("ConsumableCallBack").isEmpty());
    }

    @Test
    public void anOrderWithoutProductIdEndsInError2() throws Exception {
        game.Pay("{\"payCbi\":\"cbi-1\",\"serverId\":\"server-1\"}");
        assertTrue(screen(OneStoreExActivity.class).isFinishing());
        assertTrue(gameLog().contains("Pay onError Parameter is null"));
    }
}
