package com.quanenix.sdk.upload.core.transfer.response;

import com.quanenix.sdk.upload.core.transfer.TransferResult;

/**
 * The envelope of an answer to a DataRequest.
 */
public class DataContent extends ResponseContent
{
  public DataContent(int code, String message, TransferResult result)
  {
    super(code, message, result);
  }
}
