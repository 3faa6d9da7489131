/*
 * Shared base of the storage-object tasks. Each subclass gets the store and a display name from
 * its constructor and reads workflow data through getList. It records failures through fail, which
 * appends to the task's own error list and marks the outcome FINISHED_FAILED. getStored combines
 * the lookup with that failure, so a subclass only checks for null and stops.
 */
package com.pelvemex.oms.job.storage;

import com.google.common.collect.Lists;
import com.google.common.io.MoreFiles;
import com.google.common.io.RecursiveDeleteOption;
import com.pelvemex.oms.job.TaskError;
import com.pelvemex.oms.job.TaskErrorCode;
import com.pelvemex.oms.job.TaskImpl;
import com.pelvemex.oms.job.TaskOutcome;
import com.pelvemex.tso.StorageObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.List;

/**
 * Base of the storage-object manager's tasks: each works on the manager's {@link StorageObjectStore},
 * passes its data under DataMapKey's storage-object keys, keeps its own errors and reverts what it
 * did when a later task fails.
 */
public abstract class StorageObjectTask extends TaskImpl {

  protected final StorageObjectStore store;
  /**
   * Live list: getErrors hands out this same instance, and fail appends to it.
   */
  protected final List<TaskError> errors = Lists.newArrayList();
  private final String name;

  protected StorageObjectTask(StorageObjectStore store, String name) {
    this.store = store;
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public List<TaskError> getErrors() {
    return errors;
  }

  /**
   * The list kept under the key, or a new empty one.
   */
  @SuppressWarnings("unchecked")
  protected <T> List<T> getList(int key) {
    List<T> list = (List<T>) getData(key);
    // The new list is not saved under the key, so whatever the caller adds to it is lost unless
    // the caller saves the list itself.
    return list == null ? Lists.<T>newArrayList() : list;
  }

  /**
   * The stored record of the object; null, and the task failed, when none is stored.
   */
  protected StorageObject getStored(StorageObject object) {
    StorageObject stored = store.get(object.getId());
    if (stored == null) {
      fail(TaskErrorCode.WORKFLOW_STORAGE_OBJECT_NOTFOUND, "Storage object " + object.getId() + " is not stored", null);
    }
    return stored;
  }

  protected void fail(int errorCode, String message, Exception e) {
    errors.add(new TaskError(errorCode, message, e));
    setOutcome(TaskOutcome.FINISHED_FAILED);
  }

  /**
   * Removes the file, or the directory with its content; nothing when the path isn't there.
   */
  protected static void deleteRecursively(Path path) throws IOException {
    if (Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
      // ALLOW_INSECURE lets Guava delete even where the file system offers no secure directory
      // stream; without it Guava would throw there.
      MoreFiles.deleteRecursively(path, RecursiveDeleteOption.ALLOW_INSECURE);
    }
  }
}
