package com.quanenix.sdk.upload.core.util;

public final class RetryUtils
{
  private RetryUtils() {}

  /**
   * Milliseconds to wait before the retry that follows retryCount: 500, 1000, 2000, ... doubling
   * up to 16 s.
   */
  public static long getRetryDelay(int retryCount)
  {
    return 500L << Math.min(retryCount, 5);
  }

  public static String toLogString(Exception exception)
  {
    return exception.getClass().getSimpleName() + "(" + exception.getMessage() + ")";
  }
}
