/*
 * Overwrites stored objects as a workflow step under an optimistic version check, and can undo
 * that. execute walks the objects to modify one at a time and saves each replaced record and its
 * relations before writing. It stops at the first missing or stale object with the task failed.
 * revert puts the saved records and relations back and resets the version and timestamp in the
 * caller's objects.
 */
package com.pelvemex.oms.job.storage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pelvemex.oms.exception.StaleObjectStateException;
import com.pelvemex.oms.job.DataMapKey;
import com.pelvemex.oms.job.TaskErrorCode;
import com.pelvemex.oms.job.TaskOutcome;
import com.pelvemex.tso.StorageObject;
import com.pelvemex.tso.StorageObjectRelation;

import java.util.List;
import java.util.Map;

/**
 * Replaces the record of each object under WF_STORAGE_OBJECTS_TO_BE_MODIFIED, whose version must be
 * the stored one: the version goes up by one and lastModifiedTimeInMs becomes now, in the given
 * object too, and its children map becomes its stored relations. The records and relations it
 * replaced go under WF_EXISTING_OBJECTS_FOR_UPDATE and WF_EXISTING_RELATIONS_FOR_UPDATE.
 */
public class UpdateStorageObjectsTask extends StorageObjectTask {

  public static final String NAME = "UpdateStorageObjects";

  public UpdateStorageObjectsTask(StorageObjectStore store) {
    super(store, NAME);
  }

  @Override
  public void execute() {
    List<StorageObject> oldRecords = Lists.newArrayList();
    Map<String, List<StorageObjectRelation>> oldRelations = Maps.newHashMap();
    // Both holders are saved before the loop, so revert finds the keys even when the loop stops at
    // the first object.
    saveToDataMap(DataMapKey.WF_EXISTING_OBJECTS_FOR_UPDATE, oldRecords);
    saveToDataMap(DataMapKey.WF_EXISTING_RELATIONS_FOR_UPDATE, oldRelations);
    for (StorageObject object : this.<StorageObject>getList(DataMapKey.WF_STORAGE_OBJECTS_TO_BE_MODIFIED)) {
      // The lock spans the check and the write, so no other code locking the store can change the
      // record between them.
      synchronized (store) {
        StorageObject stored = getStored(object);
        if (stored == null) {
          return;
        }
        // Example: the caller read version 3 but another update already stored 4, so the task
        // fails with the stale error and nothing of this object is written.
        if (stored.getVersion() != object.getVersion()) {
          String message = "Storage object " + object.getId() + " has version " + object.getVersion()
              + ", the stored one is " + stored.getVersion();
          fail(TaskErrorCode.WORKFLOW_FAILED_DUE_TO_STALE_STORAGE_OBJECT, message,
              new StaleObjectStateException(message));
          return;
        }
        oldRecords.add(stored);
        oldRelations.put(stored.getId(), store.getRelations(Lists.newArrayList(stored.getId()), true, false));
        // A stored version 3 becomes 4, both in the record put below and in the caller's object.
        object.setVersion(stored.getVersion() + 1);
        object.setLastModifiedTimeInMs(System.currentTimeMillis());
        store.put(object);
        store.replaceRelations(object.getId(), object.getChildren().values());
      }
    }
    setOutcome(TaskOutcome.FINISHED_OK);
  }

  @Override
  public void revert() {
    Map<String, List<StorageObjectRelation>> oldRelations = (Map<String, List<StorageObjectRelation>>)
        getData(DataMapKey.WF_EXISTING_RELATIONS_FOR_UPDATE);
    Map<String, StorageObject> oldRecords = Maps.newHashMap();
    for (StorageObject record : this.<StorageObject>getList(DataMapKey.WF_EXISTING_OBJECTS_FOR_UPDATE)) {
      oldRecords.put(record.getId(), record);
      store.put(record);
      store.replaceRelations(record.getId(), oldRelations.get(record.getId()));
    }
    // Objects after a failure point were never changed and have no saved record, so they are left
    // as they are.
    for (StorageObject object : this.<StorageObject>getList(DataMapKey.WF_STORAGE_OBJECTS_TO_BE_MODIFIED)) {
      StorageObject record = oldRecords.get(object.getId());
      if (record != null) {
        object.setVersion(record.getVersion());
        object.setLastModifiedTimeInMs(record.getLastModifiedTimeInMs());
      }
    }
  }
}
