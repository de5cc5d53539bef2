package com.quanenix.sdk.upload.core.transfer.response;

/**
 * The body of an answer to a GeoIpRequest; JsonParser makes it whole.
 */
public class GeoIpResponseBody extends ResponseBody
{
  public GeoIpResponseBody(ResponseContent content)
  {
    this.content = content;
  }
}
