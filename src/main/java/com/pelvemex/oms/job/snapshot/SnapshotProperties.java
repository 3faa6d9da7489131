/*
 * Snapshot settings with defaults applied in the no-argument constructor: no creator, -1 for both
 * retention values, and delete policy, kind and format taken from Constants. Callers override
 * individual values through the setters. toString emits the current fields as JSON through Gson.
 */
package com.pelvemex.oms.job.snapshot;

import com.google.gson.Gson;
import com.pelvemex.oms.utils.Constants;

/**
 * Defaults for the snapshot properties POJO.
 */
public class SnapshotProperties {

  private String creator;
  private long retentionMinutes;
  private long replicaRetentionMinutes;
  private int deletePolicy;
  private int snapshotKind;
  private int snapshotFormat;

  public SnapshotProperties() {
    // With a null creator, Gson's default null skipping leaves this field out of toString output.
    this.setCreator(null);
    // Both retention fields start at -1. No setter checks the range of values set later.
    this.setRetentionMinutes(-1L);
    this.setReplicaRetentionMinutes(-1L);
    // Defaults go through the setters rather than the fields, so all six values are always set
    // after construction.
    this.setDeletePolicy(Constants.DELETE_ON_ZERO_CLONE_REFERENCES);
    this.setSnapshotKind(Constants.AUTO_GENERATED_CLONING_SNAPSHOT_KIND);
    this.setSnapshotFormat(Constants.GENERIC_SNAPSHOT_FORMAT);
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public long getRetentionMinutes() {
    return retentionMinutes;
  }

  public void setRetentionMinutes(long retentionMinutes) {
    this.retentionMinutes = retentionMinutes;
  }

  public long getReplicaRetentionMinutes() {
    return replicaRetentionMinutes;
  }

  public void setReplicaRetentionMinutes(long replicaRetentionMinutes) {
    this.replicaRetentionMinutes = replicaRetentionMinutes;
  }

  public int getDeletePolicy() {
    return deletePolicy;
  }

  public void setDeletePolicy(int deletePolicy) {
    this.deletePolicy = deletePolicy;
  }

  public int getSnapshotKind() {
    return snapshotKind;
  }

  public void setSnapshotKind(int snapshotKind) {
    this.snapshotKind = snapshotKind;
  }

  public int getSnapshotFormat() {
    return snapshotFormat;
  }

  public void setSnapshotFormat(int snapshotFormat) {
    this.snapshotFormat = snapshotFormat;
  }

  @Override
  public String toString() {
    return new Gson().toJson(this);
  }

}
