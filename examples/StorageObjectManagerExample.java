/*
 * Drives a StorageObjectManagerImpl end to end against a real folder. It builds a volume object
 * with two disk children and creates them, then queries the files sorted by name. It changes one
 * path through update, runs a one-task workflow built by hand, and finally deletes the volume.
 * Each step prints what the manager reports next to what java.io.File sees on disk, so record
 * state and file-system state can be compared. The steps depend on their order: the query needs
 * the create, the rename picks the first query result, and shutdown runs last in the finally
 * block.
 */
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pelvemex.oms.FilterConstraint;
import com.pelvemex.oms.FilterConstraint.ComparisonOperator;
import com.pelvemex.oms.StorageObjectFilterSpec;
import com.pelvemex.oms.StorageObjectFilterSpec.SortOrder;
import com.pelvemex.oms.StorageObjectManagerImpl;
import com.pelvemex.oms.StorageObjectQueryResult;
import com.pelvemex.oms.job.DataMapKey;
import com.pelvemex.oms.job.JobType;
import com.pelvemex.oms.job.TransitionSpec;
import com.pelvemex.oms.job.WorkflowSpec;
import com.pelvemex.oms.job.WorkflowStatus;
import com.pelvemex.oms.job.storage.CreateStorageObjectsTask;
import com.pelvemex.oms.utils.Constants;
import com.pelvemex.tso.FileStorageObject;
import com.pelvemex.tso.StorageObject;
import com.pelvemex.tso.StorageObjectRelation;

import java.io.File;
import java.util.Map;

/**
 * Walks through the StorageObjectManager: a directory with two files made under the folder named
 * on the command line, found, renamed, a workflow of the manager's own tasks, then the delete.
 */
public class StorageObjectManagerExample {

    public static void main(String[] args) throws Exception {
        // Exactly one argument, the parent folder, is accepted; anything else exits with status 2
        // before a manager is made.
        if (args.length != 1) {
            System.err.println("usage: StorageObjectManagerExample <folder>");
            System.exit(2);
        }
        String volumePath = new File(args[0], "volume").getAbsolutePath();
        StorageObjectManagerImpl manager = new StorageObjectManagerImpl();
        try {
            FileStorageObject volume = new FileStorageObject("volume", true, volumePath);
            for (String name : new String[] {"disk1.vmdk", "disk2.vmdk"}) {
                FileStorageObject disk = new FileStorageObject(name, false, volumePath + "/" + name);
                // Each child is linked to the volume by a relation holding the parent id and the
                // child id; create later flattens the tree through these children.
                volume.addChild(disk, new StorageObjectRelation(volume.getId(), disk.getId(), null));
            }
            // Runs synchronously and prints the root id. The volume is not stored yet, so the
            // volume, both disks and their relations are all sent for creation.
            System.out.println("create: " + manager.create(volume));

            // One EQUALS constraint on the type attribute, sorted ascending by name, so disk1.vmdk
            // comes before disk2.vmdk.
            StorageObjectFilterSpec filesByName = new StorageObjectFilterSpec(Lists.newArrayList(
                    new FilterConstraint(Constants.TYPE_ATTR_STRING, Constants.FILE_TYPE, ComparisonOperator.EQUALS)),
                    Lists.newArrayList(Constants.NAME_FIELD_STRING), SortOrder.ASCENDENDING);
            StorageObjectQueryResult files = manager.getStorageObject(filesByName);
            System.out.println("files by type: " + files.getTotalRecords());
            for (StorageObject file : files.getResults()) {
                System.out.println("  " + file.getPhysicalObject().getPath() + " existsInFs = "
                        + file.getPhysicalObject().isExistsInFs() + ", on disk: "
                        + new File(file.getPhysicalObject().getPath()).isFile());
            }

            // The first result is disk1.vmdk because of the name sort above; the result set keeps
            // the sorted order.
            FileStorageObject disk1 = files.getResults().iterator().next().getPhysicalObject();
            disk1.setPath(volumePath + "/disk1-renamed.vmdk");
            // update puts the physical tasks in its chain, so the path change is carried to the
            // file system; the print checks both the new path and the old one.
            manager.update(disk1);
            System.out.println("update: version " + disk1.getVersion() + ", " + disk1.getPath() + " on disk: "
                    + new File(disk1.getPath()).isFile() + ", old path on disk: "
                    + new File(volumePath, "disk1.vmdk").exists());

            StorageObject policy = new StorageObject("nightly", "policy");
            Map<Integer, Object> dataMap = Maps.newHashMap();
            dataMap.put(DataMapKey.WF_STORAGE_OBJECTS_TO_BE_CREATED, Lists.newArrayList(policy));
            // getTaskByName gives a CreateStorageObjectsTask bound to the manager's own store, so
            // the policy record lands where getStorageObjectById reads.
            WorkflowSpec spec = new WorkflowSpec(dataMap, null,
                    TransitionSpec.build(Lists.newArrayList(manager.getTaskByName(CreateStorageObjectsTask.NAME))),
                    Lists.newArrayList(policy.getId()), JobType.CREATE_STORAGE_OBJECT, "example");
            // Goes straight to the JobService and waits up to 10000 ms; a workflow that ends
            // FAILED comes back as a status, not as an exception.
            WorkflowStatus status = manager.submitWorkflow(spec, 10000);
            System.out.println("workflow " + status.getWorkflowId() + ": " + status.getState() + ", stored: "
                    + manager.getStorageObjectById(policy.getId()).getName());

            // Deletes the volume together with its descendants; the print checks the record, the
            // remaining file count and the folder.
            manager.delete(volume.getId());
            System.out.println("delete: record " + manager.getStorageObjectById(volume.getId()) + ", files left "
                    + manager.getStorageObject(filesByName).getTotalRecords() + ", on disk: "
                    + new File(volumePath).exists());
        } finally {
            // Stops the JobService even when a step above throws.
            manager.shutdown();
        }
    }
}
