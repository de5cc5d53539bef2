package com.quanenix.sdk.upload.core.transfer.response;

import com.quanenix.sdk.upload.core.common.RequestException;
import com.quanenix.sdk.upload.core.transfer.FileDataTransferInfo;

import java.io.IOException;

/**
 * The status and body of one attempt's answer.
 */
public class HttpResponse
{
  private final int statusCode;
  private final String body;
  private final FileDataTransferInfo fileDataTransferInfo;

  public HttpResponse(int statusCode, String body, FileDataTransferInfo fileDataTransferInfo)
  {
    this.statusCode = statusCode;
    this.body = body;
    this.fileDataTransferInfo = fileDataTransferInfo;
  }

  public String getBody() {
    return this.body;
  }

  public FileDataTransferInfo getFileDataTransferInfo() {
    return this.fileDataTransferInfo;
  }

  /**
   * A 4xx answer will not change on a retry, so it throws RequestException, which stops the
   * request. Any other status outside 2xx throws a plain IOException, which is retried.
   */
  public void checkStatus() throws IOException
  {
    if (this.statusCode >= 400 && this.statusCode < 500) {
      throw new RequestException("HTTP " + this.statusCode + ": " + this.body);
    }
    if (this.statusCode < 200 || this.statusCode >= 300) {
      throw new IOException("HTTP " + this.statusCode + ": " + this.body);
    }
  }

  @Override
  public String toString()
  {
    return HttpResponse.class.getSimpleName() + "{statusCode=" + this.statusCode + ", body=" + this.body + ", " + this.fileDataTransferInfo + "}";
  }
}
