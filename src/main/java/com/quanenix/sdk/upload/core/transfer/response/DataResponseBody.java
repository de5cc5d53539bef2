package com.quanenix.sdk.upload.core.transfer.response;

/**
 * The body of an answer to a DataRequest.
 */
public class DataResponseBody extends ResponseBody
{
  public void setContent(DataContent content)
  {
    this.content = content;
  }
}
