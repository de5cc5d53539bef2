package com.quanenix.sdk.upload.core.transfer.response;

/**
 * The body of an answer to a StatusRequest.
 */
public class StatusResponseBody extends ResponseBody
{
  public void setContent(StatusContent content)
  {
    this.content = content;
  }
}
