package com.quanenix.sdk.upload.core.transfer.request.parameter;

import java.util.Map;

/**
 * The parameters of one unit of an upload; the unit's index names its cached result.
 */
public class UnitUploadParameter extends RequestParameter
{
  private final int unitIndex;

  public UnitUploadParameter(String resourceId, int unitIndex, Map<String, Object> params)
  {
    super(resourceId, resourceId, params);
    this.unitIndex = unitIndex;
  }

  public int getUnitIndex() {
    return this.unitIndex;
  }
}
