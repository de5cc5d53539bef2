package com.quanenix.sdk.upload.core.common;

/**
 * The kinds of request, each with its protocol, its port (-1 for the protocol's default) and its
 * path, a format that takes the request's resource id or path parameter.
 */
public enum RequestType
{
  NORMAL_UPLOAD("https", 443, "/upload/normal/%s"),
  CHUNK_UPLOAD("https", 443, "/upload/chunk/%s"),
  UPLOAD_INFO("https", -1, "/upload/info/%s"),
  UPLOAD_STATUS("https", -1, "/upload/status/%s"),
  GEOIPLOCATION_UPDATE("https", -1, "/geoip/update");

  private final String protocol;
  private final int port;
  private final String pathFormat;

  RequestType(String protocol, int port, String pathFormat)
  {
    this.protocol = protocol;
    this.port = port;
    this.pathFormat = pathFormat;
  }

  public String getProtocol() {
    return this.protocol;
  }

  public int getPort() {
    return this.port;
  }

  public String getPathFormat() {
    return this.pathFormat;
  }
}
