package com.quanenix.sdk.upload.core.transfer;

import com.quanenix.sdk.upload.core.common.RequestType;

/**
 * What one attempt transferred: its request, whether it was a retry (resumed), and the bytes of
 * the answer's body.
 */
public class FileDataTransferInfo
{
  private final String requestId;
  private final RequestType requestType;
  private final boolean resumed;
  private final long receivedBytes;

  public FileDataTransferInfo(String requestId, RequestType requestType, boolean resumed, long receivedBytes)
  {
    this.requestId = requestId;
    this.requestType = requestType;
    this.resumed = resumed;
    this.receivedBytes = receivedBytes;
  }

  @Override
  public String toString()
  {
    return FileDataTransferInfo.class.getSimpleName() + "{requestId=" + this.requestId + ", requestType=" + this.requestType + ", resumed=" + this.resumed + ", receivedBytes=" + this.receivedBytes + "}";
  }
}
