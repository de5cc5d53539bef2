/*
 * Runs one HTTP request as a Callable, retrying failed attempts and handing the parsed reply back
 * through subclass hooks. Subclasses supply the URL, parameter map, path and log prefix, and turn
 * the raw HttpResponse into a typed body and then a ResponseWrapper. Each attempt opens a
 * connection through HttpHelper, reads the response and checks its status. It then parses and
 * validates the body, and for upload unit requests caches the unit result before returning.
 * Interruptions and RequestException end the call at once; other failures are retried with a
 * delay, adjusted timeouts and resumable reads.
 */
package com.quanenix.sdk.upload.core.transfer.request;

import android.util.Log;

import com.quanenix.sdk.upload.core.callback.HttpRequestInterceptor;
import com.quanenix.sdk.upload.core.callback.RetryListener;
import com.quanenix.sdk.upload.core.common.RequestException;
import com.quanenix.sdk.upload.core.common.RequestType;
import com.quanenix.sdk.upload.core.transfer.FileDataTransferInfo;
import com.quanenix.sdk.upload.core.transfer.request.parameter.RequestParameter;
import com.quanenix.sdk.upload.core.transfer.request.parameter.UnitUploadParameter;
import com.quanenix.sdk.upload.core.transfer.response.HttpResponse;
import com.quanenix.sdk.upload.core.transfer.response.ResponseBody;
import com.quanenix.sdk.upload.core.util.CacheHelper;
import com.quanenix.sdk.upload.core.util.HttpHelper;
import com.quanenix.sdk.upload.core.util.RetryUtils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONException;

