/*
 * Moves files or directories on disk when an update changes a storage object's path. It compares
 * each new object with the old record that ReSyncStorageObjectsTask saved under
 * WF_EXISTING_OBJECTS_FOR_UPDATE. Each move is recorded as it succeeds, and the first failure
 * stops the task; revert then moves back whatever was recorded, newest first.
 */
package com.pelvemex.oms.job.storage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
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
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Moves on disk each physical object under WF_STORAGE_OBJECTS_TO_BE_MODIFIED whose path differs from
 * the one in its old record under WF_EXISTING_OBJECTS_FOR_UPDATE, when the old path is there; the
 * moves it made go under WF_FILE_MOVE_OLD_TO_NEW_PATH_MAP, and a revert moves them back.
 */
public class MovePhysicalObjectsTask extends StorageObjectTask {

  public static final String NAME = "MovePhysicalObjects";

  public MovePhysicalObjectsTask(StorageObjectStore store) {
    super(store, NAME);
  }

  @Override
  public void execute() {
    // A linked map, so the moves keep their order for the reverse walk in revert.
    Map<String, String> moves = Maps.newLinkedHashMap();
    saveToDataMap(DataMapKey.WF_FILE_MOVE_OLD_TO_NEW_PATH_MAP, moves);
    // Old paths keyed by object id; an old record with no physical part gives no entry, so its
    // object is skipped below.
    Map<String, String> oldPaths = Maps.newHashMap();
    for (StorageObject record : this.<StorageObject>getList(DataMapKey.WF_EXISTING_OBJECTS_FOR_UPDATE)) {
      if (record.isPhysicalStorageObject()) {
        oldPaths.put(record.getId(), record.getPhysicalObject().getPath());
      }
    }
    for (StorageObject object : this.<StorageObject>getList(DataMapKey.WF_STORAGE_OBJECTS_TO_BE_MODIFIED)) {
      FileStorageObject file = object.getPhysicalObject();
      String oldPath = oldPaths.get(object.getId());
      // Skips an object with no physical part, a blank old or new path, an unchanged path, or an
      // old path no longer on disk.
      if (file == null || StringUtils.isBlank(oldPath) || StringUtils.isBlank(file.getPath())
          || oldPath.equals(file.getPath()) || !Files.exists(Paths.get(oldPath))) {
        continue;
      }
      try {
        move(oldPath, file.getPath());
      } catch (IOException | InvalidPathException e) {
        fail(TaskErrorCode.WORKFLOW_MISSING_FILES, "Cannot move " + oldPath + " to " + file.getPath(), e);
        return;
      }
      moves.put(oldPath, file.getPath());
    }
    setOutcome(TaskOutcome.FINISHED_OK);
  }

  private static void move(String from, String to) throws IOException {
    // Made absolute so that getParent has a parent to return; the missing directories above the
    // target are created first.
    Path target = Paths.get(to).toAbsolutePath();
    Files.createDirectories(target.getParent());
    // With no copy options, Files.move fails with an IOException when the target already exists.
    Files.move(Paths.get(from), target);
  }

  @Override
  public void revert() throws IOException {
    Map<String, String> moves = (Map<String, String>) getData(DataMapKey.WF_FILE_MOVE_OLD_TO_NEW_PATH_MAP);
    // Reverse order undoes chained moves. Example: moves x to y and then y to z are undone as z to
    // y, then y to x; directories created for the targets are left in place.
    for (Map.Entry<String, String> move : Lists.reverse(Lists.newArrayList(moves.entrySet()))) {
      move(move.getValue(), move.getKey());
    }
  }
}
