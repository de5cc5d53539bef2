package com.quanenix.sdk.upload.core.transfer.response;

import com.quanenix.sdk.upload.core.transfer.TransferResult;

/**
 * The envelope of an answer to a InfoRequest.
 */
public class InfoContent extends ResponseContent
{
  public InfoContent(int code, String message, TransferResult result)
  {
    super(code, message, result);
  }
}