public abstract class RetryingRequest<T extends ResponseWrapper<K>, K extends ResponseBody>
  implements Callable
{
  private static final String TAG = "RetryingRequest";
  /**
   * Generated once per instance, so every attempt and every execute call of this request passes
   * the same id to HttpHelper and the log lines.
   */
  protected String requestId = UUID.randomUUID().toString();
  protected File cacheRootDir;
  protected RequestType requestType;
  protected RequestParameter parameter;
  protected String udServer;
  protected int maxRetryCount;
  protected int retryCount;
  protected int connectTimeout;
  protected int readTimeout;
  protected boolean resumable;
  protected HttpRequestInterceptor httpRequestInterceptor;
  protected RetryListener retryListener;

  public RetryingRequest(File cacheRootDir, RequestType requestType, RequestParameter parameter, String udServer, int maxRetryCount, HttpRequestInterceptor httpRequestInterceptor, RetryListener retryListener)
  {
    this.cacheRootDir = cacheRootDir;
    this.requestType = requestType;
    this.parameter = parameter;
    this.udServer = udServer;
    this.maxRetryCount = maxRetryCount;
    this.retryCount = 0;
    this.httpRequestInterceptor = httpRequestInterceptor;
    this.retryListener = retryListener;
    // Defaults in milliseconds; execute may replace them after a failure and never restores them,
    // so a later execute of the same instance starts with the adjusted values.
    this.connectTimeout = 10000;
    this.readTimeout = 20000;
    // Becomes true after the first retried failure and is passed to readResponse; execute never
    // sets it back to false.
    this.resumable = false;
  }

  /**
   * Lets the request be submitted to an executor; the value returned is the ResponseWrapper from
   * execute.
   */
  @Override
  public Object call() throws IOException, InterruptedException, JSONException {
    return execute();
  }

  public T execute() throws IOException, InterruptedException, JSONException {
    HttpResponse response = null;
    K responseBody = null;
    HttpURLConnection conn = null;
    this.retryCount = 0;
    try {
      while (true) {
        try {
          // Interruption is checked before connecting, after reading and after parsing, so an
          // interrupt raised before the last check stops the attempt ahead of the unit cache
          // write.
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("|INTERRUPTED|");
          }

          // getParams is called here and again for readResponse, so each attempt builds the
          // parameter map twice.
          conn = HttpHelper.openConnection(buildUrl(),
            this.requestId,
            this.requestType,
            getParams(),
            this.connectTimeout,
            this.readTimeout,
            this.httpRequestInterceptor);
          response = HttpHelper.readResponse(conn,
            this.requestId,
            this.requestType,
            getParams(),
            this.resumable,
            this.retryListener);
          Log.d(TAG, getLogPrefix() + "{RetryCount:" + this.retryCount + "} Response = " + response
            .toString());
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("|INTERRUPTED|");
          }

          response.checkStatus();

          responseBody = parseBody(response);
          responseBody.withRequestType(this.requestType)
            .validate();
          Log.d(TAG, getLogPrefix() + "{RetryCount:" + this.retryCount + "} ResponseBody = " + responseBody
            .toString());
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException("|INTERRUPTED|");
          }
          // Only the two upload types store the unit result under cacheRootDir, and for them the
          // parameter must be a UnitUploadParameter.
          if ((this.requestType == RequestType.NORMAL_UPLOAD) || (this.requestType == RequestType.CHUNK_UPLOAD))
          {
            CacheHelper.saveUnitResult(this.cacheRootDir, (UnitUploadParameter)this.parameter, responseBody.getResult());
          }
          // On success the finally block still disconnects conn, which is non-null at this point.
          return buildResponse(this.requestType, responseBody, response.getFileDataTransferInfo());
        } catch (InterruptedException interruptedException) {
          Log.w(TAG, getLogPrefix() + "{RetryCount:" + this.retryCount + "}|WARNING| Exception = " + RetryUtils.toLogString(interruptedException));
          throw interruptedException;
        } catch (RequestException requestException) {
          Log.w(TAG, getLogPrefix() + "{RetryCount:" + this.retryCount + "}|WARNING| Exception = " + RetryUtils.toLogString(requestException));
          throw requestException;
        }
        catch (Exception exception)
        {
          // any other failure is retried after a delay until maxRetryCount is reached
          if (this.retryCount >= this.maxRetryCount) {
            // With maxRetryCount 2, attempts run at retryCount 0, 1 and 2, and the third failure
            // lands here, so a request gets maxRetryCount + 1 attempts in all; with 0 it gets
            // exactly one.
            Log.e(TAG, getLogPrefix() + "|ERROR| Exception = " + RetryUtils.toLogString(exception));

            throw exception;
          }

          // A ConnectException replaces the connect timeout and a SocketTimeoutException replaces
          // the read timeout, each with HttpHelper's value for the current retry count; any other
          // failure keeps both.
          if (exception instanceof ConnectException)
          {
            this.connectTimeout = HttpHelper.getConnectTimeout(this.retryCount);
          }
          if (exception instanceof SocketTimeoutException)
          {
            this.readTimeout = HttpHelper.getReadTimeout(this.retryCount);
          }

          // The delay is chosen by retryCount too, and the listener learns it before the wait
          // starts.
          long millisToWait = RetryUtils.getRetryDelay(this.retryCount);
          if (this.retryListener != null) {
            this.retryListener.onRetry(this.requestType, this.retryCount, millisToWait, exception);
          }
          Log.w(TAG, getLogPrefix() + " " + "Attempt" + " " + "Retry After " + millisToWait + "(ms)" + " " + "With ConnectTimeout|ReadTimeout[" + this.connectTimeout + "|" + this.readTimeout + "](ms)" + " : " + "RetryCount/MaxRetryCount(" + this.retryCount + "/" + this.maxRetryCount + ")" + " " + "Caused By Exception" + " = " + RetryUtils
            .toLogString(exception));

          // An interrupt during the wait throws InterruptedException from inside this catch block,
          // so it leaves execute with no further attempt.
          Thread.sleep(millisToWait);
          this.resumable = true;
        }

        // Reached only after a retried failure, since the try either returns or throws; nulling
        // conn keeps the finally block from disconnecting it again.
        if (conn != null) {
          conn.disconnect();
          Log.d(TAG, getLogPrefix() + "|DISCONNECTED|");
          conn = null;
        }

        Log.d(TAG, getLogPrefix() + "|COMPLETED|");
        // Incremented after the wait, so the next attempt's log lines carry the new count.
        this.retryCount += 1;
      }
    } finally {
      if (conn != null) {
        conn.disconnect();
        Log.d(TAG, getLogPrefix() + "|DISCONNECTED|");
      }
      Log.d(TAG, getLogPrefix() + "|COMPLETED|");
    }
  }

  public String getRequestId() {
    return this.requestId;
  }

  public RequestType getRequestType() {
    return this.requestType;
  }

  public RequestParameter getParameter() {
    return this.parameter;
  }

  public String getUdServer() {
    return this.udServer;
  }

  public int getMaxRetryCount() {
    return this.maxRetryCount;
  }

  public int getRetryCount() {
    return this.retryCount;
  }

  public int getConnectTimeout() {
    return this.connectTimeout;
  }

  public int getReadTimeout() {
    return this.readTimeout;
  }

  public void setResumable(boolean resumable) {
    this.resumable = resumable;
  }

  @Override
  public String toString()
  {
    return RetryingRequest.class.getSimpleName() + "{" + "requestId=" + this.requestId + ", " + "cacheRootDir=" + this.cacheRootDir + ", " + "requestType=" + this.requestType + ", " + "parameter=" + this.parameter + ", " + "udServer=" + this.udServer + ", " + "maxRetryCount=" + this.maxRetryCount + ", " + "retryCount=" + this.retryCount + ", " + "httpRequestInterceptor=" + this.httpRequestInterceptor + "}";
  }

  /**
   * parseBody produces the body that execute validates, buildResponse builds the returned wrapper,
   * and buildUrl and getParams run on every attempt.
   */
  abstract T buildResponse(RequestType requestType, K responseBody, FileDataTransferInfo fileDataTransferInfo);

  abstract K parseBody(HttpResponse response)
    throws JSONException;

  public abstract String getLogPrefix();

  public abstract String getPathFormat();

  public abstract String buildUrl()
    throws MalformedURLException;

  public abstract Map<String, Object> getParams();
}
