/*
 * Runs a local HTTP server that logs every request by path. It answers each request from the data
 * file and from in-memory maps of accounts, tokens, recover keys, orders and push flags. exchange
 * handles each request while holding the instance's lock, and received() copies the log under that
 * same lock, so it never sees a half-written entry. start() must be called before the SDK is given
 * the server's URL.
 */
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game platform SDK's server, which is outside this project. It answers each of
 * the SDK's requests over HTTP on this machine, from what it was sent and what it was sent before:
 * a login answers a session for its account, an account that withdrew answers as withdrawn until it
 * is recovered, an account that the data file names as blocked answers as blocked. Consumes and
 * queries answer from its own record of purchases, which stays empty: nothing is paid through it,
 * and its web checkout answers unpaid. The game's information comes from a data file
 * (stubs/sdk-server.json) and the public key of an RSA pair made at start, so that decrypt() reads
 * what the SDK encrypts for the server.
 */
public final class SdkServer {

    private static final class Account {
        final String id;

        Account(String id) {
            this.id = id;
        }

        final List<JSONObject> purchases = new ArrayList<>();
        String token;
        String recoverKey;
    }

    private final JSONObject data;
    private final KeyPair keys;
    private final HttpServer http;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> byRecoverKey = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, JSONObject> pushFlags = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();

