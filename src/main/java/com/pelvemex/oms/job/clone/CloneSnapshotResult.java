/*
 * Holds the outcome of a snapshot clone: the snapshot id, an overall TaskError, strings keyed by
 * clone id, the changed file names, and per-path errors. The constructor sets only the first four
 * fields. failedDestPaths stays null until setFailedDestPaths is called, so readers must handle a
 * null map.
 */
package com.pelvemex.oms.job.clone;

import com.pelvemex.oms.job.TaskError;
import com.pelvemex.oms.job.snapshot.StorageObjectSnapshotId;

import java.util.List;
import java.util.Map;

public class CloneSnapshotResult {

  protected StorageObjectSnapshotId snapshotId;
  /**
   * The overall error, set alongside the per-path errors that are filled separately.
   */
  protected TaskError error;

  // Keyed by clone id.
  protected Map<Long, String> cloneIdMap;

  protected List<ChangeEntity<String>> modifiedFileNames;

  // Errors for destination paths that failed, keyed by path.
  protected Map<String, TaskError> failedDestPaths;

  public CloneSnapshotResult(StorageObjectSnapshotId snapshotId, TaskError error,
      Map<Long, String> cloneIdMap, List<ChangeEntity<String>> modifiedFileNames) {
    this.snapshotId = snapshotId;
    this.error = error;
    this.cloneIdMap = cloneIdMap;
    this.modifiedFileNames = modifiedFileNames;
  }

  public StorageObjectSnapshotId getSnapshotId() {
    return snapshotId;
  }

  public void setSnapshotId(StorageObjectSnapshotId id) {
    this.snapshotId = id;
  }

  public TaskError getError() {
    return error;
  }

  public void setError(TaskError error) {
    this.error = error;
  }

  public Map<Long, String> getCloneIdMap() {
    return cloneIdMap;
  }

  public void setCloneIdMap(Map<Long, String> cloneIdMap) {
    this.cloneIdMap = cloneIdMap;
  }

  public List<ChangeEntity<String>> getModifiedFileNames() {
    return modifiedFileNames;
  }

  public void setModifiedFileNames(List<ChangeEntity<String>> fileNames) {
    this.modifiedFileNames = fileNames;
  }

  public Map<String, TaskError> getFailedDestPaths() {
    return failedDestPaths;
  }

  public void setFailedDestPaths(Map<String, TaskError> failedPaths) {
    this.failedDestPaths = failedPaths;
  }

}
