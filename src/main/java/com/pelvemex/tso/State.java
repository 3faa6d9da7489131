package com.pelvemex.tso;

/**
 * Enum to represent the state of Storage Object. ACTIVE is the default Storage Object State.
 */
public enum State {
    /**
     * StorageObject and StorageObjectRelation both start ACTIVE through their field initializers.
     */
    ACTIVE, DELETED
}
