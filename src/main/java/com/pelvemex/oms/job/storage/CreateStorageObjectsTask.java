/*
 * Adds new storage-object records and relations to the store and records only those that were
 * actually added, so revert removes them and leaves records that were already stored. It also
 * settles the root object id that later steps read from the data map.
 */
package com.pelvemex.oms.job.storage;

import com.google.common.collect.Lists;
import com.pelvemex.oms.job.DataMapKey;
import com.pelvemex.oms.job.TaskOutcome;
import com.pelvemex.tso.StorageObject;
import com.pelvemex.tso.StorageObjectRelation;

import java.util.List;

/**
 * Stores the objects under WF_STORAGE_OBJECTS_TO_BE_CREATED and the relations under
 * WF_RELATIONS_TO_BE_CREATED that are not stored yet, giving a creation time to those without one.
 * Its results: the ids and relations it stored (WF_STORAGE_OBJECTS_CREATED_IN_DB,
 * WF_RELATIONS_CREATED_IN_DB) and the root id, WF_ROOT_OBJECT_ID or else the first object's.
 */
public class CreateStorageObjectsTask extends StorageObjectTask {

  public static final String NAME = "CreateStorageObjects";

  public CreateStorageObjectsTask(StorageObjectStore store) {
    super(store, NAME);
    setAuxiliary(false);
  }

  @Override
  public void execute() {
    List<StorageObject> objects = getList(DataMapKey.WF_STORAGE_OBJECTS_TO_BE_CREATED);
    List<String> createdIds = Lists.newArrayList();
    List<StorageObjectRelation> createdRelations = Lists.newArrayList();
    setData(DataMapKey.WF_STORAGE_OBJECTS_CREATED_IN_DB, createdIds);
    setData(DataMapKey.WF_RELATIONS_CREATED_IN_DB, createdRelations);
    // One timestamp serves the whole batch, so every object given a time here gets the same one.
    long now = System.currentTimeMillis();
    for (StorageObject object : objects) {
      // The time is set on a copy, so the object in the data map keeps its 0.
      StorageObject record = StorageObjectStore.copyOf(object);
      if (record.getCreationTimeInMs() == 0) {
        record.setCreationTimeInMs(now);
      }
      // putIfAbsent is false for an id already stored; that record stays as it was and is not
      // listed for revert.
      if (store.putIfAbsent(record)) {
        createdIds.add(record.getId());
      }
    }
    for (StorageObjectRelation relation : this.<StorageObjectRelation>getList(DataMapKey.WF_RELATIONS_TO_BE_CREATED)) {
      if (store.addRelation(relation)) {
        createdRelations.add(relation);
      }
    }
    Object rootId = getData(DataMapKey.WF_ROOT_OBJECT_ID);
    // Example: with no root id set and objects A and B, A's id is saved; with no objects and no
    // root id, null is saved again.
    setData(DataMapKey.WF_ROOT_OBJECT_ID, rootId == null && !objects.isEmpty() ? objects.get(0).getId() : rootId);
    setOutcome(TaskOutcome.FINISHED_OK);
  }

  @Override
  public void revert() {
    // Removes only what execute listed, relations before records.
    for (StorageObjectRelation relation : this.<StorageObjectRelation>getList(DataMapKey.WF_RELATIONS_CREATED_IN_DB)) {
      store.removeRelation(relation);
    }
    for (String id : this.<String>getList(DataMapKey.WF_STORAGE_OBJECTS_CREATED_IN_DB)) {
      store.remove(id);
    }
  }
}
