package com.quanenix.sdk.upload.core.util;

import com.quanenix.sdk.upload.core.callback.HttpRequestInterceptor;
import com.quanenix.sdk.upload.core.callback.RetryListener;
import com.quanenix.sdk.upload.core.common.RequestType;
import com.quanenix.sdk.upload.core.transfer.FileDataTransferInfo;
import com.quanenix.sdk.upload.core.transfer.response.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One attempt over HTTP: a request with parameters is a POST of them as a form, one without is a
 * GET. Every attempt carries the request's id in X-Request-Id.
 */
public final class HttpHelper
{
  private HttpHelper() {}

  /**
   * Connects, so that a refused connection fails here with ConnectException. The URL and
   * parameters come already intercepted.
   */
  public static HttpURLConnection openConnection(String url, String requestId, RequestType requestType, Map<String, Object> params, int connectTimeout, int readTimeout, HttpRequestInterceptor httpRequestInterceptor)
    throws IOException
  {
    HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
    conn.setConnectTimeout(connectTimeout);
    conn.setReadTimeout(readTimeout);
    conn.setUseCaches(false);
    conn.setRequestProperty("X-Request-Id", requestId);
    if (params != null) {
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
    }
    conn.connect();
    return conn;
  }

  /**
   * Sends the parameters, if any, and reads the whole answer, error bodies included. resumable
   * marks an attempt that follows a failed one.
   */
  public static HttpResponse readResponse(HttpURLConnection conn, String requestId, RequestType requestType, Map<String, Object> params, boolean resumable, RetryListener retryListener)
    throws IOException
  {
    if (params != null) {
      StringBuilder form = new StringBuilder();
      for (Map.Entry<String, Object> entry : params.entrySet()) {
        if (form.length() > 0) {
          form.append('&');
        }
        form.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
          .append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
      }
      try (OutputStream os = conn.getOutputStream()) {
        os.write(form.toString().getBytes("utf-8"));
      }
    }
    int statusCode = conn.getResponseCode();
    InputStream is = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    if (is != null) {
      try (InputStream in = is) {
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
          body.write(buffer, 0, read);
        }
      }
    }
    return new HttpResponse(statusCode, body.toString("utf-8"),
      new FileDataTransferInfo(requestId, requestType, resumable, body.size()));
  }

  /**
   * The connect timeout after a refused connection: 5 s more for each retry, from 15 s.
   */
  public static int getConnectTimeout(int retryCount)
  {
    return 10000 + 5000 * (retryCount + 1);
  }

  /**
   * The read timeout after a timed-out read: 10 s more for each retry, from 30 s.
   */
  public static int getReadTimeout(int retryCount)
  {
    return 20000 + 10000 * (retryCount + 1);
  }
}