    public SdkServer(File dataFile) throws IOException, JSONException, GeneralSecurityException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        // Port 0 lets the system pick a free port, and url() reads back the one it chose.
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", this::exchange);
    }

    /**
     * Starts answering; returns the server's address, for the SDK's dranoto.server setting.
     */
    public String start() {
        http.start();
        return url();
    }

    public void stop() {
        http.stop(0);
    }

    private String url() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    /**
     * What each request to a path was sent, oldest first: {"body": ..., "apiKey": ..., "userToken":
     * ..., "nonce": ...}.
     */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> list = received.get(path);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    /**
     * Reads a payload that the SDK encrypted for the server: {"key": the AES key and IV under the
     * RSA key, "data": the AES/CBC cipher text}.
     */
    public String decrypt(String payload) throws GeneralSecurityException, JSONException {
        JSONObject encrypted = new JSONObject(payload);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA1AndMGF1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        JSONObject key = new JSONObject(new String(rsa.doFinal(Base64.getDecoder().decode(encrypted.getString("key"))), StandardCharsets.UTF_8));
        String ivHex = key.getString("iv");
        // The IV arrives as hex, two characters per byte; for example, "0aff" gives the bytes 0x0a
        // and 0xff.
        byte[] iv = new byte[ivHex.length() / 2];
        for (int i = 0; i < iv.length; i++) {
            iv[i] = (byte) Integer.parseInt(ivHex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The AES key is the UTF-8 bytes of the key string, so decryption throws unless that
        // string is 16, 24 or 32 bytes long.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getString("key").getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        return new String(aes.doFinal(Base64.getDecoder().decode(encrypted.getString("data"))), StandardCharsets.UTF_8);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String text = read(exchange.getRequestBody());
            Headers headers = exchange.getRequestHeaders();
            // An empty body reads as an empty object, while malformed JSON anywhere in the
            // handling ends in a 400 with the parser's message.
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            synchronized (this) {
                List<JSONObject> list = received.get(path);
                if (list == null) {
                    received.put(path, list = new ArrayList<>());
                }
                list.add(new JSONObject().put("body", body).put("apiKey", headers.getFirst("X-Api-Key"))
                        .put("userToken", headers.getFirst("X-User-Token")).put("nonce", headers.getFirst("X-Nonce")));
                // The request is logged before it is answered, so 404s and failed requests also
                // appear in received().
                Object result = answer(path, query(exchange.getRequestURI().getRawQuery()), body, headers);
                if (result == null) {
                    status = 404;
                    answer = "{\"message\":\"no such request\"}";
                } else if (result instanceof JSONObject) {
                    answer = result.toString();
                } else {
                    type = "text/html; charset=utf-8";
                    answer = (String) result;
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * A JSON answer, a page's HTML, or null for a path that the server does not know.
     */
    private Object answer(String path, Map<String, String> query, JSONObject body, Headers headers) throws JSONException {
        switch (path) {
            case "/terms":
                return data.getString("terms");
            case "/privacy":
                return data.getString("privacy");
            case "/cs":
                return data.getString("customerService");
            case "/game/info":
                if (headers.getFirst("X-Api-Key") == null) {
                    return failure(401, "unknown game");
                }
                JSONObject game = new JSONObject(data.getJSONObject("game").toString())
                        .put("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()))
                        .put("termsUrl", url() + "/terms")
                        .put("privacyUrl", url() + "/privacy");
                return ok().put("data", game);
            case "/sdk/log":
                return ok();
            case "/push/flag":
                String nonce = headers.getFirst("X-Nonce");
                if (nonce == null) {
                    return failure(400, "no push token");
                }
                pushFlags.put(nonce, body);
                return ok();
            case "/user/login":
                return login(body);
            case "/user/recover":
                // Removing the recover key makes it single-use, so a second recover with the same
                // key gets the 404.
                Account recovered = byRecoverKey.remove(body.optString("recover_key"));
                if (recovered == null) {
                    return failure(404, "no such withdrawn account");
                }
                recovered.recoverKey = null;
                return session(recovered);
            case "/onestore/checkout":
                JSONObject order = orders.get(query.get("billing_token"));
                JSONObject result = new JSONObject().put("code", order == null ? "UNKNOWN_ORDER" : "NOT_PAID")
                        .put("message", order == null ? "no such order" : "the order was not paid");
                return "<html><body><script>IamPort.onResult(false, " + JSONObject.quote(result.toString()) + ");</script></body></html>";
            default:
                return userAnswer(path, body, byToken.get(headers.getFirst("X-User-Token")));
        }
    }

    /**
     * The requests of a logged-in user, whose token is X-User-Token.
     */
    private JSONObject userAnswer(String path, JSONObject body, Account user) throws JSONException {
        if (!path.startsWith("/user/") && !path.startsWith("/billing/") && !path.startsWith("/onestore/") && !path.startsWith("/tracking/")) {
            return null;
        }
        if (user == null) {
            return failure(401, "not logged in");
        }
        switch (path) {
            case "/user/withdraw":
                // Withdrawing revokes the token and issues a recover key, and login then answers
                // withdraw until /user/recover is called.
                byToken.remove(user.token);
                user.token = null;
                user.recoverKey = UUID.randomUUID().toString();
                byRecoverKey.put(user.recoverKey, user);
                return ok();
            case "/billing/payload":
                String token = UUID.randomUUID().toString();
                orders.put(token, new JSONObject(body.toString()).put("user", user.id));
                return ok().put("data", new JSONObject().put("token", token));
            case "/onestore/query":
                return ok().put("data", new JSONArray(user.purchases));
            case "/onestore/consume":
                int consumed = 0;
                JSONArray receipts = body.optJSONArray("receipts");
                for (int i = 0; receipts != null && i < receipts.length(); i++) {
                    String orderId = receipts.getJSONObject(i).optString("orderId");
                    for (Iterator<JSONObject> owned = user.purchases.iterator(); owned.hasNext(); ) {
                        if (owned.next().optString("orderId").equals(orderId)) {
                            owned.remove();
                            consumed++;
                        }
                    }
                }
                return consumed == 0 ? failure(404, "not owned") : ok().put("data", consumed);
            case "/tracking/channel":
                return ok().put("result", new JSONObject().put("interval", data.getInt("channelInterval")));
            case "/tracking/leave":
            case "/tracking/user_data":
                return ok();
            default:
                return null;
        }
    }

    private JSONObject login(JSONObject body) throws JSONException {
        String blocked = data.getJSONObject("blocked").optString(body.optString("email"), null);
        if (blocked != null) {
            return ok().put("response", new JSONObject().put("status", "blocked").put("message", blocked));
        }
        String key = body.getString("platform") + ":" + body.getString("id");
        Account account = accounts.get(key);
        if (account == null) {
            // Ids count up with each new platform:id pair; for example, the third new account gets
            // u3.
            account = new Account("u" + (accounts.size() + 1));
            accounts.put(key, account);
        }
        if (account.recoverKey != null) {
            long deadline = System.currentTimeMillis() + data.getInt("withdrawRecoverDays") * 86400000L;
            return ok().put("response", new JSONObject().put("status", "withdraw").put("session", account.recoverKey)
                    .put("recoverable", true).put("message", new SimpleDateFormat("yyyy-MM-dd").format(new Date(deadline))));
        }
        return session(account);
    }

    /**
     * A new session for the account: its user token, which the SDK sends from then on.
     */
    private JSONObject session(Account account) throws JSONException {
        // The old token is dropped first, so only the latest session's token authorizes requests.
        byToken.remove(account.token);
        account.token = UUID.randomUUID().toString();
        byToken.put(account.token, account);
        return ok().put("response", new JSONObject().put("status", "normal").put("session", account.token).put("id", account.id));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true).put("code", 0).put("message", "ok");
    }

    private static JSONObject failure(int code, String message) throws JSONException {
        return new JSONObject().put("success", false).put("code", code).put("message", message);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> query(String rawQuery) throws JSONException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new JSONException(e.getMessage());
                }
            }
        }
        return query;
    }
}
