package com.pelvemex.oms.job.snapshot;

import com.pelvemex.oms.job.TaskError;

/**
 * Passed back from VM snapshot creation
 */
public class SnapshotCreationResult {

  /**
   * Going by the existing comments, success means a null error and a non-null snapshot id.
   */
  protected String storageObjectId;

  // If there is nothing in here, there was no error
  protected TaskError error;

  // If there is nothing in the snapshot, there was an
  // error implied.
  protected StorageObjectSnapshotId snapshotId;

  /**
   * Here id is the storage object id, not the snapshot id.
   */
  public SnapshotCreationResult(String id, TaskError error,
      StorageObjectSnapshotId snapshotId) {
    this.storageObjectId = id;
    this.error = error;
    this.snapshotId = snapshotId;
  }

  public String getStorageObjectId() {
    return storageObjectId;
  }

  public void setStorageObjectId(String id) {
    this.storageObjectId = id;
  }

  public TaskError getError() {
    return error;
  }

  public void setError(TaskError error) {
    this.error = error;
  }

  public StorageObjectSnapshotId getSnapshotId() {
    return snapshotId;
  }

  public void setSnapshotId(StorageObjectSnapshotId snapshotId) {
    this.snapshotId = snapshotId;
  }


}
