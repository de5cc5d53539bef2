/*
 * Turns a decoded JSON object into the envelope of one request type. Each public method first
 * checks for "code", then fills code, message and result through the two private helpers, so every
 * request type reads the envelope the same way.
 */
package com.quanenix.sdk.upload.core.util;

import com.quanenix.sdk.upload.core.transfer.TransferResult;
import com.quanenix.sdk.upload.core.transfer.response.DataContent;
import com.quanenix.sdk.upload.core.transfer.response.GeoIpResponseBody;
import com.quanenix.sdk.upload.core.transfer.response.InfoContent;
import com.quanenix.sdk.upload.core.transfer.response.ResponseContent;
import com.quanenix.sdk.upload.core.transfer.response.StatusContent;

import org.json.JSONObject;

/**
 * Reads answer envelopes ({"code", "message", "result"}). An object without "code" is not an
 * envelope and gives null.
 */
public final class JsonParser
{
  private JsonParser() {}

  public static DataContent parseDataContent(JSONObject json)
  {
    // optInt also converts a numeric string, so {"code":"3"} parses as code 3; a non-numeric value
    // gives 0.
    return json.has("code") ? new DataContent(json.optInt("code"), message(json), result(json)) : null;
  }

  public static InfoContent parseInfoContent(JSONObject json)
  {
    return json.has("code") ? new InfoContent(json.optInt("code"), message(json), result(json)) : null;
  }

  public static StatusContent parseStatusContent(JSONObject json)
  {
    return json.has("code") ? new StatusContent(json.optInt("code"), message(json), result(json)) : null;
  }

  public static GeoIpResponseBody parseGeoIpResponseBody(JSONObject json)
  {
    return json.has("code") ? new GeoIpResponseBody(new ResponseContent(json.optInt("code"), message(json), result(json))) : null;
  }

  private static String message(JSONObject json)
  {
    // Gives null, not an empty string, when "message" is absent.
    return json.optString("message", null);
  }

  private static TransferResult result(JSONObject json)
  {
    // optJSONObject gives null when "result" is missing or is not an object, for example an array;
    // a null result later makes ResponseBody.validate throw JSONException.
    JSONObject result = json.optJSONObject("result");
    return result == null ? null : new TransferResult(result);
  }
}
