/*
 * Creates the missing files and directories on disk for the physical parts of new storage objects,
 * and records exactly what it created so that a revert removes only that. Objects are checked and
 * created one at a time. The first failure stops the task, leaving the earlier objects created and
 * recorded.
 */
package com.pelvemex.oms.job.storage;

import com.google.common.collect.Lists;
import com.pelvemex.oms.job.DataMapKey;
import com.pelvemex.oms.job.TaskErrorCode;
import com.pelvemex.oms.job.TaskOutcome;
import com.pelvemex.tso.FileStorageObject;
import com.pelvemex.tso.StorageObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Makes on disk each physical object under WF_PHYSICAL_OBJECTS_TO_BE_CREATED that is not stored yet:
 * a directory with its parents, or an empty file with its parent directories, unless its path is
 * there already; the object then says existsInFs. The highest paths it made go under
 * WF_FILE_PATHS_CREATED_IN_FS, the objects' ids under WF_PHYSICAL_OBJECTS_CREATED_IN_FS.
 */
public class CreatePhysicalObjectsTask extends StorageObjectTask {

  public static final String NAME = "CreatePhysicalObjects";

  public CreatePhysicalObjectsTask(StorageObjectStore store) {
    super(store, NAME);
  }

  @Override
  public void execute() {
    List<String> createdPaths = Lists.newArrayList();
    List<String> createdIds = Lists.newArrayList();
    // Saved before the loop, so both keys are present even when the task stops at a failure.
    saveToDataMap(DataMapKey.WF_FILE_PATHS_CREATED_IN_FS, createdPaths);
    saveToDataMap(DataMapKey.WF_PHYSICAL_OBJECTS_CREATED_IN_FS, createdIds);
    for (StorageObject object : this.<StorageObject>getList(DataMapKey.WF_PHYSICAL_OBJECTS_TO_BE_CREATED)) {
      FileStorageObject file = object.getPhysicalObject();
      // Skips an object that has no physical part or no path, and one whose id the store already
      // holds.
      if (file == null || StringUtils.isBlank(file.getPath()) || store.contains(file.getId())) {
        continue;
      }
      try {
        // Made absolute so that getParent below has a parent to return, even for a relative path
        // with a single name.
        Path path = Paths.get(file.getPath()).toAbsolutePath();
        // A path that is already there is not recorded, so revert never deletes it; the object is
        // still marked existsInFs.
        if (!Files.exists(path)) {
          // Climbs to the highest missing ancestor. Example: with /data present, creating
          // /data/a/b/f records /data/a, and revert deletes /data/a with everything below it.
          Path highest = path;
          while (!Files.exists(highest.getParent())) {
            highest = highest.getParent();
          }
          createdPaths.add(highest.toString());
          if (file.isDirectory()) {
            Files.createDirectories(path);
          } else {
            Files.createDirectories(path.getParent());
            Files.createFile(path);
          }
        }
      } catch (IOException | InvalidPathException e) {
        fail(TaskErrorCode.WORKFLOW_MISSING_FILES, "Cannot create " + file.getPath(), e);
        return;
      }
      file.setExistsInFs(true);
      createdIds.add(file.getId());
    }
    setOutcome(TaskOutcome.FINISHED_OK);
  }

  @Override
  public void revert() throws IOException {
    // Works newest first, deleting each recorded path with everything under it.
    for (String path : Lists.reverse(this.<String>getList(DataMapKey.WF_FILE_PATHS_CREATED_IN_FS))) {
      deleteRecursively(Paths.get(path));
    }
  }
}
