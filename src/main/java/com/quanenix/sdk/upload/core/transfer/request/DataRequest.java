/*
 * Runs a retried HTTP request against the udServer host and turns the JSON reply into a
 * DataResponseBody inside a ResponseWrapper. RetryingRequest.execute drives it: every attempt
 * calls buildUrl and getParams to open the connection, then parseBody once the status check
 * passes, and buildResponse once the body validates. The path is the request type's format string
 * filled with the parameter's resource id. An optional interceptor may rewrite both the URL string
 * and the parameter map.
 */
package com.quanenix.sdk.upload.core.transfer.request;

import com.quanenix.sdk.upload.core.callback.HttpRequestInterceptor;
import com.quanenix.sdk.upload.core.callback.RetryListener;
import com.quanenix.sdk.upload.core.common.RequestType;
import com.quanenix.sdk.upload.core.transfer.FileDataTransferInfo;
import com.quanenix.sdk.upload.core.transfer.request.parameter.RequestParameter;
import com.quanenix.sdk.upload.core.transfer.request.parameter.UnitUploadParameter;
import com.quanenix.sdk.upload.core.transfer.response.DataContent;
import com.quanenix.sdk.upload.core.transfer.response.DataResponseBody;
import com.quanenix.sdk.upload.core.transfer.response.HttpResponse;
import com.quanenix.sdk.upload.core.transfer.response.ResponseBody;
import com.quanenix.sdk.upload.core.util.JsonParser;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataRequest extends RetryingRequest
{
  /**
   * Raw-type override reached from execute; the cast holds because parseBody in this class only
   * yields a DataResponseBody or null.
   */
  @Override
  ResponseWrapper buildResponse(RequestType requestType, ResponseBody responseBody, FileDataTransferInfo fileDataTransferInfo)
  {
    return buildResponse(requestType, (DataResponseBody)responseBody, fileDataTransferInfo);
  }

  @Override
  ResponseBody parseBody(HttpResponse response) throws JSONException
  {
    return parseJson(response);
  }

  public DataRequest(File cacheRootDir, RequestType requestType, RequestParameter parameter, String udServer, int maxRetryCount, HttpRequestInterceptor httpRequestInterceptor, RetryListener retryListener) {
    super(cacheRootDir, requestType, parameter, udServer, maxRetryCount, httpRequestInterceptor, retryListener);
  }

  @Override
  public String buildUrl()
    throws MalformedURLException
  {
    URL url;
    // A positive port from the request type is written into the URL; otherwise the three-argument
    // constructor leaves the protocol's default port.
    if (this.requestType.getPort() > 0)
      url = new URL(this.requestType.getProtocol(), this.udServer, this.requestType.getPort(), getPathFormat());
    else {
      url = new URL(this.requestType.getProtocol(), this.udServer, getPathFormat());
    }
    if (this.httpRequestInterceptor != null) {
      return this.httpRequestInterceptor.interceptUrl(url.toString());
    }
    return url.toString();
  }

  @Override
  public Map<String, Object> getParams()
  {
    // A null parameter sends no parameter map; execute calls getParams twice per attempt, so an
    // interceptor sees each map twice.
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
    // Unlike getParams, this dereferences the parameter, so it must be non-null; its resource id
    // fills the request type's format string.
    return String.format(this.requestType.getPathFormat(), this.parameter.getResourceId());
  }

  @Override
  public String getLogPrefix()
  {
    StringBuffer stringBuffer = new StringBuffer(RetryingRequest.class.getSimpleName() + "[" + this.requestId + "]" + this.requestType);

    // The upload types append the unit index, so for them the parameter must be a
    // UnitUploadParameter or the cast fails, e.g. RetryingRequest[id]CHUNK_UPLOAD(UnitIndex:3).
    if ((this.requestType == RequestType.NORMAL_UPLOAD) || (this.requestType == RequestType.CHUNK_UPLOAD)) {
      stringBuffer.append("(UnitIndex:" + ((UnitUploadParameter)this.parameter)
        .getUnitIndex() + ")");
    }
    return stringBuffer.toString();
  }

  /**
   * A body that is not a JSON object throws JSONException, which execute treats as a retryable
   * failure; null comes back when the parser yields no DataContent.
   */
  DataResponseBody parseJson(HttpResponse response) throws JSONException
  {
    DataContent result = JsonParser.parseDataContent(new JSONObject(response.getBody()));
    if (result != null) {
      DataResponseBody responseBody = new DataResponseBody();
      responseBody.setContent(result);
      return responseBody;
    }
    return null;
  }
  /**
   * Pairs the typed body with the request type and the transfer info read from the HTTP response.
   */
  ResponseWrapper<DataResponseBody> buildResponse(RequestType requestType, DataResponseBody responseBody, FileDataTransferInfo fileDataTransferInfo) {
    return new ResponseWrapper<>(requestType, responseBody, fileDataTransferInfo);
  }
}
