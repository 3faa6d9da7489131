/*
 * Models a stored item as an id-keyed record: a name, a lifecycle state, a version counter,
 * timestamps, a time to live, a free-form metadata map and a map from child objects to the
 * relations linking them. The object type and snapshot ids live inside the metadata map rather
 * than in fields, so getType and getSnapshotIds read whatever that map currently holds. Equality
 * and hashing use only the id, which makes the id the key of the children map. Physical subclasses
 * override isPhysicalStorageObject so getPhysicalObject can cast to them.
 */
package com.pelvemex.tso;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pelvemex.oms.job.snapshot.StorageObjectSnapshotData;
import com.pelvemex.oms.job.snapshot.StorageObjectSnapshotId;
import com.pelvemex.oms.utils.Constants;
import com.pelvemex.oms.utils.StorageObjectIdGenerator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * StorageObject is base class to represent any virtual thing which is not 
 * necessarily a physical object on the system, but can be mapped to a physical 
 * object on the FileSystem.It can either represent a logical 
 * item (e.g. a user) or a physical item (e.g. a file or directory).
 */
public class StorageObject {
    
    /**
     * Time to live meaning the object does not expire; both constructors set timeToLiveInMs to it.
     */
    public static final long NEVER_DIE = -1;

    private String  name;
    protected String  id;
    private State state = State.ACTIVE;
    /**
     * Starts at 0 and is changed atomically by incrementVersion and setVersion; withVersion
     * replaces the counter object instead.
     */
    private AtomicLong version = new AtomicLong();
    
    private long creationTimeInMs;
    private long lastModifiedTimeInMs;
    private long timeToLiveInMs;

    private Map<String, Object> metadataProperties;
    private Map<StorageObject, StorageObjectRelation> children;


    public StorageObject(String type) {
        this(null, type);
    }

    /**
     * The id is a fresh random UUID and a null name falls back to that id; the type goes into the
     * metadata map under "type" even when it is null.
     */
    public StorageObject(String name, String type) {
        this.id = StorageObjectIdGenerator.getInstance().generateRandomId();
        this.name = (name != null) ? name : this.id ;
        this.timeToLiveInMs = NEVER_DIE;
        this.children = Maps.newHashMap();
        this.metadataProperties = Maps.newHashMap();
        // Add Object Type to metadataProperties.
        addMetadataProperty(Constants.TYPE_ATTR_STRING, type);
    }

    /**
     * Leaves id, name and type unset; the id must be assigned before the object is hashed, for
     * example as a key in a children map.
     */
    public StorageObject() {
        this.timeToLiveInMs = NEVER_DIE;
        this.children = Maps.newHashMap();
        this.metadataProperties = Maps.newHashMap();
    }

    /**
     * Name of the Storage object. Defaults to the id when no name is given.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StorageObject withName(String name) {
        setName(name);
        return this;
    }

    /**
     * Id of the Storage Object, a random UUID unless set explicitly.
     */
    public String getId() {
        return id;
    }

    public void setId(String objId) {
        this.id = objId;
    }

    public StorageObject withId(String objId) {
        setId(objId);
        return this;
    }

    /**
     * Reads the "type" metadata entry, so it returns null when that entry is absent, such as after
     * setMetadataProperties with a map lacking it.
     */
    public String getType() {
        return (String) this.metadataProperties.get(Constants.TYPE_ATTR_STRING);
    }

    /**
     * A blank or null type is ignored, leaving any existing type unchanged.
     */
    public void setType(String type) {
        if (StringUtils.isNotBlank(type)) {
            addMetadataProperty(Constants.TYPE_ATTR_STRING, type);
        }
    }

