/*
 * Produces string ids from random UUIDs through one lazily created shared instance, and can put a
 * short upper-case tag in front of an id.
 */
package com.pelvemex.oms.utils;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

/**
 * StorageObjectIdGenerator class provides StorageObjectId creation service.
 */
public class StorageObjectIdGenerator {

    private static StorageObjectIdGenerator instance;

    public static synchronized StorageObjectIdGenerator getInstance() {
        synchronized (StorageObjectIdGenerator.class) {
            if (instance == null) {
                instance = new StorageObjectIdGenerator();
            }
        }
        return instance;
    }

    private UUID generateRandomUuid() {
        return UUID.randomUUID();
    }

    public String generateRandomId() {
        return generateRandomUuid().toString();
    }

    /**
     * A blank id is replaced by a random UUID; prefix must be non-null and is trimmed, cut to five
     * characters and upper-cased, e.g. id "abc" with prefix " snapshot " gives "SNAPS-abc", while
     * a blank prefix returns the id alone.
     */
    public String generateFormattedId(String id, String prefix) {

        if (StringUtils.isBlank(id)) {
            id = generateRandomId();
        }
        StringBuilder uuidString = new StringBuilder();
        prefix = prefix.trim();
        if (StringUtils.isNotBlank(prefix)) {
            prefix = (prefix.length() > 5) ? prefix.substring(0, 5) : prefix;
            uuidString.append(prefix.toUpperCase());
            uuidString.append("-");
        }
        uuidString.append(id);

        return uuidString.toString();
    }
}
