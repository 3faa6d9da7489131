/*
 * Replaces stored records with updated objects, first refreshing each physical object's disk facts
 * from its path. It keeps the records it replaced, so revert can restore them and
 * MovePhysicalObjectsTask can compare the old paths.
 */
package com.pelvemex.oms.job.storage;

import com.google.common.collect.Lists;
import com.pelvemex.oms.job.DataMapKey;
import com.pelvemex.oms.job.TaskErrorCode;
import com.pelvemex.oms.job.TaskOutcome;
import com.pelvemex.tso.FileStorageObject;
import com.pelvemex.tso.StorageObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;

/**
 * Stores each object under WF_STORAGE_OBJECTS_TO_BE_UPDATED in place of its record; a physical one
 * first reads existsInFs, isDirectory and sizeInBytes (all the files under it) from the disk at its
 * path. The records it replaced go under WF_EXISTING_OBJECTS_FOR_UPDATE.
 */
public class ReSyncStorageObjectsTask extends StorageObjectTask {

  public static final String NAME = "ReSyncStorageObjects";

  public ReSyncStorageObjectsTask(StorageObjectStore store) {
    super(store, NAME);
  }

  @Override
  public void execute() {
    List<StorageObject> oldRecords = Lists.newArrayList();
    saveToDataMap(DataMapKey.WF_EXISTING_OBJECTS_FOR_UPDATE, oldRecords);
    for (StorageObject object : this.<StorageObject>getList(DataMapKey.WF_STORAGE_OBJECTS_TO_BE_UPDATED)) {
      StorageObject stored = getStored(object);
      if (stored == null) {
        return;
      }
      FileStorageObject file = object.getPhysicalObject();
      if (file != null && StringUtils.isNotBlank(file.getPath())) {
        try {
          // Disk facts are read before storing, so the stored record matches the disk at this
          // moment.
          readFromDisk(file, Paths.get(file.getPath()));
        } catch (IOException | UncheckedIOException | InvalidPathException e) {
          fail(TaskErrorCode.WORKFLOW_MISSING_FILES, "Cannot read " + file.getPath(), e);
          return;
        }
      }
      // The old record is kept before put overwrites it.
      oldRecords.add(stored);
      store.put(object);
    }
    setOutcome(TaskOutcome.FINISHED_OK);
  }

  private static void readFromDisk(FileStorageObject file, Path path) throws IOException {
    file.setExistsInFs(Files.exists(path));
    // A missing path ends with existsInFs false and a size of 0, while isDirectory keeps its old
    // value.
    file.setSizeInBytes(0);
    if (file.isExistsInFs()) {
      file.setIsDirectory(Files.isDirectory(path));
      // try-with-resources closes the directories the walk opened.
      try (Stream<Path> walk = Files.walk(path)) {
        // For a regular file the walk gives only the file itself, so the size is its length; for a
        // directory the lengths of all files beneath are added up, e.g. files of 10 and 20 bytes
        // give 30.
        file.setSizeInBytes(walk.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum());
      }
    }
  }

  @Override
  public void revert() {
    for (StorageObject record : this.<StorageObject>getList(DataMapKey.WF_EXISTING_OBJECTS_FOR_UPDATE)) {
      store.put(record);
    }
  }
}
