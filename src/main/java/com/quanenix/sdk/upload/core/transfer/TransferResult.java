package com.quanenix.sdk.upload.core.transfer;

import org.json.JSONObject;

/**
 * The result object of a validated answer, as the server sent it.
 */
public class TransferResult
{
  private final JSONObject result;

  public TransferResult(JSONObject result)
  {
    this.result = result;
  }

  /**
   * The result as JSON text, which is also what CacheHelper saves.
   */
  @Override
  public String toString()
  {
    return this.result.toString();
  }
}
