/*
 * Removes storage-object records together with their whole descendant trees and every relation
 * that touches them. It keeps copies of everything it removed so that revert can put them back.
 */
package com.pelvemex.oms.job.storage;

import com.google.common.collect.Lists;
import com.pelvemex.oms.job.DataMapKey;
import com.pelvemex.oms.job.TaskOutcome;
import com.pelvemex.tso.StorageObject;
import com.pelvemex.tso.StorageObjectRelation;

import java.util.List;

/**
 * Removes the records of the ids under WF_STORAGE_OBJECTS_TO_BE_REMOVED and of their descendants,
 * and every relation that touches them; what it removed goes under WF_EXISTING_OBJECTS_FOR_DELETE
 * and WF_EXISTING_RELATIONS_FOR_DELETE.
 */
public class DeleteStorageObjectsTask extends StorageObjectTask {

  public static final String NAME = "DeleteStorageObjects";

  public DeleteStorageObjectsTask(StorageObjectStore store) {
    super(store, NAME);
  }

  @Override
  public void execute() {
    List<StorageObject> removedObjects = Lists.newArrayList();
    saveToDataMap(DataMapKey.WF_EXISTING_OBJECTS_FOR_DELETE, removedObjects);
    // Every store method synchronizes on the store itself, so holding its lock makes the lookup
    // and the removals one step that no other store call can break into.
    synchronized (store) {
      // withDescendants returns only stored ids, and the lock is held, so get below never gives
      // null here.
      List<String> ids = store.withDescendants(this.<String>getList(DataMapKey.WF_STORAGE_OBJECTS_TO_BE_REMOVED));
      // Passing true, true selects relations where an id is either the source or the destination.
      List<StorageObjectRelation> removedRelations = store.getRelations(ids, true, true);
      saveToDataMap(DataMapKey.WF_EXISTING_RELATIONS_FOR_DELETE, removedRelations);
      for (StorageObjectRelation relation : removedRelations) {
        store.removeRelation(relation);
      }
      for (String id : ids) {
        removedObjects.add(store.get(id));
        store.remove(id);
      }
    }
    setOutcome(TaskOutcome.FINISHED_OK);
  }

  @Override
  public void revert() {
    // Records go back first, then relations; put replaces any record stored since under the same
    // id.
    for (StorageObject object : this.<StorageObject>getList(DataMapKey.WF_EXISTING_OBJECTS_FOR_DELETE)) {
      store.put(object);
    }
    for (StorageObjectRelation relation : this.<StorageObjectRelation>getList(DataMapKey.WF_EXISTING_RELATIONS_FOR_DELETE)) {
      store.addRelation(relation);
    }
  }
}
