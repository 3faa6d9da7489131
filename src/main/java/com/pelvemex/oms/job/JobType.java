/*
 * Enumerates the kinds of job, each with a unique integer code from 1 through 21 in declaration
 * order, which getCode exposes; toString returns the constant's name.
 */
package com.pelvemex.oms.job;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("JobType")
public enum JobType {
    SNAPSHOT(1),
    CLONE(2),
    REMOTE_COPY(3),
    RECREATE_REPL_CONFIG(4),
    FAILOVER_TEST(5),   // failover without reverse
    FAILOVER(6),        // failover with reverse
    VM_SNAPSHOT_SYNC(7),
    SYNC_VM(8),
    RELOCATE_VM(9),
    SNAPSHOT_STORAGE_OBJECT(10),
    CLONE_STORAGE_OBJECT(11),
    CREATE_STORAGE_OBJECT(12),
    UPDATE_STORAGE_OBJECT(13),
    DELETE_STORAGE_OBJECT(14),
    REVERT_STORAGE_OBJECT(15),
    BIND_STORAGE_OBJECT(16),
    UNBIND_STORAGE_OBJECT(17),
    SYNCONCE(18),
    RBAC_CHANGE_PASSWORD(19),
    CLOUD_RESTORE(20),
    CLOUD_REPO_ADOPTION(21)
    ;

    private int code;

    private JobType(int c) {
        this.code = c;
    }

    /**
     * Returns the number given in the constant's declaration; for example, CLONE gives 2 and
     * CLOUD_REPO_ADOPTION gives 21.
     */
    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        for (JobType type : JobType.values()) {
            if (type.code == this.code) {
                return type.name();
            }
        }
        throw new IllegalArgumentException("unknown code");
    }

}
