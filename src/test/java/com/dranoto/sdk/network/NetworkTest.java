/*
 * Sends requests through Request.send, records which listener method fired, then checks the bodies
 * the server received and the fields filled from its answers. It also covers the failure paths (a
 * non-200 status, a non-JSON body, a rejecting onMapped, an empty 204 answer and a connection that
 * fails) and a cancel before the answer. The server address comes from the dranoto.server
 * property, which the failure test swaps and then restores.
 */
package com.dranoto.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranoto.sdk.network.vo.GetGameInformation;
import com.dranoto.sdk.network.vo.RequestLogin;
import com.dranoto.sdk.network.vo.UpdatePushFlag;
import com.dranoto.sdk.network.vo.UserData;
import com.game.kjxyss.GameTest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Requests sent with send() against the server's stand-in. */
public class NetworkTest extends GameTest {

    /** Hears the outcome under the names that most callers override. */
    private static final class Outcome<T extends Request> extends Request.OnRequestListener<T> {
        /**
         * Each outcome appends one entry, so a list of exactly one element shows the request was
         * told once and by which method.
         */
        final List<String> told = new ArrayList<>();

        @Override
        public void onResponse(T request) {
            told.add("response");
        }

        @Override
        public void onFailed(T request) {
            told.add("failed");
        }
    }

    /** A request of the SDK's form to a path of the test's choice. */
    private static final class Probe extends Request {
        Probe(String path) {
            super(path);
        }
    }

    /**
     * Waits until the listener is told, so every assertion on the result runs after the answer has
     * been handled.
     */
    private static <T extends Request> Outcome<T> sent(T request) throws Exception {
        Outcome<T> outcome = new Outcome<>();
        request.send(outcome);
        await(() -> !outcome.told.isEmpty());
        return outcome;
    }

    /**
     * The server keeps every request it received per path; the last one is the body this test just
     * sent.
     */
    private static JSONObject lastBody(String path) throws Exception {
        List<JSONObject> received = server.received(path);
        return received.get(received.size() - 1).getJSONObject("body");
    }

    @Test
    public void aRequestWritesItsParamsAndIsFilledFromTheAnswer() throws Exception {
        init();

        RequestLogin login = new RequestLogin("google", "id-1", null);
        assertEquals(List.of("response"), sent(login).told);
        // The third login argument is null and the body has only the two set fields, so null
        // fields are not serialized.
        assertEquals("null fields are left out", "{\"platform\":\"google\",\"id\":\"id-1\"}", lastBody("/user/login").toString());
        assertTrue(login.isSuccess());
        assertEquals("normal", login.getResponse().getStatus());
        assertEquals("u1", login.getResponse().getId());

        sent(new UserData("{\"level\":3}"));
        assertEquals("a @Cast field is embedded as JSON", 3, lastBody("/tracking/user_data").getJSONObject("data").getInt("level"));

        sent(new UpdatePushFlag(true, false));
        assertEquals("{\"push\":true,\"push_night\":false}", lastBody("/push/flag").toString());

        GetGameInformation info = new GetGameInformation();
        sent(info);
        GetGameInformation.Data data = info.getData();
        assertEquals("Maintenance", data.getNotices().get(0).getTitle());
        assertEquals("Event", data.getPopupNotices().get(0).getTitle());
        assertEquals(30244591, data.getNaverAuth().getCafeId());
        assertEquals("0000740777", data.getOnestoreAppId());
        assertTrue(data.getTermsUrl().endsWith("/terms"));
    }

    @Test
    public void anUnreachableServerABadStatusOrBodyReachTheErrorOutcome() throws Exception {
        assertEquals("a status other than 200", List.of("failed"), sent(new Probe("/nowhere")).told);
        assertEquals("a body that is not JSON", List.of("failed"), sent(new Probe("/terms")).told);
        // Its onMapped throws, showing that an exception raised while mapping the answer ends in
        // onFailed rather than escaping.
        Request rejected = new Request("/sdk/log") {
            @Override
            protected void onMapped() {
                throw new IllegalStateException("rejected");
            }
        };
        assertEquals("an answer that onMapped rejects", List.of("failed"), sent(rejected).told);

        String address = System.getProperty("dranoto.server");
        HttpServer noContent = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        noContent.createContext("/", exchange -> {
            // Status 204 with length -1 sends no body at all, so send must fail on the empty
            // answer.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        noContent.start();
        try {
            System.setProperty("dranoto.server", "http://localhost:" + noContent.getAddress().getPort());
            assertEquals("a status with no body", List.of("failed"), sent(new GetGameInformation()).told);
            // The address is switched to a port where the request cannot connect, and the outcome
            // must still be failed.
            System.setProperty("dranoto.server", "http://localhost:1");
            assertEquals(List.of("failed"), sent(new GetGameInformation()).told);
        } finally {
            // Restored in finally so later tests reach the server again even when an assertion
            // fails.
            System.setProperty("dranoto.server", address);
            noContent.stop(0);
        }
    }

    @Test
    public void cancelBeforeTheAnswerLeavesTheListenerUntold() throws Exception {
        Outcome<GetGameInformation> outcome = new Outcome<>();
        GetGameInformation request = new GetGameInformation();
        request.send(outcome);
        // Cancelled right after send, before the answer is handled; after settle the listener must
        // have heard neither outcome.
        request.cancel();
        settle();
        assertTrue(outcome.told.isEmpty());
    }
}
