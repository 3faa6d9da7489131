/*
 * Exercises the storage-object manager end to end through its public calls: creating object trees,
 * updating under version checks, deleting with descendants, and filtered and paged queries. It
 * also covers workflows built from named tasks, shutdown, and objects that live as files and
 * directories. Each test gets a fresh manager, which the @After method shuts down, and
 * asynchronous calls are followed by polling the returned status with awaitEnd. File tests work
 * under a JUnit temporary folder, so whatever they create is removed afterwards.
 */
package com.pelvemex.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pelvemex.oms.FilterConstraint.ComparisonOperator;
import com.pelvemex.oms.StorageObjectFilterSpec.LogicalOperation;
import com.pelvemex.oms.StorageObjectFilterSpec.SortOrder;
import com.pelvemex.oms.exception.InvocationTaskException;
import com.pelvemex.oms.exception.NotReadyException;
import com.pelvemex.oms.exception.StaleObjectStateException;
import com.pelvemex.oms.exception.StorageObjectException;
import com.pelvemex.oms.job.DataMapKey;
import com.pelvemex.oms.job.JobState;
import com.pelvemex.oms.job.JobType;
import com.pelvemex.oms.job.Task;
import com.pelvemex.oms.job.TaskErrorCode;
import com.pelvemex.oms.job.TransitionSpec;
import com.pelvemex.oms.job.WorkflowSpec;
import com.pelvemex.oms.job.WorkflowStatus;
import com.pelvemex.oms.job.storage.CreateStorageObjectsTask;
import com.pelvemex.oms.job.storage.ReSyncStorageObjectsTask;
import com.pelvemex.oms.utils.Constants;
import com.pelvemex.tso.FileStorageObject;
import com.pelvemex.tso.StorageObject;
import com.pelvemex.tso.StorageObjectRelation;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StorageObjectManagerImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final StorageObjectManagerImpl manager = new StorageObjectManagerImpl();

    @After
    public void shutdown() {
        manager.shutdown();
    }

    private static StorageObject withChild(StorageObject parent, StorageObject child) {
        // Adds the child with a relation from the parent's id to the child's id, leaving the
        // relation's third argument null, and returns the parent so calls can nest.
        parent.addChild(child, new StorageObjectRelation(parent.getId(), child.getId(), null));
        return parent;
    }

    private static WorkflowStatus awaitEnd(WorkflowStatus status) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about five seconds, and returns the status even if the
        // workflow is still running, so the caller's state assertion reports a hang as a failure.
        for (int i = 0; i < 500 && !status.getState().isInTerminalState(); i++) {
            Thread.sleep(10);
        }
        return status;
    }

    private List<String> ids(ComparisonOperator op, String property, Object value) throws Exception {
        return manager.getStorageObjectIds(new StorageObjectFilterSpec(
                Lists.newArrayList(new FilterConstraint(property, value, op))));
    }

    /**
     * Returns the exception so a test can look at its cause or message; any other exception type
     * passes through, and no exception at all is an AssertionError.
     */
    private static StorageObjectException expectFailure(ThrowingCall call) throws Exception {
        try {
            call.run();
        } catch (StorageObjectException expected) {
            return expected;
        }
        throw new AssertionError("no StorageObjectException");
    }

    private interface ThrowingCall {
        void run() throws Exception;
    }

    @Test
    public void createStoresTheTreeAndASecondCreateIsANoOp() throws Exception {
        StorageObject child = new StorageObject("disk", "disk");
        StorageObject vm = withChild(new StorageObject("vm", "vm"), withChild(child, new StorageObject("part", "part")));
        // create returns the root's id, and the child and grandchild are stored as objects of
        // their own.
        assertEquals(vm.getId(), manager.create(vm));

        StorageObject stored = manager.getStorageObjectById(vm.getId());
        assertEquals("vm", stored.getName());
        assertTrue(stored.getCreationTimeInMs() > 0);
        // Children are keyed by the child object, with the relation as value pointing at the
        // child's id.
        assertEquals(Lists.newArrayList(child), Lists.newArrayList(stored.getChildren().keySet()));
        assertEquals(child.getId(), stored.getChildren().values().iterator().next().getDestinationObjId());
        assertEquals(1, manager.getStorageObjectById(child.getId()).getChildren().size());
        assertNull(manager.getStorageObjectById("unknown"));

        // Neither editing the returned object nor a second create with an id already stored
        // changes the stored name.
        stored.setName("changed by the caller");
        manager.create(new StorageObject("other", "vm").withId(vm.getId()));
        assertEquals("vm", manager.getStorageObjectById(vm.getId()).getName());

        StorageObject tag = new StorageObject("tag", "tag");
        WorkflowStatus status = awaitEnd(manager.createAsync(tag, "import"));
        assertEquals(JobState.SUCCESS, status.getState());
        assertEquals(tag.getId(), status.getResults().get(DataMapKey.WF_ROOT_OBJECT_ID));
        // Three create workflows ran so far: the two synchronous creates and the async one, and
        // only the last is tagged "import". Two of them target vm's id, and none is a delete.
        assertEquals(1, manager.getCurrentWorkflows(JobType.CREATE_STORAGE_OBJECT, "import").size());
        assertEquals(3, manager.getCurrentWorkflows(JobType.CREATE_STORAGE_OBJECT, null).size());
        assertEquals(2, manager.getCurrentWorkflows(Lists.newArrayList(JobType.CREATE_STORAGE_OBJECT),
                new FilterConstraint(Constants.ID_FIELD_STRING, vm.getId(), ComparisonOperator.EQUALS)).size());
        assertEquals(0, manager.getCurrentWorkflows(Lists.newArrayList(JobType.DELETE_STORAGE_OBJECT),
                new FilterConstraint(Constants.ID_FIELD_STRING, vm.getId(), ComparisonOperator.EQUALS)).size());
    }

    @Test
    public void updateReplacesTheRecordAndRefusesStaleTypeChangedOrUnknownObjects() throws Exception {
        StorageObject vm = new StorageObject("vm", "vm");
        manager.create(vm);
        StorageObject copy = manager.getStorageObjectById(vm.getId());
        copy.setName("vm-renamed");
        StorageObject disk = new StorageObject("disk", "disk");
        withChild(copy, disk);
        // A new object starts at version 0, so the copy read back is 0 and this update raises it
        // to 1; the async update then raises it to 2.
        manager.update(copy);
        assertEquals(1, copy.getVersion());
        assertEquals(JobState.SUCCESS, awaitEnd(manager.updateAsync(copy, null)).getState());

        StorageObject stored = manager.getStorageObjectById(vm.getId());
        assertEquals("vm-renamed", stored.getName());
        assertEquals(2, stored.getVersion());
        assertTrue(stored.getLastModifiedTimeInMs() >= stored.getCreationTimeInMs());
        // The children given in the update replace the stored ones.
        assertEquals(Lists.newArrayList(disk), Lists.newArrayList(stored.getChildren().keySet()));

        vm.setName("stale");
        // vm still carries version 0 while 2 is stored, so the update fails with a stale cause and
        // the caller's version stays 0.
        StorageObjectException stale = expectFailure(() -> manager.update(vm));
        assertTrue(stale.getCause() instanceof StaleObjectStateException);
        assertEquals(0, vm.getVersion());
        WorkflowStatus failed = awaitEnd(manager.updateAsync(vm, null));
        assertEquals(JobState.FAILED, failed.getState());
        assertEquals(TaskErrorCode.WORKFLOW_FAILED_DUE_TO_STALE_STORAGE_OBJECT, failed.getErrors().get(0).getErrorCode());
        // Changing the type of a stored object and updating an id that was never created both
        // fail, and the stored name is untouched.
        expectFailure(() -> manager.update(stored.withType("host")));
        expectFailure(() -> manager.update(new StorageObject("new", "vm")));
        assertEquals("vm-renamed", manager.getStorageObjectById(vm.getId()).getName());
    }

    @Test
    public void deleteRemovesDescendantsAndRelations() throws Exception {
        StorageObject disk = new StorageObject("disk", "disk");
        StorageObject vm = withChild(new StorageObject("vm", "vm"), disk);
        StorageObject host = withChild(new StorageObject("host", "host"), vm);
        manager.create(host);
        // Deleting the middle object also removes its descendant disk and its relation from host,
        // which stays stored.
        manager.delete(vm.getId());

        assertNull(manager.getStorageObjectById(vm.getId()));
        assertNull(manager.getStorageObjectById(disk.getId()));
        assertTrue(manager.getStorageObjectById(host.getId()).getChildren().isEmpty());
        // A second delete of an id no longer stored fails.
        expectFailure(() -> manager.delete(vm.getId()));
        assertEquals(JobState.SUCCESS, awaitEnd(manager.deleteAsync(Lists.newArrayList(host.getId()), null)).getState());
        assertNull(manager.getStorageObjectById(host.getId()));
    }

    @Test
    public void queriesFilterSortAndPage() throws Exception {
        // Fixture: id1 to id4 have sizes 10 to 40, an odd or even type by index, and tags "t<i>"
        // plus "all"; id5 is a file object with neither size nor tags.
        for (int i = 1; i <= 4; i++) {
            StorageObject vm = new StorageObject("vm" + i, i % 2 == 0 ? "even" : "odd").withId("id" + i);
            vm.addMetadataProperty("size", (long) i * 10);
            vm.addMetadataProperty("tags", Lists.newArrayList("t" + i, "all"));
            manager.create(vm);
        }
        manager.create(new FileStorageObject("file", false, "").withPath(null).withId("id5"));

        // Integer 20 matches the stored long 20, so numbers compare by value across types.
        assertEquals(Lists.newArrayList("id2"), ids(ComparisonOperator.EQUALS, "size", 20));
        assertEquals(4, ids(ComparisonOperator.NOT_EQUALS, Constants.NAME_FIELD_STRING, "vm1").size());
        // A double bound works too: 30 and 40 exceed 20.5.
        assertEquals(Lists.newArrayList("id3", "id4"), ids(ComparisonOperator.GREATER_THAN, "size", 20.5));
        assertEquals(Lists.newArrayList("id2", "id3", "id4"), ids(ComparisonOperator.GREATER_THAN_EQUALS, "size", 20));
        assertEquals(Lists.newArrayList("id1"), ids(ComparisonOperator.LESS_THAN, "size", 20L));
        assertEquals(Lists.newArrayList("id1", "id2"), ids(ComparisonOperator.LESS_THAN_EQUALS, "size", 20));
        assertEquals(Lists.newArrayList("id3"), ids(ComparisonOperator.CONTAINS, "tags", "t3"));
        // CONTAINS on a string is a substring test, and only "vm4" contains "m4".
        assertEquals(Lists.newArrayList("id4"), ids(ComparisonOperator.CONTAINS, Constants.NAME_FIELD_STRING, "m4"));
        // Only id5 has no tags, so only id5 does not contain "all".
        assertEquals(Lists.newArrayList("id5"), ids(ComparisonOperator.NOT_CONTAINS, "tags", "all"));
        assertEquals(Lists.newArrayList("id1", "id4"), ids(ComparisonOperator.IN, Constants.ID_FIELD_STRING,
                Lists.newArrayList("id1", "id4")));
        // id5 lacks size entirely yet still passes NOT_IN.
        assertEquals(Lists.newArrayList("id2", "id3", "id5"), ids(ComparisonOperator.NOT_IN, "size",
                Lists.newArrayList(10, 40)));

        // Without a logical operation all constraints must hold: even type and size at least 30
        // leaves only id4.
        List<FilterConstraint> constraints = Lists.newArrayList(
                new FilterConstraint(Constants.TYPE_ATTR_STRING, "even", ComparisonOperator.EQUALS),
                new FilterConstraint("size", 30, ComparisonOperator.GREATER_THAN_EQUALS));
        assertEquals(Lists.newArrayList("id4"),
                manager.getStorageObjectIds(new StorageObjectFilterSpec(constraints)));
        // With OR, even (id2, id4) or size at least 30 (id3, id4) gives three matches. Sorted by
        // size descending they are id4, id3, id2, and offset 1 with limit 2 leaves id3, id2.
        StorageObjectFilterSpec any = new StorageObjectFilterSpec(constraints, 1, 2,
                Lists.newArrayList("size"), SortOrder.DESCENDING).withLogicalOp(LogicalOperation.OR);
        assertEquals(Lists.newArrayList("id3", "id2"), manager.getStorageObjectIds(any));
        StorageObjectQueryResult page = manager.getStorageObject(any);
        // The total counts all matches, not just the page.
        assertEquals(3, page.getTotalRecords());
        assertEquals(1, page.getOffset());
        assertEquals(2, page.getLimit());
        // Built from a plain list, the total is the list size and the offset is 0.
        StorageObjectQueryResult whole = new StorageObjectQueryResult(page.getResults());
        assertEquals(2, whole.getTotalRecords());
        assertEquals(0, whole.getOffset());

        StorageObjectFilterSpec all = new StorageObjectFilterSpec(Lists.newArrayList(
                new FilterConstraint(Constants.ID_FIELD_STRING, "id", ComparisonOperator.CONTAINS)),
                Lists.newArrayList("size"), SortOrder.DESCENDING);
        // Every id contains "id"; id5 has no size and sorts after all sized objects in this
        // descending order.
        assertEquals(Lists.newArrayList("id4", "id3", "id2", "id1", "id5"), manager.getStorageObjectIds(all));
    }

    @Test
    public void queryWithChildrenGivesTheRootsThenTheirDescendants() throws Exception {
        StorageObject part = new StorageObject("part", "part");
        StorageObject disk = withChild(new StorageObject("disk", "disk"), part);
        StorageObject vm = withChild(new StorageObject("vm", "vm"), disk);
        manager.create(vm);
        manager.create(new StorageObject("other", "vm"));

        StorageObjectQueryResult result = manager.getStorageObjectWithChildren(new StorageObjectFilterSpec(
                Lists.newArrayList(new FilterConstraint(Constants.NAME_FIELD_STRING, "vm", ComparisonOperator.EQUALS))));
        // Only the root matched the name, and its descendants follow it in the results. The total
        // counts matched roots only, and "other" is not among them.
        assertEquals(Lists.newArrayList(vm, disk, part), Lists.newArrayList(result.getResults()));
        assertEquals(1, result.getTotalRecords());
    }

    @Test
    public void ownWorkflowFromTasksByNameRevertsWhenALaterTaskFails() throws Exception {
        StorageObject tag = new StorageObject("tag", "tag");
        StorageObject missing = new StorageObject("missing", "tag");
        Map<Integer, Object> dataMap = Maps.newHashMap();
        dataMap.put(DataMapKey.WF_STORAGE_OBJECTS_TO_BE_CREATED, Lists.newArrayList(tag));
        dataMap.put(DataMapKey.WF_STORAGE_OBJECTS_TO_BE_UPDATED, Lists.newArrayList(missing));
        // Create stores tag, then the resync task looks for "missing", which was never stored, and
        // fails; the test expects the create to be undone.
        WorkflowSpec spec = new WorkflowSpec(dataMap, null, TransitionSpec.build(Lists.<Task>newArrayList(
                manager.getTaskByName(CreateStorageObjectsTask.NAME), manager.getTaskByName(ReSyncStorageObjectsTask.NAME))),
                Lists.newArrayList(tag.getId()), JobType.CREATE_STORAGE_OBJECT, "mine");

        // The test expects the call to return the finished status, as FAILED, rather than throw.
        WorkflowStatus status = manager.submitWorkflow(spec, 10000);
        assertEquals(JobState.FAILED, status.getState());
        assertEquals(TaskErrorCode.WORKFLOW_STORAGE_OBJECT_NOTFOUND, status.getErrors().get(0).getErrorCode());
        assertNull(manager.getStorageObjectById(tag.getId()));
        assertEquals(status, manager.getWorkflowStatus(status.getWorkflowId()));
        try {
            // Unknown task names are refused with InvocationTaskException.
            manager.getTaskByName("NoSuchTask");
            fail();
        } catch (InvocationTaskException expected) {
        }
    }

    @Test
    public void shutDownManagerIsNotReady() throws Exception {
        manager.shutdown();
        // After shutdown, create wraps NotReadyException as the cause of a StorageObjectException,
        // while a plain read throws it directly.
        assertTrue(expectFailure(() -> manager.create(new StorageObject("vm", "vm"))).getCause()
                instanceof NotReadyException);
        try {
            manager.getStorageObjectById("id");
            fail();
        } catch (NotReadyException expected) {
        }
    }

    @Test
    public void physicalObjectsReachTheDisk() throws Exception {
        File root = folder.getRoot();
        // dir is a directory object and file a plain file inside it; creating the tree makes both
        // on disk, parent a included.
        FileStorageObject dir = new FileStorageObject("dir", true, root + "/a/dir");
        FileStorageObject file = new FileStorageObject("file", false, root + "/a/dir/f1");
        manager.create(withChild(dir, file));
        assertTrue(new File(root, "a/dir").isDirectory());
        assertTrue(new File(root, "a/dir/f1").isFile());
        assertTrue(manager.getStorageObjectById(file.getId()).getPhysicalObject().isExistsInFs());

        FileStorageObject moved = manager.getStorageObjectById(file.getId()).getPhysicalObject();
        // update moves the file on disk to the new path and makes the missing parent b.
        moved.setPath(root + "/b/f2");
        manager.update(moved);
        assertTrue(new File(root, "b/f2").isFile());
        assertFalse(new File(root, "a/dir/f1").exists());

        moved.setPath(root + "/c/f3");
        // updateStorageObjectsOnly changes just the record: the stored path becomes c/f3 while the
        // file stays at b/f2.
        manager.updateStorageObjectsOnly(Lists.<StorageObject>newArrayList(moved));
        assertEquals(root + "/c/f3", manager.getStorageObjectById(file.getId()).getPhysicalObject().getPath());
        assertTrue(new File(root, "b/f2").isFile());

        // a/dir now holds only this 5-byte file, since f1 moved away, so a resync reports size 5.
        Files.write(new File(root, "a/dir/data").toPath(), new byte[5]);
        manager.reSync(manager.getStorageObjectById(dir.getId()));
        assertEquals(5, manager.getStorageObjectById(dir.getId()).getPhysicalObject().getSizeInBytes());
        // moved points at c/f3, which does not exist, so the resync marks it absent.
        manager.reSync(moved);
        assertFalse(manager.getStorageObjectById(file.getId()).getPhysicalObject().isExistsInFs());
        expectFailure(() -> manager.reSync(new StorageObject("unknown", "vm")));

        // Deleting dir removes its directory but keeps the parent a, which the create made.
        manager.delete(dir.getId());
        assertFalse(new File(root, "a/dir").exists());
        assertTrue(new File(root, "a").isDirectory());
    }

    @Test
    public void createWhosePathCannotBeMadeLeavesNothing() throws Exception {
        // blocker is a regular file, so no file can be created under it.
        File blocker = folder.newFile("blocker");
        FileStorageObject dir = new FileStorageObject("dir", true, folder.getRoot() + "/made");
        FileStorageObject file = new FileStorageObject("file", false, blocker + "/f");
        StorageObjectException failure = expectFailure(() -> manager.create(withChild(dir, file)));

        // The message names the path that could not be made, and neither the dir record nor its
        // directory remains.
        assertTrue(failure.getMessage(), failure.getMessage().contains(blocker + "/f"));
        assertNull(manager.getStorageObjectById(dir.getId()));
        assertFalse(new File(folder.getRoot(), "made").exists());
    }
}
