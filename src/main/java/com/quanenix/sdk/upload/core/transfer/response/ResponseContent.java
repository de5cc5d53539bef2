/*
 * Holds the three parts of an answer's envelope; the fields are package-private so ResponseBody,
 * in the same package, reads code and result directly, and JsonParser builds these.
 */
package com.quanenix.sdk.upload.core.transfer.response;

import com.quanenix.sdk.upload.core.transfer.TransferResult;

/**
 * An answer's envelope: {"code": 0 on success, "message": text, "result": {...}}.
 */
public class ResponseContent
{
  final int code;
  final String message;
  final TransferResult result;

  public ResponseContent(int code, String message, TransferResult result)
  {
    this.code = code;
    this.message = message;
    this.result = result;
  }

  @Override
  public String toString()
  {
    return getClass().getSimpleName() + "{code=" + this.code + ", message=" + this.message + ", result=" + this.result + "}";
  }
}
