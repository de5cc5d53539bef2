/*
 * Tests DataRequest, InfoRequest, StatusRequest and GeoIpRequest against an in-process HttpServer
 * on a free local port. Each test queues replies with answer(). The server handler logs every
 * request as "METHOD path body" in received and replies with the next queued status and body, or
 * with 500 "{}" once the queue is empty. Requests are built by reflection through one shared
 * constructor. The toLocal interceptor sends host upload.test to the local server, and
 * retryListener records each retry. The tests expect parsed results, retries up to maxRetryCount,
 * no retry after a 404, rejection of bodies without result or envelope, and a cache file only for
 * unit uploads.
 */
package com.quanenix.sdk.upload.core.transfer.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quanenix.sdk.upload.core.callback.HttpRequestInterceptor;
import com.quanenix.sdk.upload.core.callback.RetryListener;
import com.quanenix.sdk.upload.core.common.RequestException;
import com.quanenix.sdk.upload.core.common.RequestType;
import com.quanenix.sdk.upload.core.transfer.request.parameter.RequestParameter;
import com.quanenix.sdk.upload.core.transfer.request.parameter.UnitUploadParameter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The four requests against an HTTP server on this machine, which answers from a queue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestsTest {
  /**
   * The tests expect getResult() to give only the inner result object, which prints as {"unit":3}.
   */
  private static final String OK = "{\"code\":0,\"message\":\"ok\",\"result\":{\"unit\":3}}";

  /**
   * A new directory for each test, passed as every request's cache root.
   */
  @Rule public TemporaryFolder cache = new TemporaryFolder();

  private HttpServer server;
  /**
   * Queued {status, body} pairs, used in order; once it is empty every reply is 500 "{}", which is
   * how the retry test makes all attempts fail.
   */
  private final Deque<Object[]> answers = new ArrayDeque<>();
  /**
   * Synchronized because the server's thread adds to it while the test thread reads it.
   */
  private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
  /**
   * The retryCount of each onRetry call; with maxRetryCount 2 the test expects [0, 1].
   */
  private final List<Integer> retries = new ArrayList<>();

  /** Points the upload server's name at the local server, as a caller's interceptor may. */
  private final HttpRequestInterceptor toLocal = new HttpRequestInterceptor() {
    @Override
    public String interceptUrl(String url) {
      return url.replaceFirst("^https://upload\\.test(:\\d+)?", "http://localhost:" + server.getAddress().getPort());
    }

    @Override
    public Map<String, Object> interceptParams(Map<String, Object> params) {
      // Unchanged, so the logged body shows the caller's own parameters.
      return params;
    }
  };

  private final RetryListener retryListener = new RetryListener() {
    @Override
    public void onRetry(RequestType requestType, int retryCount, long delayMillis, Exception cause) {
      retries.add(retryCount);
    }
  };

  @Before
  public void startServer() throws IOException {
    // Port 0 takes any free port; a backlog of 0 takes the system default.
    server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
      Object[] answer = answers.isEmpty() ? new Object[] {500, "{}"} : answers.poll();
      byte[] bytes = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
      try (OutputStream os = exchange.getResponseBody()) {
        os.write(bytes);
      }
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private void answer(int status, String body) {
    answers.add(new Object[] {status, body});
  }

  /**
   * Every class must have this exact seven-argument constructor, or getConstructor throws
   * NoSuchMethodException.
   */
  private RetryingRequest<?, ?> request(Class<? extends RetryingRequest> type, RequestType requestType,
      RequestParameter parameter, int maxRetryCount) throws Exception {
    return type.getConstructor(File.class, RequestType.class, RequestParameter.class, String.class, int.class,
        HttpRequestInterceptor.class, RetryListener.class)
        .newInstance(cache.getRoot(), requestType, parameter, "upload.test", maxRetryCount, toLocal, retryListener);
  }

  private static RequestParameter parameter(String id) {
    // The value "a b" is form-encoded, so the expected log lines contain name=a+b.
    return new RequestParameter(id, id, Collections.<String, Object>singletonMap("name", "a b"));
  }

  @Test
  public void eachRequestSendsItsParametersAndReturnsTheParsedBody() throws Exception {
    // Each row holds a class, a request type, a parameter and the expected log line; GeoIpRequest
    // has no parameter, so its line is a GET whose empty body leaves a trailing space.
    Object[][] requests = {
        {DataRequest.class, RequestType.CHUNK_UPLOAD, new UnitUploadParameter("r1", 0, Collections.<String, Object>singletonMap("name", "a b")), "POST /upload/chunk/r1 name=a+b"},
        {InfoRequest.class, RequestType.UPLOAD_INFO, parameter("r2"), "POST /upload/info/r2 name=a+b"},
        {StatusRequest.class, RequestType.UPLOAD_STATUS, parameter("r3"), "POST /upload/status/r3 name=a+b"},
        {GeoIpRequest.class, RequestType.GEOIPLOCATION_UPDATE, null, "GET /geoip/update "},
    };
    for (Object[] r : requests) {
      answer(200, OK);
      // maxRetryCount 0 allows exactly one attempt.
      ResponseWrapper<?> response = request((Class) r[0], (RequestType) r[1], (RequestParameter) r[2], 0).execute();
      assertTrue(response.isSuccess());
      assertEquals("{\"unit\":3}", response.getResult().toString());
      // remove(0) pops the entry, so each row sees only its own request.
      assertEquals(r[3], received.remove(0));
    }
  }

  @Test
  public void aFailedAttemptIsRetriedUntilMaxRetryCountAndThenThrows() throws Exception {
    // With 503 then 200 and maxRetryCount 2, one retry succeeds after two requests.
    answer(503, "busy");
    answer(200, OK);
    assertTrue(request(StatusRequest.class, RequestType.UPLOAD_STATUS, parameter("r"), 2).execute().isSuccess());
    assertEquals(2, received.size());

    // Cleared because the first part already logged two requests and one retry.
    received.clear();
    retries.clear();
    // Nothing is queued, so all 2 + 1 = 3 attempts get 500 and the last failure is thrown.
    IOException failure = assertThrows(IOException.class,
        () -> request(InfoRequest.class, RequestType.UPLOAD_INFO, parameter("r"), 2).execute());
    assertTrue(failure.getMessage(), failure.getMessage().startsWith("HTTP 500"));
    assertEquals(3, received.size());
    assertEquals(List.of(0, 1), retries);
  }

  @Test
  public void aClientErrorStopsAtOnce() throws Exception {
    // A 404 is expected to throw RequestException after one request, even though up to 3 retries
    // are allowed.
    answer(404, "no such upload");
    assertThrows(RequestException.class,
        () -> request(DataRequest.class, RequestType.NORMAL_UPLOAD, new UnitUploadParameter("r", 1, Map.of()), 3).execute());
    assertEquals(1, received.size());
    assertTrue(retries.isEmpty());
  }

  @Test
  public void aBodyWithoutItsResultOrEnvelopeIsRetriedAndRejected() throws Exception {
    // maxRetryCount 1 gives two attempts: the first body lacks result, the second lacks the
    // envelope; any exception type passes.
    answer(200, "{\"code\":0,\"message\":\"ok\"}");
    answer(200, "{\"unexpected\":true}");
    assertThrows(Exception.class,
        () -> request(GeoIpRequest.class, RequestType.GEOIPLOCATION_UPDATE, null, 1).execute());
    assertEquals(2, received.size());

    // With no retries, a body that is not JSON is expected to surface as JSONException.
    answer(200, "not json");
    assertThrows(JSONException.class,
        () -> request(InfoRequest.class, RequestType.UPLOAD_INFO, parameter("r"), 0).execute());
  }

  @Test
  public void aUnitUploadsValidatedResultIsSavedUnderCacheRootDir() throws Exception {
    answer(200, OK);
    // The file path comes from the parameter's first two arguments (upload-7/4.json), and it holds
    // only the result object.
    request(DataRequest.class, RequestType.NORMAL_UPLOAD, new UnitUploadParameter("upload-7", 4, Map.of()), 0).execute();
    assertArrayEquals("{\"unit\":3}".getBytes(StandardCharsets.UTF_8),
        Files.readAllBytes(new File(cache.getRoot(), "upload-7/4.json").toPath()));

    answer(200, OK);
    request(StatusRequest.class, RequestType.UPLOAD_STATUS, parameter("status-only"), 0).execute();
    // A status request is expected to write no file for its id.
    assertTrue(!new File(cache.getRoot(), "status-only").exists());
  }
}
