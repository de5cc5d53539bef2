package com.quanenix.sdk.upload.core.transfer.response;

import com.quanenix.sdk.upload.core.transfer.TransferResult;

/**
 * The envelope of an answer to a StatusRequest.
 */
public class StatusContent extends ResponseContent
{
  public StatusContent(int code, String message, TransferResult result)
  {
    super(code, message, result);
  }
}
