/*
 * Holds shared constants for the object model: metadata key names and type values that
 * StorageObject and FileStorageObject read and write, integer codes for expiry options, snapshot
 * kinds and snapshot formats, a page-size cap and the names of two retry settings.
 */
package com.pelvemex.oms.utils;

public class Constants {

    public static final String  OMS_NAMESPACE                                               = "oms_";
    public static final String  TYPE_ATTR_STRING                                            = "type";
    public static final String  ID_FIELD_STRING                                             = "id";
    public static final String  NAME_FIELD_STRING                                           = "name";
    public static final String  METADATA_FIELD_STRING                                       = "metadataProperties";
    /**
     * Resolves to "oms_snapshotGlobalIds"; StorageObject keeps its snapshot id strings under this
     * metadata key, so changing it hides ids already stored under the old key.
     */
    public static final String  OMS_SNAP_GLOBAL_IDS_KEY                                     = OMS_NAMESPACE + "snapshotGlobalIds";
    /**
     * FileStorageObject's constructor stores this or FILE_TYPE as the type metadata value, chosen
     * by its isDirectory flag.
     */
    public static final String  DIR_TYPE                                                    = "directory";
    public static final String  FILE_TYPE                                                   = "file";
    public static final String  FS_FILE_PATH                                                = "filePath";

    // Expire Options
    public static final long    USE_DEFAULT_TIMEOUT                                         = -1;
    /**
     * NEVER_EXPIRED has the same value, -1, as USE_DEFAULT_TIMEOUT and StorageObject.NEVER_DIE, so
     * a -1 alone does not tell which meaning applies.
     */
    public static final int     NEVER_EXPIRED                                               = -1;
    public static final int     DELETE_ON_EXPIRATION                                        = 1;
    public static final int     DELETE_ON_ZERO_CLONE_REFERENCES                             = 2;

    // Snapshot type
    public static final int     SCHEDULED_SNAPSHOT_KIND                                     = 1;
    /**
     * Snapshot kind codes run from 1 to 8 and no kind uses 0, while the format codes below start
     * at 0; the two sets overlap in value.
     */
    public static final int     USER_GENERATED_SNAPSHOT_KIND                                = 2;
    public static final int     AUTO_GENERATED_CLONING_SNAPSHOT_KIND                        = 3;
    public static final int     VAAI_GENERATED_SNAPSHOT_KIND                                = 4;
    public static final int     ODX_GENERATED_SNAPSHOT_KIND                                 = 5;
    public static final int     SCHEDULED_HIGH_FREQUENCY_SNAPSHOT_KIND                      = 6;
    public static final int     CINDER_GENERATED_SNAPSHOT_KIND                              = 7;
    public static final int     HYPERV_SHARE_SNAPSHOT_KIND                                  = 8;

    public static final int     VMWARE_SNAPSHOT_FORMAT                                      = 0;
    public static final int     RHEV_SNAPSHOT_FORMAT                                        = 1;
    public static final int     HYPERV_SNAPSHOT_FORMAT                                      = 2;
    public static final int     CINDER_SNAPSHOT_FORMAT                                      = 3;
    public static final int     GENERIC_SNAPSHOT_FORMAT                                     = 4;

    /**
     * Boxed Integer holding 1000; compare it with equals or intValue(), since == on Integer
     * compares references.
     */
    public static final Integer MAX_PAGE_SIZE                                               = new Integer(1000);

    /**
     * These are key strings only; no default limit or delay value is defined in this class.
     */
    public static final String  DEFAULT_TASK_RETRY_LIMIT_KEY                                = "pelvemex.oms.defaultTaskRetryLimit";
    public static final String  DEFAULT_TASK_RETRY_DELAY_KEY                                = "pelvemex.oms.defaultTaskRetryDelay";
}
