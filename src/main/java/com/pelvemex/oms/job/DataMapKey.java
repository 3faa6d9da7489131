/*
 * Defines the integer keys under which workflow tasks store and read shared values in a workflow
 * context's data and result maps, the Integer keys that TaskImpl's getData, setData and removeData
 * take. Keys are grouped into numeric blocks, one per workflow family: plural and singular
 * snapshot, clone, RHEV, Hyper-V, VM sync, storage objects, TSO snapshot, TSO clone and cloud
 * restore. Each block starts at its own base value. The maps compare boxed Integer keys by value,
 * so two constants with the same number address the same entry. Several CLONE constants carry
 * SNAPSHOT numbers, so each such pair reads and writes one entry.
 */
package com.pelvemex.oms.job;

/**
 * [Purpose]
 * <p>
 * This class defines prefix and variables for dataMap variables used in a Workflow.
 *
 */
public final class DataMapKey {
    /**
     * Every key in this class is below this value; the largest, WF_CLOUD_RESTORE_REPLIDS at 0x47f,
     * is 1151.
     */
    public static final int RESERVED_BOUNDARY = 5000;
    
    /* SNAPSHOTS prefix for taskmap variable */
    public static final int WF_SNAPSHOTS_CREATE_VMIDS = 0x01;   
    /**
     * The plural SNAPSHOTS block runs from 0x01 through 0x0c without gaps, with two more keys at
     * 0x3d and 0x3e below. New keys here have room up to 0x64 before reaching the singular
     * SNAPSHOT block at 0x65.
     */
    public static final int WF_SNAPSHOTS_GET_FILE_LIST_RESULT = 0x02;   
    public static final int WF_SNAPSHOTS_SNAPSHOT_NAMES = 0x03;   
    public static final int WF_SNAPSHOTS_IS_SCHEDULED = 0x04;   
    public static final int WF_SNAPSHOTS_CONSISTENCY = 0x05;    
    public static final int WF_SNAPSHOTS_ARRAY_SNAPSHOT_RES = 0x06; 
    public static final int WF_SNAPSHOTS_CREATE_USER_NAME = 0x07;   
    public static final int WF_SNAPSHOTS_VM_SNAP_IDS = 0x08;
    public static final int WF_SNAPSHOTS_RETENTION = 0x09;
    public static final int WF_SNAPSHOTS_VM_STUBS = 0x0a;
    public static final int WF_SNAPSHOTS_BATCH_START = 0x0b;
    public static final int WF_SNAPSHOTS_REPLICA_RETENTION = 0x0c;
    /**
     * These two keys sit at 0x3d and 0x3e (61 and 62), apart from the 0x01 to 0x0c run but still
     * below the singular block at 0x65.
     */
    public static final int WF_SNAPSHOTS_DEL_RETRY_VM_IDS = 0x3d;
    public static final int WF_SNAPSHOTS_DEL_RETRY_SNP_IDS = 0x3e;

    /* SNAPSHOT prefix for taskmap variable */
    public static final int WF_SNAPSHOT_CREATE_VMID = 0x65;   
    /**
     * The singular SNAPSHOT block starts at 0x65 (101) with WF_SNAPSHOT_CREATE_VMID and runs to
     * 0x70. Its numbers never overlap the plural block's, so a SNAPSHOT key and a SNAPSHOTS key
     * never share an entry.
     */
    public static final int WF_SNAPSHOT_GET_FILE_LIST_RESULT = 0x66;   
    public static final int WF_SNAPSHOT_SNAPSHOT_NAME = 0x67;   
    public static final int WF_SNAPSHOT_CONSISTENCY = 0x68;    
    public static final int WF_SNAPSHOT_ARRAY_SNAPSHOT_RES = 0x69;    
    public static final int WF_SNAPSHOT_IS_SCHEDULED = 0x6a;   
    public static final int WF_SNAPSHOT_CREATE_USER_NAME = 0x6b;   
    public static final int WF_SNAPSHOT_IPC_SNAPSHOT_CREATE_ERR = 0x6c;
    public static final int WF_SNAPSHOT_VM_STUB = 0x6d;
    public static final int WF_SNAPSHOT_VM_SNAP_ID = 0x6e;
    public static final int WF_SNAPSHOT_RETENTION = 0x6f;
    public static final int WF_SNAPSHOT_REPLICA_RETENTION = 0x70;

