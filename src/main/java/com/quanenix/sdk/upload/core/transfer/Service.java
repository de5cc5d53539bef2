package com.quanenix.sdk.upload.core.transfer;

/**
 * The service an upload belongs to. UploadContext holds it; the requests of this library do not
 * read it.
 */
public class Service
{
}
