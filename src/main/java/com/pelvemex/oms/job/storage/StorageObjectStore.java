/*
 * Keeps storage-object records by id, and the relations between them, in memory behind one lock,
 * since every instance method synchronizes on the store. A copy is made on every way in and out,
 * so a caller changing what it got back never changes a stored record. Records are stored flat,
 * without children: getWithChildren rebuilds one level from the relations, and flatten turns a
 * tree into the flat lists that put and addRelation take.
 */
package com.pelvemex.oms.job.storage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pelvemex.oms.utils.FileUtil;
import com.pelvemex.tso.FileStorageObject;
import com.pelvemex.tso.StorageObject;
import com.pelvemex.tso.StorageObjectRelation;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The storage-object records, kept in memory for the store's lifetime: one record per object id, and
 * the relations between them. Records are copies both ways: what goes in or comes out is never the
 * object the store keeps.
 */
public class StorageObjectStore {

  /**
   * Keeps insertion order: replacing a record keeps its place, while a record removed and added
   * again goes to the end.
   */
  private final Map<String, StorageObject> objects = Maps.newLinkedHashMap();
  /**
   * Holds each relation once, going by StorageObjectRelation equality.
   */
  private final Set<StorageObjectRelation> relations = Sets.newLinkedHashSet();

  public synchronized boolean contains(String id) {
    return objects.containsKey(id);
  }

  /**
   * A copy of the record, without children; null for an unknown id.
   */
  public synchronized StorageObject get(String id) {
    return objects.containsKey(id) ? copyOf(objects.get(id)) : null;
  }

  /**
   * A copy of the record with its direct children, and their relations, in its children map.
   */
  public synchronized StorageObject getWithChildren(String id) {
    StorageObject object = get(id);
    if (object != null) {
      // Takes relations where id is the source only.
      for (StorageObjectRelation relation : getRelations(Lists.newArrayList(id), true, false)) {
        // A relation whose destination is not stored adds no child.
        if (objects.containsKey(relation.getDestinationObjId())) {
          // Children come from get, so they have no children of their own: the result is one level
          // deep.
          object.addChild(get(relation.getDestinationObjId()), relation);
        }
      }
    }
    return object;
  }

  /**
   * Copies of all records, without children, in the order they were first stored.
   */
  public synchronized List<StorageObject> getAll() {
    List<StorageObject> all = Lists.newArrayList();
    for (StorageObject object : objects.values()) {
      all.add(copyOf(object));
    }
    return all;
  }

  /**
   * Stores a copy of the object, without its children, in place of the record with its id.
   */
  public synchronized void put(StorageObject object) {
    // Children are never stored, so a later get shows none.
    objects.put(object.getId(), copyOf(object));
  }

  /**
   * Stores a copy of the object, without its children, unless its id is stored; true when stored.
   */
  public synchronized boolean putIfAbsent(StorageObject object) {
    // A copy is made even when the id is taken; putIfAbsent returns null only when the id was
    // absent.
    return objects.putIfAbsent(object.getId(), copyOf(object)) == null;
  }

  public synchronized void remove(String id) {
    objects.remove(id);
  }

  /**
   * Stores a copy of the relation unless one with its source and destination is stored; true when
   * stored.
   */
  public synchronized boolean addRelation(StorageObjectRelation relation) {
    // contains is checked first, so no copy is made for a relation that is already stored.
    return !relations.contains(relation) && relations.add(copyOf(relation));
  }

  /**
   * Replaces the relations that start at sourceId with copies of these.
   */
  public synchronized void replaceRelations(String sourceId, Collection<StorageObjectRelation> newRelations) {
    // removeAll works on the copies that getRelations returns, because the set matches by
    // equality.
    relations.removeAll(getRelations(Sets.newHashSet(sourceId), true, false));
    for (StorageObjectRelation relation : newRelations) {
      addRelation(relation);
    }
  }

  public synchronized void removeRelation(StorageObjectRelation relation) {
    relations.remove(relation);
  }