    /* CLONE_SNAPSHOT_DEL prefix value for taskmap variable */
    public static final int WF_CLONE_SNAPSHOT_DEL = 0x6a;

    /* CLONE prefix for taskmap variable */
    public static final int WF_CLONE_CREATE_VMID = 0x65; 	
    /**
     * The CLONE keys from 0x65 to 0x6e carry the same numbers as the SNAPSHOT keys of matching
     * name; for example, WF_CLONE_SNAPSHOT_NAME and WF_SNAPSHOT_SNAPSHOT_NAME are both 0x67. A
     * value stored under one is therefore read back under the other in the same context.
     * WF_CLONE_SNAPSHOT_DEL above is 0x6a, the same entry as WF_SNAPSHOT_IS_SCHEDULED.
     */
    public static final int WF_CLONE_GET_FILE_LIST_RESULT = 0x66;   
    public static final int WF_CLONE_SNAPSHOT_NAME = 0x67;   
    public static final int WF_CLONE_CONSISTENCY = 0x68;
    public static final int WF_CLONE_ARRAY_SNAPSHOT_RES = 0x69;    
    public static final int WF_CLONE_IPC_SNAPSHOT_CREATE_ERR = 0x6c;    
    public static final int WF_CLONE_VM_SNAP_ID = 0x6e;
    public static final int WF_CLONE_CREATE_USER_NAME = 0x6b;  
 	
    /**
     * Keys used only by clone workflows start at 0xcf (207) and run without gaps to 0xed. The next
     * free number after this block is 0xee, well below the RHEV base at 0x190.
     */
    public static final int WF_CLONE_VM_BASE_NAME = 0xcf;       
    public static final int WF_CLONE_CLONE_COUNT = 0xd0;     	
    public static final int WF_CLONE_CLONE_START_INDEX = 0xd1; 
    public static final int WF_CLONE_RESULT_LIST = 0xd2;    
    public static final int WF_CLONE_IPC_STATE = 0xd3;      
    public static final int WF_CLONE_IPC_START_TIME = 0xd4; 
    public static final int WF_CLONE_IPC_CALL_SIZE = 0xd5;
    public static final int WF_CLONE_IPC_PROPOSED_SUFFIXES = 0xd6;
    public static final int WF_CLONE_IPC_CONFLICT_INDEXES = 0xd7;   
    public static final int WF_CLONE_IPC_RETRY_COUNT = 0xd8;
    public static final int WF_CLONE_VCENTER_ADD_START_TIME = 0xd9;   
    public static final int WF_CLONE_VCENTER_ADD_RETRY_TIME = 0xda;
    public static final int WF_CLONE_SYSTEM_RESTART = 0xdb;
    public static final int WF_CLONE_VCENTER_ADDED_INDEXES = 0xdc;
    public static final int WF_CLONE_FROM_SNAPSHOT = 0xdd;	// boolean to implement shortcut to clone from snapshot
    public static final int WF_CLONE_VCENTER_ADDED_UUIDS = 0xde;
    /**
     * Though deprecated, this key and the next still hold 0xdf and 0xe0, and the run continues at
     * 0xe1.
     */
    @Deprecated
    public static final int WF_CLONE_VCENTER_REVERTED_UUIDS = 0xdf;
    @Deprecated
    public static final int WF_CLONE_VCENTER_RCONFIGURED_UUIDS = 0xe0;
    public static final int WF_CLONE_VCENTER_CUSTOMIZED_UUIDS = 0xe1;
    public static final int WF_CLONE_CUSTOMIZE_SPEC = 0xe2;		// used for CLONE_VCENTER_ADD for customization
    public static final int WF_CLONE_VCENTER_ADDED_NAMES = 0xe3;
    public static final int WF_CLONE_CONFIG_FILE_NAME = 0xe4;
    public static final int WF_CLONE_REVERT_CLONE_OUTCOME = 0xe5;
    public static final int WF_CLONE_BASE_IS_TEMPLATE = 0xe6; 

