package com.quanenix.sdk.upload.core.transfer.request.parameter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's parameters: the resource id or path parameter that its path takes, and the values
 * sent as its form body.
 */
public class RequestParameter
{
  private final String resourceId;
  private final String pathParam;
  private final Map<String, Object> params;

  public RequestParameter(String resourceId, String pathParam, Map<String, Object> params)
  {
    this.resourceId = resourceId;
    this.pathParam = pathParam;
    this.params = params;
  }

  /**
   * A copy, so that an interceptor may change it freely.
   */
  public Map<String, Object> toMap()
  {
    return new LinkedHashMap<>(this.params);
  }

  public String getResourceId() {
    return this.resourceId;
  }

  public String getPathParam() {
    return this.pathParam;
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "{resourceId=" + this.resourceId + ", pathParam=" + this.pathParam + ", params=" + this.params + "}";
  }
}
