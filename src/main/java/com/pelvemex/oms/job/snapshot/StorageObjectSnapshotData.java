/*
 * Pairs a filesystem UUID with a snapshot id and turns the pair into JSON and back with Gson, so
 * it can sit as a string in a storage object's metadata.
 */
package com.pelvemex.oms.job.snapshot;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.apache.commons.lang.StringUtils;

/**
 * Snapshot id kept in a storage object's metadata. Its JSON form (toString) is what
 * StorageObject.setSnapshotIds stores and fromJson reads back.
 */
public class StorageObjectSnapshotData implements StorageObjectSnapshotId {

  private String creatorFilesystemUUID;
  private long creatorSnapshotId;

  public StorageObjectSnapshotData(String creatorFilesystemUUID, long creatorSnapshotId) {
    this.creatorFilesystemUUID = creatorFilesystemUUID;
    this.creatorSnapshotId = creatorSnapshotId;
  }

  @Override
  public String getCreatorFilesystemUUID() {
    return creatorFilesystemUUID;
  }

  @Override
  public long getCreatorSnapshotId() {
    return creatorSnapshotId;
  }

  /**
   * Reads back the JSON written by toString; null for a blank entry or one that is not such JSON.
   */
  public static StorageObjectSnapshotData fromJson(String json) {
    if (StringUtils.isBlank(json)) {
      return null;
    }
    try {
      // The class has no no-argument constructor, so Gson builds the object without one; fields
      // missing from the JSON stay null or 0.
      return new Gson().fromJson(json, StorageObjectSnapshotData.class);
    } catch (JsonParseException ex) {
      return null;
    }
  }

  @Override
  public String toString() {
    // Gson leaves out a null creatorFilesystemUUID, and fromJson then reads it back as null.
    return new Gson().toJson(this);
  }

}
