package com.quanenix.sdk.upload.core.util;

import com.quanenix.sdk.upload.core.transfer.TransferResult;
import com.quanenix.sdk.upload.core.transfer.request.parameter.UnitUploadParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CacheHelper
{
  private CacheHelper() {}

  /**
   * Saves a unit's result as cacheRootDir/&lt;resource id&gt;/&lt;unit index&gt;.json, so that an
   * upload that is resumed later knows which units are done.
   */
  public static void saveUnitResult(File cacheRootDir, UnitUploadParameter parameter, TransferResult result)
    throws IOException
  {
    File dir = new File(cacheRootDir, parameter.getResourceId());
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("cannot make " + dir);
    }
    try (OutputStream os = new FileOutputStream(new File(dir, parameter.getUnitIndex() + ".json"))) {
      os.write(result.toString().getBytes("utf-8"));
    }
  }
}
