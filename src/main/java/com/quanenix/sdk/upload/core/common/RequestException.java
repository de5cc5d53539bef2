package com.quanenix.sdk.upload.core.common;

import java.io.IOException;

/**
 * An answer that must not be retried, such as a client error. Any other exception of an attempt
 * may be retried.
 */
public class RequestException extends IOException
{
  public RequestException(String message)
  {
    super(message);
  }
}
