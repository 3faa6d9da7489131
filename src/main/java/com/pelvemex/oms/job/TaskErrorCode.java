/*
 * Holds negative int codes of the kind TaskError's errorCode holds, grouped by range: general
 * workflow failures count down from -9999, snapshot creation failures from -9899, and
 * clone-from-snapshot failures from -9849.
 */
package com.pelvemex.oms.job;

public class TaskErrorCode {

    public static final int WORKFLOW_REVERT_ERROR_CODE = -9999;

    public static final int WORKFLOW_VM_INSTANCE_ID_NOT_FOUND = -9998;

    public static final int WORKFLOW_VM_NOT_FOUND = -9997;

    public static final int WORKFLOW_IPC_EXCEPTION = -9996;

    public static final int WORKFLOW_INTERRUPTED_EXCEPTION = -9995;

    public static final int WORKFLOW_STORAGE_OBJECT_NOTFOUND = -9994;

    public static final int WORKFLOW_MISSING_FILES = -9993;

    public static final int WORKFLOW_INVALID_TSO_LIST = -9992;

    public static final int WORKFLOW_MISSING_SNAPSHOT_ID = -9991;

    public static final int WORKFLOW_REJECTED_DUE_TO_ANOTHER_ACTIVE_OPERATION = -9990;

    public static final int WORKFLOW_FAILED_DUE_TO_STALE_STORAGE_OBJECT = -9989;

    /**
     * Snapshot codes run from -9899 to -9892. The general workflow codes above end at -9989, so a
     * new one would take -9988, which stays clear of this block.
     */
    public static final int SNAPSHOT_CREATION_FS_ERROR = -9899;
    
    public static final int INVALID_SNAPSHOT_NAMES = -9898;
    
    public static final int INVALID_SNAPSHOT_CREATION_PARAM_LIST = -9897;

    public static final int INVALID_SNAPSHOT_CREATION_PARAM = -9896;
    
    public static final int SNAPSHOT_CREATION_UNKNOWN_ERROR = -9895;
    
    public static final int SNAPSHOT_INVENTORY_NOT_READY = -9894;

    public static final int MAXIMUM_CONCURRENT_REQUEST_LIMIT_REACHED = -9893;

    public static final int REPLACE_FILES_FAILED = -9892;

    /**
     * Clone-from-snapshot codes start at -9849, leaving -9891 to -9850 unused between this block
     * and the snapshot block.
     */
    public static final int CLONE_FROM_SNAPSHOT_FS_ERROR = -9849;

    public static final int CLONE_FROM_SNAPSHOT_IPC_RETRY_EXCEEDED = -9848;
    
}
