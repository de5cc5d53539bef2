package com.quanenix.sdk.upload.core.transfer.response;

import com.quanenix.sdk.upload.core.common.RequestType;
import com.quanenix.sdk.upload.core.transfer.TransferResult;

import org.json.JSONException;

/**
 * A parsed answer body. Success is code 0; the result is the answer's result object.
 */
public abstract class ResponseBody
{
  private RequestType requestType;
  protected ResponseContent content;

  public ResponseBody withRequestType(RequestType requestType)
  {
    this.requestType = requestType;
    return this;
  }

  /**
   * A body without its result is rejected with JSONException, which the request retries like any
   * other malformed answer.
   */
  public void validate() throws JSONException
  {
    if (getResult() == null) {
      throw new JSONException(this.requestType + ": the answer has no result");
    }
  }

  public boolean isSuccess()
  {
    return this.content != null && this.content.code == 0;
  }

  public TransferResult getResult()
  {
    return this.content == null ? null : this.content.result;
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "{requestType=" + this.requestType + ", content=" + this.content + "}";
  }
}
