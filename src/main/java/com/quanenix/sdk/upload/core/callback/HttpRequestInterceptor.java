package com.quanenix.sdk.upload.core.callback;

import java.util.Map;

/**
 * Lets the caller rewrite a request's URL and parameters just before they are used. Both results
 * are taken as returned.
 */
public interface HttpRequestInterceptor
{
  String interceptUrl(String url);

  Map<String, Object> interceptParams(Map<String, Object> params);
}
