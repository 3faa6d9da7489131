package com.pelvemex.oms.job.snapshot;

/**
 * Ancestor for snapshot Id.
 */
public interface StorageObjectSnapshotId {

  /**
   * A snapshot is identified by this filesystem UUID together with the numeric id below.
   */
  public String getCreatorFilesystemUUID();

  public long getCreatorSnapshotId();

}
