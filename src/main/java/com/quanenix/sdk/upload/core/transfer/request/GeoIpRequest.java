/*
 * Runs a retried HTTP request and hands the JSON reply to JsonParser, which builds the
 * GeoIpResponseBody that buildResponse wraps in a ResponseWrapper. RetryingRequest.execute calls
 * buildUrl and getParams on every attempt and parseBody after the HTTP status check. An optional
 * interceptor may rewrite the URL string and the parameter map. The GEOIPLOCATION_UPDATE type uses
 * its path format as is, while other types get the parameter's path value filled in.
 */
package com.quanenix.sdk.upload.core.transfer.request;

import com.quanenix.sdk.upload.core.callback.HttpRequestInterceptor;
import com.quanenix.sdk.upload.core.callback.RetryListener;
import com.quanenix.sdk.upload.core.common.RequestType;
import com.quanenix.sdk.upload.core.transfer.FileDataTransferInfo;
import com.quanenix.sdk.upload.core.transfer.request.parameter.RequestParameter;
import com.quanenix.sdk.upload.core.transfer.request.parameter.UnitUploadParameter;
import com.quanenix.sdk.upload.core.transfer.response.GeoIpResponseBody;
import com.quanenix.sdk.upload.core.transfer.response.HttpResponse;
import com.quanenix.sdk.upload.core.transfer.response.ResponseBody;
import com.quanenix.sdk.upload.core.util.JsonParser;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoIpRequest extends RetryingRequest
{
  /**
   * Raw-type override reached from execute; the cast holds because parseBody here returns what the
   * GeoIp parser builds.
   */
  @Override
  ResponseWrapper buildResponse(RequestType requestType, ResponseBody responseBody, FileDataTransferInfo fileDataTransferInfo)
  {
    return buildResponse(requestType, (GeoIpResponseBody)responseBody, fileDataTransferInfo);
  }

  @Override
  ResponseBody parseBody(HttpResponse response) throws JSONException
  {
    return parseJson(response);
  }

  public GeoIpRequest(File cacheRootDir, RequestType requestType, RequestParameter parameter, String udServer, int maxRetryCount, HttpRequestInterceptor httpRequestInterceptor, RetryListener retryListener) {
    super(cacheRootDir, requestType, parameter, udServer, maxRetryCount, httpRequestInterceptor, retryListener);
  }

  @Override
  public String buildUrl() throws MalformedURLException
  {
    // The request type's port is always passed, unlike in the sibling requests; java.net.URL takes
    // -1 as the protocol's default port.
    URL url = new URL(this.requestType.getProtocol(), this.udServer, this.requestType.getPort(), getPathFormat());

    if (this.httpRequestInterceptor != null) {
      return this.httpRequestInterceptor.interceptUrl(url.toString());
    }
    return url.toString();
  }

  @Override
  public Map<String, Object> getParams()
  {
    // With no parameter no map is sent; with an interceptor, the map it returns is sent instead of
    // the original.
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
    String pathFormat = this.requestType.getPathFormat();
    // Only GEOIPLOCATION_UPDATE skips formatting, so it alone can reach this without a parameter;
    // every other type needs a non-null parameter for getPathParam.
    if (this.requestType != RequestType.GEOIPLOCATION_UPDATE) {
      pathFormat = String.format(this.requestType.getPathFormat(), this.parameter.getPathParam());
    }
    return pathFormat;
  }

  @Override
  public String getLogPrefix()
  {
    StringBuffer stringBuffer = new StringBuffer(RetryingRequest.class.getSimpleName() + "[" + this.requestId + "]" + this.requestType);

    // For the upload types the parameter must be a UnitUploadParameter, or this cast throws
    // ClassCastException.
    if ((this.requestType == RequestType.NORMAL_UPLOAD) || (this.requestType == RequestType.CHUNK_UPLOAD)) {
      stringBuffer.append("(UnitIndex:" + ((UnitUploadParameter)this.parameter)
        .getUnitIndex() + ")");
    }
    return stringBuffer.toString();
  }

  /**
   * Unlike the sibling requests, the parser's result is returned directly with no wrapping; a
   * non-JSON body throws JSONException, which execute retries.
   */
  GeoIpResponseBody parseJson(HttpResponse response) throws JSONException
  {
    return JsonParser.parseGeoIpResponseBody(new JSONObject(response.getBody()));
  }

  ResponseWrapper buildResponse(RequestType requestType, GeoIpResponseBody responseBody, FileDataTransferInfo fileDataTransferInfo)
  {
    return new ResponseWrapper<>(requestType, responseBody, fileDataTransferInfo);
  }
}
