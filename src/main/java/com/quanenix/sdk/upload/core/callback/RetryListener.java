package com.quanenix.sdk.upload.core.callback;

import com.quanenix.sdk.upload.core.common.RequestType;

/**
 * Told before each retry: the failed attempt's retry count, the delay in milliseconds before the
 * next attempt, and what made the attempt fail.
 */
public interface RetryListener
{
  void onRetry(RequestType requestType, int retryCount, long delayMillis, Exception cause);
}
