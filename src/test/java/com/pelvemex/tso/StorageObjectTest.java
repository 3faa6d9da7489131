/*
 * Unit tests that build storage objects directly and check their text form, how snapshot ids are
 * stored in metadata, relative-path defaults, size unit conversions and formatted id generation.
 * Each test makes its own objects; only the id generator is a shared singleton.
 */
package com.pelvemex.tso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;
import com.pelvemex.oms.job.snapshot.StorageObjectSnapshotData;
import com.pelvemex.oms.job.snapshot.StorageObjectSnapshotId;
import com.pelvemex.oms.utils.Constants;
import com.pelvemex.oms.utils.StorageObjectIdGenerator;

import java.util.List;

import org.junit.Test;

public class StorageObjectTest {

    @Test
    public void treePrintsItsChildrenAndRelations() {
        StorageObject vm = new StorageObject("vm1", "vm");
        FileStorageObject disk = new FileStorageObject("disk", false, "/vols/vm1/disk.vmdk");
        // The relation runs from the vm's id to the disk's id, so toString must show it as the
        // child's destination.
        vm.addChild(disk, new StorageObjectRelation(vm.getId(), disk.getId(), null));

        String text = vm.toString();
        assertTrue(text, text.contains("type = vm"));
        assertTrue(text, text.contains("child: { id = " + disk.getId()));
        assertTrue(text, text.contains("destinationObjId = " + disk.getId()));
        assertTrue(text, text.contains("path = /vols/vm1/disk.vmdk"));
        assertEquals(Constants.FILE_TYPE, disk.getType());
    }

    @Test
    public void snapshotIdsRoundTripSkippingEntriesThatAreNotSnapshotJson() {
        StorageObject vm = new StorageObject("vm1", "vm");
        assertNull(vm.getSnapshotIds());
        vm.setSnapshotIds(Lists.<StorageObjectSnapshotId>newArrayList(new StorageObjectSnapshotData("fs-1", 7L),
                new StorageObjectSnapshotData("fs-2", 8L)));
        // Snapshot ids live as a list of strings under this metadata key; appending unreadable
        // entries checks that the getter skips them instead of failing.
        List<String> stored = (List<String>) vm.getMetadataProperties().get(Constants.OMS_SNAP_GLOBAL_IDS_KEY);
        stored.add("not json");
        stored.add(" ");

        List<StorageObjectSnapshotId> ids = vm.getSnapshotIds();
        assertEquals(2, ids.size());
        assertEquals("fs-2", ids.get(1).getCreatorFilesystemUUID());
        assertEquals(8L, ids.get(1).getCreatorSnapshotId());
    }

    @Test
    public void relativePathFallsBackToTheFileNameAndSizesConvert() {
        FileStorageObject disk = new FileStorageObject("disk", false, "/vols/vm1/disk.vmdk");
        // With no relative path set, the file name from the full path is used; with no path at
        // all, the result is null.
        assertEquals("disk.vmdk", disk.getRelativePath());
        assertEquals("vm1/disk.vmdk", disk.withRelativePath("vm1/disk.vmdk").getRelativePath());
        assertNull(new FileStorageObject().getRelativePath());

        disk.setSizeInMB(1.5);
        // Units are binary: 1.5 × 1024 × 1024 = 1572864 bytes.
        assertEquals(1572864L, disk.getSizeInBytes());
        disk.setSizeInGB(2);
        // 2 GB is 2048 MB and 2/1024 TB.
        assertEquals(2048.0, disk.getSizeInMB(), 0);
        assertEquals(2.0 / 1024, disk.getSizeInTB(), 1e-12);
    }

    @Test
    public void formattedIdsTakeAShortUpperCasePrefix() {
        StorageObjectIdGenerator generator = StorageObjectIdGenerator.getInstance();
        // The type is trimmed, cut to five characters and upper-cased, so "snapshot" gives
        // "SNAPS"; a blank type leaves the id unchanged.
        assertEquals("SNAPS-abc", generator.generateFormattedId("abc", " snapshot "));
        assertEquals("abc", generator.generateFormattedId("abc", " "));
        // A null id is replaced by a 36-character UUID after the prefix.
        assertTrue(generator.generateFormattedId(null, "wf").matches("WF-[0-9a-f-]{36}"));
    }
}