    public static final int WF_CLONE_MODIFIED_FILE_MAP = 0xe7;
    public static final int WF_CLONE_UPDATE_VM_CONFIG_STATE = 0xe8;
    public static final int WF_CLONE_UPDATE_VM_CONFIG_RESULT = 0xe9;
    public static final int WF_CLONE_IMPORTED_CLONE_VM_IDS = 0xea;
    public static final int WF_CLONE_DESTINATION_PARAM = 0xeb;
    public static final int WF_CLONE_VCENTER_ADDED_MOR_IDS = 0xec;
    public static final int WF_CLONE_VCENTER_REVERTED_MOR_IDS = 0xed;

	/* RHEV prefix for taskmap variable */
    public static final int WF_RHEV_START = 0x190;
    /**
     * The RHEV block is based at 0x190 (400). WF_RHEV_START holds the base itself, and the data
     * keys follow at 0x191 through 0x194.
     */
    public static final int WF_RHEV_SNAPSHOT_VM_ID = 0x191;
    public static final int WF_RHEV_CLONE_IPC_PATHS = 0x192;
    public static final int WF_RHEV_CONFIG_FILE_CONTENT = 0x193;
    public static final int WF_RHEV_CONFIG_VM_BASE = 0x194;
    /* HYPERV prefix for taskmap variable */
    public static final int WF_HYPERV_START = 0x2bc;                         
    /**
     * The Hyper-V block mirrors the RHEV layout at base 0x2bc (700): snapshot VM id, clone IPC
     * paths, config file content and config VM base take base+1 through base+4, as they do for
     * RHEV.
     */
    public static final int WF_HYPERV_SNAPSHOT_VM_ID = 0x2bd;               
    public static final int WF_HYPERV_CLONE_IPC_PATHS = 0x2be;               
    public static final int WF_HYPERV_CONFIG_FILE_CONTENT = 0x2bf;          
    public static final int WF_HYPERV_CONFIG_VM_BASE = 0x2c0; 
    public static final int WF_HYPERV_CLONE_SET = 0x2c1; 
    public static final int WF_HYPERV_SNAPSHOT_FILE_MAP = 0x2c1; 

    /* SYNCVM prefix for taskmap variable */
    public static final int WF_SYNCVM_START = 0x320;
    /**
     * VM sync keys sit at 0x321 to 0x325, after the block base 0x320 (800) held by
     * WF_SYNCVM_START.
     */
    public static final int WF_SYNCVM_SNAPSHOT_ID = 0x321;
    public static final int WF_SYNCVM_SYSTEM_RESTART = 0x322;
    public static final int WF_SYNCVM_VMID = 0x323;
    public static final int WF_SYNCVM_PARAM = 0x324;
    public static final int WF_SYNCVM_DISK_FILE_LISTS = 0x325;

    /* Storage Object workflows prefix for taskmap variables */
    public static final int WF_STORAGE_OBJECTS_TO_BE_CREATED = 0x384;
    /**
     * Storage-object workflow keys start at 0x384 (900) and run without gaps to 0x39d. Several
     * come in pairs named TO_BE_x and x_IN_DB or x_IN_FS, such as WF_RELATIONS_TO_BE_CREATED and
     * WF_RELATIONS_CREATED_IN_DB.
     */
    public static final int WF_RELATIONS_TO_BE_CREATED = 0x385;
    public static final int WF_STORAGE_OBJECTS_CREATED_IN_DB = 0x386;
    public static final int WF_RELATIONS_CREATED_IN_DB = 0x387;
    public static final int WF_PHYSICAL_OBJECTS_TO_BE_CREATED = 0x388;
    public static final int WF_PHYSICAL_OBJECTS_CREATED_IN_FS = 0x389;
    public static final int WF_FILE_PATHS_CREATED_IN_FS = 0x38a;
    public static final int WF_STORAGE_OBJECTS_TO_BE_REMOVED = 0x38b; 
    public static final int WF_STORAGE_OBJECTS_REMOVED_IN_DB = 0x38c; 
    public static final int WF_RELATIONS_TO_BE_REMOVED = 0x38d; 
    public static final int WF_RELATIONS_REMOVED_IN_DB = 0x38e;
    public static final int WF_STORAGE_OBJECTS_TO_BE_MODIFIED = 0x38f;
    public static final int WF_STORAGE_OBJECTS_MODIFIED_IN_DB = 0x390;
    public static final int WF_RELATIONS_TO_BE_MODIFIED = 0x391;
    public static final int WF_RELATIONS_MODIFIED_IN_DB = 0x392;
    public static final int WF_ROOT_OBJECT_ID = 0x393;
    public static final int WF_CREATE_STORAGE_OBJECTS_INPUT = 0x394;
    public static final int WF_NEW_TASK_IDENTIFIERS = 0x395;
    public static final int WF_EXISTING_OBJECTS_FOR_UPDATE = 0x396;
    public static final int WF_EXISTING_RELATIONS_FOR_UPDATE = 0x397;
    public static final int WF_EXISTING_OBJECTS_FOR_DELETE = 0x398;
    public static final int WF_STORAGE_OBJECTS_CREATED_IN_KVSTORE = 0x399;
    public static final int WF_STORAGE_OBJECTS_TO_BE_UPDATED = 0x39a;
    public static final int WF_FILE_STORAGE_DELETE_NOCHANGE = 0x39b;
    public static final int WF_DELETED_OBJECTS_SNAPSHOT_IDS = 0x39c;
    public static final int WF_EXISTING_RELATIONS_FOR_DELETE = 0x39d;

