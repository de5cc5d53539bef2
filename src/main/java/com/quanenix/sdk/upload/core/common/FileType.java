package com.quanenix.sdk.upload.core.common;

/**
 * Held by UploadContext for the upload it describes; the requests of this library do not read it.
 */
public enum FileType
{
}
