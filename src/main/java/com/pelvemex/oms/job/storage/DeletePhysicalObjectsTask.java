/*
 * Deletes from disk the files and directories of storage objects whose records were removed,
 * reading the copies that DeleteStorageObjectsTask saved under WF_EXISTING_OBJECTS_FOR_DELETE.
 */
package com.pelvemex.oms.job.storage;

import com.google.common.collect.Lists;
import com.pelvemex.oms.job.DataMapKey;
import com.pelvemex.oms.job.TaskErrorCode;
import com.pelvemex.oms.job.TaskOutcome;
import com.pelvemex.tso.FileStorageObject;
import com.pelvemex.tso.StorageObject;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Removes from disk the file, or the directory with its content, of each physical object under
 * WF_EXISTING_OBJECTS_FOR_DELETE; the paths go under WF_FILE_DELETE_FILE_PATHS. What it removed
 * cannot be brought back, so its revert does nothing.
 */
public class DeletePhysicalObjectsTask extends StorageObjectTask {

  public static final String NAME = "DeletePhysicalObjects";

  public DeletePhysicalObjectsTask(StorageObjectStore store) {
    super(store, NAME);
  }

  @Override
  public void execute() {
    List<String> paths = Lists.newArrayList();
    // Saved before deleting, so the key is set even when a deletion fails.
    saveToDataMap(DataMapKey.WF_FILE_DELETE_FILE_PATHS, paths);
    for (StorageObject object : this.<StorageObject>getList(DataMapKey.WF_EXISTING_OBJECTS_FOR_DELETE)) {
      FileStorageObject file = object.getPhysicalObject();
      // An object with no physical part or no path has nothing on disk and is skipped.
      if (file != null && StringUtils.isNotBlank(file.getPath())) {
        paths.add(file.getPath());
      }
    }
    // All paths are collected first; the first failure stops the task, and the paths before it are
    // already gone.
    for (String path : paths) {
      try {
        deleteRecursively(Paths.get(path));
      } catch (IOException | InvalidPathException e) {
        fail(TaskErrorCode.WORKFLOW_MISSING_FILES, "Cannot remove " + path, e);
        return;
      }
    }
    setOutcome(TaskOutcome.FINISHED_OK);
  }

  @Override
  public void revert() {
    // A removal on disk cannot be undone.
  }
}