  /**
   * Copies of the relations that start or end at any of these ids.
   */
  public synchronized List<StorageObjectRelation> getRelations(Collection<String> ids, boolean asSource,
      boolean asDestination) {
    List<StorageObjectRelation> found = Lists.newArrayList();
    for (StorageObjectRelation relation : relations) {
      if ((asSource && ids.contains(relation.getSourceObjId()))
          || (asDestination && ids.contains(relation.getDestinationObjId()))) {
        found.add(copyOf(relation));
      }
    }
    return found;
  }

  /**
   * The stored ones among these ids, then all their stored descendants, each once.
   */
  public synchronized List<String> withDescendants(Collection<String> ids) {
    Set<String> found = Sets.newLinkedHashSet();
    // Breadth-first from the given ids; found.add is false for an id already seen, so a cycle
    // ends. Example: with A to B, B to C and C to A, withDescendants([A]) gives [A, B, C].
    List<String> pending = Lists.newArrayList(ids);
    while (!pending.isEmpty()) {
      String id = pending.remove(0);
      // An unknown id is dropped and its relations are not followed.
      if (objects.containsKey(id) && found.add(id)) {
        // Every relation is scanned for each id that is found.
        for (StorageObjectRelation relation : relations) {
          if (id.equals(relation.getSourceObjId())) {
            pending.add(relation.getDestinationObjId());
          }
        }
      }
    }
    return Lists.newArrayList(found);
  }

  /**
   * Adds copies of the root and its descendants (through the children maps) to objects, and of the
   * relations between them to relations, each once.
   */
  public static void flatten(StorageObject root, List<StorageObject> objects,
      List<StorageObjectRelation> relations) {
    if (objects.contains(root)) {
      return;
    }
    objects.add(copyOf(root));
    for (Map.Entry<StorageObject, StorageObjectRelation> child : root.getChildren().entrySet()) {
      if (!relations.contains(child.getValue())) {
        relations.add(copyOf(child.getValue()));
      }
      flatten(child.getKey(), objects, relations);
    }
  }

  /**
   * A copy of the object without its children; a FileStorageObject stays one.
   */
  public static StorageObject copyOf(StorageObject object) {
    StorageObject copy;
    // A physical object is copied as a FileStorageObject, with all its disk fields.
    if (object.isPhysicalStorageObject()) {
      FileStorageObject file = object.getPhysicalObject();
      FileStorageObject fileCopy = new FileStorageObject().withPath(file.getPath())
          .withContainerPath(file.getContainerPath()).withExistsInFs(file.isExistsInFs())
          .withIsDirectory(file.isDirectory()).withSize(file.getSizeInBytes())
          .withProvisioningType(file.getProvisioningType());
      // getRelativePath falls back to the path's last name: copy only a relative path that was set.
      if (!Objects.equals(file.getRelativePath(), FileUtil.getNameFromFilePath(file.getPath()))) {
        fileCopy.setRelativePath(file.getRelativePath());
      }
      copy = fileCopy;
    } else {
      copy = new StorageObject();
    }
    copy.setId(object.getId());
    copy.setName(object.getName());
    copy.setState(object.getState());
    copy.setVersion(object.getVersion());
    copy.setCreationTimeInMs(object.getCreationTimeInMs());
    copy.setLastModifiedTimeInMs(object.getLastModifiedTimeInMs());
    copy.setTimeToLiveInMs(object.getTimeToLiveInMs());
    // A new map, so changing the copy's metadata leaves the original's alone, although the values
    // in it are shared.
    copy.setMetadataProperties(Maps.newHashMap(object.getMetadataProperties()));
    return copy;
  }

  public static StorageObjectRelation copyOf(StorageObjectRelation relation) {
    StorageObjectRelation copy = new StorageObjectRelation(relation.getSourceObjId(),
        relation.getDestinationObjId(), relation.getRelationshipProperties())
        .withState(relation.getState()).withVersion(relation.getVersion())
        .withCreationInMs(relation.getCreationTimeInMs());
    copy.setLastModifiedTimeInMs(relation.getLastModifiedTimeInMs());
    return copy;
  }
}