    /* TSO Snapshot prefix for taskmap variable */
    public static final int WF_TSO_SNAPSHOT_SNAPSHOT_NAMES = 0x3e8;   
    /**
     * TSO snapshot keys take 0x3e8 (1000) through 0x3ed.
     */
    public static final int WF_TSO_SNAPSHOT_CREATION_FS_RES = 0x3e9; 
    public static final int WF_TSO_SNAPSHOT_COMMON_PROPERTIES = 0x3ea;    
    public static final int WF_TSO_SNAPSHOT_CREATION_RES = 0x3eb;    
    public static final int WF_TSO_SNAPSHOT_CREATION_PARAM = 0x3ec;   
    public static final int WF_TSO_REUSE_LAST_SNAPSHOT = 0x3ed;   

    /* TSO CLONE prefix for taskmap variable */
    public static final int WF_TSO_CLONE_DEST_PATHS = 0x41a;
    /**
     * The TSO clone block starts at 0x41a (1050). Keys at 0x424 to 0x428 and 0x42a to 0x42b carry
     * no TSO prefix but belong to the same run, which ends at 0x42b.
     */
    public static final int WF_TSO_CLONE_WORKING_DEST_PATHS = 0x41b;
    public static final int WF_TSO_CLONE_SNAPSHOT_ID = 0x41c;
    public static final int WF_TSO_CLONE_START_INDEX = 0x41d;
    public static final int WF_TSO_CLONE_IPC_CALL_SIZE = 0x41e;
    public static final int WF_TSO_CLONE_FS_CLONE_RES = 0x41f;
    public static final int WF_TSO_CLONE_MODIFIED_FILENAMES = 0x420;
    public static final int WF_TSO_CLONE_SNAPSHOT_RES = 0x421;
    public static final int WF_TSO_CLONE_IPC_RETRY_COUNT = 0x422;
    public static final int WF_TSO_CLONE_FAILED_DEST = 0x423;
    public static final int WF_CLONE_APPEND_OBJ_ID_TO_DST_PATH = 0x424;
    public static final int WF_CLONE_SRC_OBJ_ID = 0x425;
    public static final int WF_FILE_MOVE_OLD_TO_NEW_PATH_MAP = 0x426;
    public static final int WF_FILE_DELETE_FILE_PATHS = 0x427;
    public static final int WF_CLONE_CLONED_BASE_OBJ_IDS = 0x428;
    public static final int WF_TSO_CLONE_SNAPSHOT_IDS = 0x429;
    public static final int WF_BEST_EFFORT = 0x42a;
    public static final int WF_FILE_REPLACE_FILE_PATHS = 0x42b;

    /* CLOUD RESTORE prefix for taskmap variable */
    public static final int WF_CLOUD_RESTORE = 0x47e;
    /**
     * Cloud restore keys start at 0x47e (1150), the highest block in this class.
     */
    public static final int WF_CLOUD_RESTORE_REPLIDS = 0x47f;
}
