/*
 * Describes a directed link from a source object id to a destination object id, carrying its own
 * state, version counter, timestamps and property map. StorageObject keeps these as the values of
 * its children map. Two relations are equal when both endpoint ids match, whatever their state,
 * version or properties, and hashCode is built from the same pair.
 */
package com.pelvemex.tso;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.collections.MapUtils;

/**
 *  Relationship between two storage objects, POJO object.
 *  Children and parent of a storage object in known / represented by this relation.
 *  Storage object relationship is directed i.e. source to destination. 
 */
public class StorageObjectRelation {

    /**
     * Endpoints are stored as id strings, not as StorageObject references.
     */
    private String sourceObjId;
    private String destinationObjId;
    private State state = State.ACTIVE;
    /**
     * Starts at 0; incrementVersion and setVersion change this counter atomically, while
     * withVersion swaps in a new one.
     */
    private AtomicLong version = new AtomicLong();
    private Map<String, Object> relationshipProperties;
    private long creationTimeInMs;
    private long lastModifiedTimeInMs;

    /**
     * Copies the given entries into a fresh HashMap, so later changes to the caller's map do not
     * show here, though the values themselves are shared; a null or empty map gives an empty
     * property map.
     */
    public StorageObjectRelation (String sourceId, String destinationId, Map<String, Object> properties) {
        this.sourceObjId = sourceId;
        this.destinationObjId = destinationId;
        this.relationshipProperties = Maps.newHashMap();
        if (MapUtils.isNotEmpty(properties)) {
            this.relationshipProperties.putAll(properties);
        }
    }

    /**
     * StorageObjectId of source storage object.
     */
    public String getSourceObjId() {
        return sourceObjId;
    }

    public void setSourceObjId(String sourceObjId) {
        this.sourceObjId = sourceObjId;
    }

    public StorageObjectRelation withSourceObjId(String sourceObjId) {
        setSourceObjId(sourceObjId);
        return this;
    }

    /**
     * StorageObjectId of destination storage object.
     */
    public String getDestinationObjId() {
        return destinationObjId;
    }

    public void setDestinationObjId(String destinationObjId) {
        this.destinationObjId = destinationObjId;
    }

    public StorageObjectRelation withDestinationObjId(String destinationObjId) {
        setDestinationObjId(destinationObjId);
        return this;
    }

    /**
     * Relationship properties attached to this POJO object.
     */
    public Map<String, Object> getRelationshipProperties() {
        return relationshipProperties;
    }

    /**
     * Unlike the constructor, this keeps the caller's map itself, so the caller's later changes
     * show here and addRelationshipProperties writes into it.
     */
    public void setRelationshipProperties(Map<String, Object> relationshipProperties) {
        this.relationshipProperties = relationshipProperties;
    }

    public StorageObjectRelation withRelationshipProperties(Map<String, Object> relationshipProperties) {
        setRelationshipProperties(relationshipProperties);
        return this;
    }

    /**
     * Existing keys are overwritten by the given values.
     */
    public void addRelationshipProperties(Map<String, Object> relationshipProperties) {
        this.relationshipProperties.putAll(relationshipProperties);
    }
    /**
     * State of the storage object relationship.
     */
    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public StorageObjectRelation withState(State state) {
        setState(state);
        return this;
    }
    /**
     * Version of the storage object relationship.
     */
    public long getVersion() {
        return version.get();
    }

    public void incrementVersion() {
        version.getAndIncrement();
    }

    public void setVersion(long version) {
        this.version.set(version);
    }

    public StorageObjectRelation withVersion(long version) {
        this.version = new AtomicLong (version);
        return this;
    }
    /**
     * Creation time of the storage object relationship.
     */
    public long getCreationTimeInMs() {
        return creationTimeInMs;
    }

    /**
     * Also sets the last modified time to the same value, so set last modified afterwards when the
     * two differ.
     */
    public void setCreationTimeInMs(long creationTime) {
        this.creationTimeInMs = creationTime;
        this.lastModifiedTimeInMs = creationTime;
    }

    public StorageObjectRelation withCreationInMs(long creationTimeInMs) {
        setCreationTimeInMs(creationTimeInMs);
        return this;
    }
    /**
     * Last modified time of the storage object relationship.
     */
    public long getLastModifiedTimeInMs() {
        return lastModifiedTimeInMs;
    }

    public void setLastModifiedTimeInMs(long lastModifiedTime) {
        this.lastModifiedTimeInMs = lastModifiedTime;
    }

    public StorageObjectRelation withLastModifiedTimeInMs(long lastModifiedTimeInMs) {
        setLastModifiedTimeInMs(lastModifiedTimeInMs);
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so a null argument returns false without a separate check.
        if (!(obj instanceof StorageObjectRelation)) {
            return false;
        }
        StorageObjectRelation rel = (StorageObjectRelation) obj;
        if (this == rel) {
            return true;
        }
        // Only the endpoint pair decides equality, so a DELETED and an ACTIVE relation between the
        // same ids are equal, and a HashSet or map key would keep just one of them.
        if (Objects.equal(this.sourceObjId, rel.getSourceObjId()) && 
            Objects.equal(this.destinationObjId, rel.getDestinationObjId())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Guava's Objects.hashCode combines both ids and accepts nulls, consistent with equals.
        return Objects.hashCode(this.sourceObjId, this.destinationObjId);
    }

    @Override
    public String toString() {
        // Property values go through string concatenation, which writes "null" for null values.
        StringBuilder relationString = new StringBuilder();
        relationString.append("sourceObjId = " + this.sourceObjId  + "  ");
        relationString.append("destinationObjId = " + this.destinationObjId + "  ");
        relationString.append("state = " + this.state.toString() + "  ");
        relationString.append("version = " + this.getVersion() + "  ");
        relationString.append("relationshipProperties: { ");
        for (Map.Entry<String, Object> property : this.relationshipProperties.entrySet()) {
            relationString.append("property: { ");
            relationString.append("key = " + property.getKey() + "  ");
            relationString.append("value = " + property.getValue());
            relationString.append(" }  ");
        }
        relationString.append(" } ");
        return relationString.toString();
    }
}
