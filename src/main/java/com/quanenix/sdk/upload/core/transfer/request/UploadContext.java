/*
 * Holds the mutable state of one file upload: the server and service to use, the upload type and
 * way, and the file with its length, modified time and type. It also holds an id, the unit split,
 * a per-unit status array, the final result and a start time. Getters and setters store and return
 * values with no checks or copies, so every caller shares the same AtomicIntegerArray.
 * allUnitsUploaded is the only method that reads the state rather than just returning it.
 */
package com.quanenix.sdk.upload.core.transfer.request;

import com.quanenix.sdk.upload.core.common.FileType;
import com.quanenix.sdk.upload.core.common.SosVersion;
import com.quanenix.sdk.upload.core.common.UploadType;
import com.quanenix.sdk.upload.core.common.UploadWay;
import com.quanenix.sdk.upload.core.transfer.Service;
import com.quanenix.sdk.upload.core.transfer.TransferResult;

import java.io.File;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class UploadContext
{
  private SosVersion sosVersion;
  private Service service;
  private String udServer;
  private UploadType uploadType;
  private UploadWay uploadWay;
  private File file;
  private long fileLength;
  private long fileLastModifiedTime;
  private FileType fileType;
  private String id;
  /**
   * Both stay 0 until set, and nothing here ties unitCount to the status array's length.
   */
  private long unitSize = 0L;
  private int unitCount = 0;
  /**
   * One entry per unit; allUnitsUploaded counts only the value 1 as uploaded.
   */
  private AtomicIntegerArray unitUploadInfo;
  private TransferResult result;
  private long startTime;

  /**
   * True only when every entry equals 1, so [1,1,0] gives false; an empty array gives true and a
   * null one throws NullPointerException, so setUnitUploadInfo must come first. Entries are read
   * one at a time, so with concurrent writers the answer is not a single snapshot.
   */
  public boolean allUnitsUploaded() {
    boolean result = true;
    // The loop scans all entries rather than stopping at the first one that is not 1.
    for (int i = 0; i < this.unitUploadInfo.length(); i++) {
      if (this.unitUploadInfo.get(i) != 1) {
        result = false;
      }
    }
    return result;
  }

  public SosVersion getSosVersion() {
    return this.sosVersion;
  }

  public void setSosVersion(SosVersion sosVersion) {
    this.sosVersion = sosVersion;
  }

  public Service getService() {
    return this.service;
  }

  public void setService(Service service) {
    this.service = service;
  }

  public String getUdServer() {
    return this.udServer;
  }

  public void setUdServer(String udServer) {
    this.udServer = udServer;
  }

  public UploadType getUploadType() {
    return this.uploadType;
  }

  public void setUploadType(UploadType uploadType) {
    this.uploadType = uploadType;
  }

  public UploadWay getUploadWay() {
    return this.uploadWay;
  }

  public void setUploadWay(UploadWay uploadWay) {
    this.uploadWay = uploadWay;
  }

  public File getFile() {
    return this.file;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public long getFileLength() {
    return this.fileLength;
  }

  public void setFileLength(long fileLength) {
    this.fileLength = fileLength;
  }

  public long getFileLastModifiedTime() {
    return this.fileLastModifiedTime;
  }

  public void setFileLastModifiedTime(long fileLastModifiedTime) {
    this.fileLastModifiedTime = fileLastModifiedTime;
  }

  public FileType getFileType() {
    return this.fileType;
  }

  public void setFileType(FileType fileType) {
    this.fileType = fileType;
  }

  public String getId() {
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public long getUnitSize() {
    return this.unitSize;
  }

  public void setUnitSize(long unitSize) {
    this.unitSize = unitSize;
  }

  public int getUnitCount() {
    return this.unitCount;
  }

  public void setUnitCount(int unitCount) {
    this.unitCount = unitCount;
  }

  public AtomicIntegerArray getUnitUploadInfo() {
    return this.unitUploadInfo;
  }

  /**
   * Stores the caller's array itself, so later writes through that array are seen here.
   */
  public void setUnitUploadInfo(AtomicIntegerArray unitUploadInfo) {
    this.unitUploadInfo = unitUploadInfo;
  }

  public TransferResult getResult() {
    return this.result;
  }

  public void setResult(TransferResult result) {
    this.result = result;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  @Override
  public String toString()
  {
    return UploadContext.class
      .getSimpleName() + "{" + "sosVersion=" + this.sosVersion + ", " + "service=" + this.service + ", " + "udServer=" + this.udServer + ", " + "uploadType=" + this.uploadType + ", " + "uploadWay=" + this.uploadWay + ", " + "file=" + this.file + ", " + "fileLength=" + this.fileLength + ", " + "fileLastModifiedTime=" + this.fileLastModifiedTime + ", " + "fileLength=" + this.fileLength + ", " + "fileType=" + this.fileType + ", " + "id=" + this.id + ", " + "unitSize=" + this.unitSize + ", " + "unitCount=" + this.unitCount + ", " + "unitUploadInfo=" + this.unitUploadInfo + ", " + "result=" + this.result + "}";
  }
}
