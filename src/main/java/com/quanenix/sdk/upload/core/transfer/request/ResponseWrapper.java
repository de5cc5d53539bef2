/*
 * Holds the outcome of one finished request: its type, the parsed body and the transfer info taken
 * from the HTTP response. All three are set once in the constructor and there are no setters.
 * isSuccess and getResult pass straight through to the body, so they need a non-null body.
 */
package com.quanenix.sdk.upload.core.transfer.request;

import com.quanenix.sdk.upload.core.common.RequestType;
import com.quanenix.sdk.upload.core.transfer.FileDataTransferInfo;
import com.quanenix.sdk.upload.core.transfer.TransferResult;
import com.quanenix.sdk.upload.core.transfer.response.ResponseBody;

public class ResponseWrapper<T extends ResponseBody>
{
  private RequestType requestType;
  private T responseBody;
  private FileDataTransferInfo fileDataTransferInfo;

  public ResponseWrapper(RequestType requestType, T responseBody, FileDataTransferInfo fileDataTransferInfo)
  {
    this.requestType = requestType;
    this.responseBody = responseBody;
    this.fileDataTransferInfo = fileDataTransferInfo;
  }

  public T getResponseBody() {
    return this.responseBody;
  }

  public FileDataTransferInfo getFileDataTransferInfo() {
    return this.fileDataTransferInfo;
  }

  public boolean isSuccess()
  {
    return this.responseBody.isSuccess();
  }

  public TransferResult getResult()
  {
    return this.responseBody.getResult();
  }

  @Override
  public String toString()
  {
    return ResponseWrapper.class.getSimpleName() + "[requestType=" + this.requestType + ", responseBody=" + this.responseBody + ", fileDataTransferInfo=" + this.fileDataTransferInfo + "]";
  }
}
