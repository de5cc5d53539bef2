/*
 * Runs a retried HTTP request and turns the JSON reply into an InfoResponseBody held by a
 * ResponseWrapper. RetryingRequest.execute calls buildUrl and getParams on every attempt,
 * parseBody after the HTTP status check, and buildResponse after the body validates. The path is
 * the request type's format string filled with the parameter's resource id, and an optional
 * interceptor may rewrite the URL string and the parameter map.
 */
package com.quanenix.sdk.upload.core.transfer.request;

import com.quanenix.sdk.upload.core.callback.HttpRequestInterceptor;
import com.quanenix.sdk.upload.core.callback.RetryListener;
import com.quanenix.sdk.upload.core.common.RequestType;
import com.quanenix.sdk.upload.core.transfer.FileDataTransferInfo;
import com.quanenix.sdk.upload.core.transfer.request.parameter.RequestParameter;
import com.quanenix.sdk.upload.core.transfer.request.parameter.UnitUploadParameter;
import com.quanenix.sdk.upload.core.transfer.response.HttpResponse;
import com.quanenix.sdk.upload.core.transfer.response.InfoContent;
import com.quanenix.sdk.upload.core.transfer.response.InfoResponseBody;
import com.quanenix.sdk.upload.core.transfer.response.ResponseBody;
import com.quanenix.sdk.upload.core.util.JsonParser;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoRequest extends RetryingRequest
{
  /**
   * Raw-type override reached from execute; the cast holds because parseBody here only yields an
   * InfoResponseBody or null.
   */
  @Override
  ResponseWrapper buildResponse(RequestType requestType, ResponseBody responseBody, FileDataTransferInfo fileDataTransferInfo)
  {
    return buildResponse(requestType, (InfoResponseBody)responseBody, fileDataTransferInfo);
  }

  @Override
  ResponseBody parseBody(HttpResponse response) throws JSONException
  {
    return parseJson(response);
  }

  public InfoRequest(File cacheRootDir, RequestType requestType, RequestParameter parameter, String udServer, int maxRetryCount, HttpRequestInterceptor httpRequestInterceptor, RetryListener retryListener) {
    super(cacheRootDir, requestType, parameter, udServer, maxRetryCount, httpRequestInterceptor, retryListener);
  }

  @Override
  public String buildUrl()
    throws MalformedURLException
  {
    // No port is passed, so the URL always uses the protocol's default port, whatever port the
    // request type carries.
    URL url = new URL(this.requestType.getProtocol(), this.udServer, getPathFormat());

    if (this.httpRequestInterceptor != null) {
      return this.httpRequestInterceptor.interceptUrl(url.toString());
    }
    return url.toString();
  }

  @Override
  public Map<String, Object> getParams()
  {
    // With no parameter no map is sent; execute calls this twice per attempt, so an interceptor
    // rewrites each map twice.
    if (this.parameter == null) {
      return null;
    }
    if (this.httpRequestInterceptor != null) {
      return this.httpRequestInterceptor.interceptParams(this.parameter.toMap());
    }
    return this.parameter.toMap();
  }

  @Override
  public String getPathFormat()
  {
    // getParameter returns the same field, so a null parameter throws here even though getParams
    // accepts it.
    return String.format(this.requestType.getPathFormat(), getParameter().getResourceId());
  }

  @Override
  public String getLogPrefix()
  {
    StringBuffer stringBuffer = new StringBuffer(RetryingRequest.class.getSimpleName() + "[" + this.requestId + "]" + this.requestType);

    // For the upload types the parameter must be a UnitUploadParameter, or the cast throws; the
    // result looks like RetryingRequest[id]NORMAL_UPLOAD(UnitIndex:0).
    if ((this.requestType == RequestType.NORMAL_UPLOAD) || (this.requestType == RequestType.CHUNK_UPLOAD)) {
      stringBuffer.append("(UnitIndex:" + ((UnitUploadParameter)this.parameter)
        .getUnitIndex() + ")");
    }
    return stringBuffer.toString();
  }

  /**
   * A body that is not a JSON object throws JSONException, which execute retries; null comes back
   * when the parser yields no InfoContent.
   */
  InfoResponseBody parseJson(HttpResponse response) throws JSONException
  {
    InfoContent result = JsonParser.parseInfoContent(new JSONObject(response.getBody()));
    if (result != null) {
      InfoResponseBody responseBody = new InfoResponseBody();
      responseBody.setContent(result);
      return responseBody;
    }
    return null;
  }
  /**
   * Pairs the typed body with the request type and the transfer info read from the HTTP response.
   */
  ResponseWrapper<InfoResponseBody> buildResponse(RequestType requestType, InfoResponseBody responseBody, FileDataTransferInfo fileDataTransferInfo) {
    return new ResponseWrapper<>(requestType, responseBody, fileDataTransferInfo);
  }
}