    public StorageObject withType(String type) {
        setType(type);
        return this;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
    
    public StorageObject withState(State state) {
        setState(state);
        return this;
    }

    public long getVersion() {
        return version.get();
    }

    public void incrementVersion() {
        version.getAndIncrement();
    }

    public void setVersion(long version) {
        this.version.set(version);
    }

    public long getCreationTimeInMs() {
        return creationTimeInMs;
    }

    /**
     * Unlike setVersion, this swaps in a new AtomicLong holding the value rather than setting the
     * existing one.
     */
    public StorageObject withVersion(long version) {
        this.version = new AtomicLong (version);
        return this;
    }

    /**
     * Also resets the last modified time to the creation time, so call setLastModifiedTimeInMs
     * after this, not before, or its value is overwritten.
     */
    public void setCreationTimeInMs(long creationTime) {
        this.creationTimeInMs = creationTime;
        this.lastModifiedTimeInMs = creationTime;
    }

    public StorageObject withCreationTimeInMs(long creationTime) {
        setCreationTimeInMs(creationTime);
        return this;
    }

    public long getLastModifiedTimeInMs() {
        return lastModifiedTimeInMs;
    }

    public void setLastModifiedTimeInMs(long lastModifiedTime) {
        this.lastModifiedTimeInMs = lastModifiedTime;
    }

    public StorageObject withLastModifiedTimeInMs(long lastModifiedTime) {
        setLastModifiedTimeInMs(lastModifiedTime);
        return this;
    }

    public long getTimeToLiveInMs() {
        return timeToLiveInMs;
    }

    public void setTimeToLiveInMs(long timeToLiveInMs) {
        this.timeToLiveInMs = timeToLiveInMs;
    }

    public StorageObject withTimeToLiveInMs(long timeToLiveInMs) {
        setTimeToLiveInMs(timeToLiveInMs);
        return this;
    }

    /**
     * Parses each stored string with StorageObjectSnapshotData.fromJson and skips entries that
     * parse to null; returns null, not an empty list, when nothing is stored or nothing parses.
     */
    public List<StorageObjectSnapshotId> getSnapshotIds() {
        List<StorageObjectSnapshotId> snapshotIds = null;
        // Unchecked cast: the entry is read as a List of Strings, the form setSnapshotIds writes.
        List<String> snapshotIdsStr = (List<String>) this.metadataProperties.get(Constants.OMS_SNAP_GLOBAL_IDS_KEY);
        if (CollectionUtils.isNotEmpty(snapshotIdsStr)) {
            for (String jsonStr : snapshotIdsStr) {
                StorageObjectSnapshotId snapshotGlobalId = StorageObjectSnapshotData.fromJson(jsonStr);
                if (snapshotGlobalId != null) {
                    if (snapshotIds == null) {
                        snapshotIds = Lists.newArrayList();
                    }
                    snapshotIds.add(snapshotGlobalId);
                }
            }
        }
        return snapshotIds;
    }

    /**
     * Stores each id's toString form as the list that getSnapshotIds parses back; a null or empty
     * list leaves any stored ids in place rather than clearing them.
     */
    public void setSnapshotIds(List<StorageObjectSnapshotId> snapshotIds) {
        if (CollectionUtils.isNotEmpty(snapshotIds)) {
            List<String> jsonStrings = Lists.newArrayList();
            for (StorageObjectSnapshotId snapshotId : snapshotIds) {
                jsonStrings.add(snapshotId.toString());
            }
            addMetadataProperty(Constants.OMS_SNAP_GLOBAL_IDS_KEY, jsonStrings);
        }
    }

    public Map<String, Object> getMetadataProperties() {
        return metadataProperties;
    }

    public void addMetadataProperty(String key, Object value) {
        this.metadataProperties.put(key, value);
    }

    /**
     * Add new properties to object state, override old value if an existing key is added.
     * @param metadataProperties
     */
    public void addMetadataProperties(Map<String, Object> metadataProperties) {
        // Existing keys are overwritten, including "type" when the given map holds it.
        this.metadataProperties.putAll(metadataProperties);
    }

    public void removeMetadataProperty(String key) {
        this.metadataProperties.remove(key);
    }

    /**
     * Replaces the whole map with the caller's map, so the type entry and snapshot ids stay with
     * the old map and later additions write into the caller's map.
     */
    public void setMetadataProperties(Map<String, Object> metadataProperties) {
        this.metadataProperties = metadataProperties;
    }

    public StorageObject withMetadataProperties(Map<String, Object> metadataProperties) {
        setMetadataProperties(metadataProperties);
        return this;
    }

    public Map<StorageObject, StorageObjectRelation> getChildren() {
        return children;
    }

    public void setChildren(Map<StorageObject, StorageObjectRelation> children) {
        this.children = children;
    }

    public StorageObject withChildren(Map<StorageObject, StorageObjectRelation> children) {
        setChildren(children);
        return this;
    }

    /**
     * Children are keyed by id through equals and hashCode, so adding a child whose id is already
     * present replaces its relation; the relation's ids are not checked against this object or the
     * child.
     */
    public void addChild(StorageObject child, StorageObjectRelation relation) {
        children.put(child, relation);
    }

    public void addChildren(Map<StorageObject, StorageObjectRelation> children) {
        this.children.putAll(children);
    }

    public void removeChild(StorageObject child) {
        children.remove(child);
    }

    public boolean isPhysicalStorageObject() {
        return false;
    }

    /**
     * Returns this cast to FileStorageObject when isPhysicalStorageObject is true, else null; of
     * StorageObject and FileStorageObject, only FileStorageObject returns true.
     */
    public FileStorageObject getPhysicalObject() {
        FileStorageObject fileObj = null;
        if (this.isPhysicalStorageObject()) {
            fileObj = (FileStorageObject) this;
        }
        return fileObj;
    }

    /**
     * Storage objects are equals if they have same id.
     * @param obj
     */
    @Override
    public boolean equals(Object obj) {
        // Compares ids only, so name, state, version and metadata are ignored, and two objects
        // whose ids are both null count as equal.
        if (obj == null || !(obj instanceof StorageObject)) {
            return false;
        }
        StorageObject storObj = (StorageObject) obj;
        if (this == obj) {
            return true;
        }
        if (Objects.equal(this.id, storObj.id)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to match equals; the id must be non-null here.
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        // Lists every metadata entry and calls each child's toString in turn, so the output grows
        // with the size of the child tree.
        StringBuilder objString = new StringBuilder();
        objString.append("id = " + this.id  + "  ");
        objString.append("name = " + this.name + "  ");
        objString.append("type = " + this.getType() + "  ");
        objString.append("state = " + this.state.toString() + "  ");
        objString.append("version = " + this.getVersion() + " ");
        objString.append("timeToLiveInMs = " + this.timeToLiveInMs + "  ");
        objString.append("creationTimeInMs = " + this.creationTimeInMs + "  ");
        objString.append("lastModifiedTimeInMs = " + this.lastModifiedTimeInMs + "  ");
        objString.append("metadataProperties: [ ");
        for (Map.Entry<String, Object> property : this.metadataProperties.entrySet()) {
            objString.append("property: { ");
            objString.append("key = " + property.getKey() + "  ");
            objString.append("value = " + property.getValue().toString());
            objString.append(" }  ");
        }
        objString.append(" ] ");
        objString.append("childRelations: [  ");
        for (Map.Entry<StorageObject, StorageObjectRelation> child : this.children.entrySet()) {
            objString.append("child: { " + child.getKey().toString() + " }  ");
            objString.append("relation: { " + child.getValue().toString() + " }  ");
        }
        objString.append(" ] ");
        return objString.toString();
    }

}
