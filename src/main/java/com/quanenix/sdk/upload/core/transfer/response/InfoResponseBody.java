package com.quanenix.sdk.upload.core.transfer.response;

/**
 * The body of an answer to a InfoRequest.
 */
public class InfoResponseBody extends ResponseBody
{
  public void setContent(InfoContent content)
  {
    this.content = content;
  }
}
