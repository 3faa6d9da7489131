package com.pelvemex.oms;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Filter Spec needed when querying database for storage objects via StorageObjectManager.getStorageObject().
 * A StorageObject is an abstraction over the underlying collection of objects within an enterprise
 * for a particular service such as Nova. The identity of a generic StorageObject is subject to the types
 * of filter a StorageObjectManager class (like NovaStorageObjectManager) supports. Filters such as containerIds,
 * objectTypes, associatedIds, and generic (property, value) tuples may be supported by certain StorageObjectManager
 * implementations.
 * In addition to accepting filters this StorageObjectFilterSpec also allows pagination of queries along with the ability
 * to specify properties on which to sort and the sort order (ascending / descending).
 */
public class StorageObjectFilterSpec {

    /**
     * Constructors that take no sort order default to ASCENDENDING.
     */
    public enum SortOrder {
        ASCENDENDING,
        DESCENDING,
    }

    /**
     * How the filter constraints combine. No constructor sets it, so it stays null until
     * setLogicalOp or withLogicalOp is called.
     */
    public enum LogicalOperation {
        AND,
        OR,
    }

    /**
     * The unpaginated constructors pass null for offset and limit, which is why these are Integer
     * rather than int.
     */
    private Integer offset;
    private Integer limit;
    private List<String> sortby;
    private SortOrder sortOrder;
    private List<FilterConstraint> filterConstraints;
    private LogicalOperation logicalOp;

    /**
     * Constructor for an unpaginated query accepting property filters. By default this queries results in
     * ascending sort order.
     * @param constraints The List{@link FilterConstraint} constraints to apply to the query
     */
    public StorageObjectFilterSpec(List<FilterConstraint> constraints) {
        this(constraints, null, null, null, SortOrder.ASCENDENDING);
    }

    /**
     * Constructor for an unpaginated query accepting property filters and result sortby property names and sort order.
     * @param constraints   The List{@link FilterConstraint} constraints to apply to the query
     * @param sortBy        The names of the StorageObjects' properties on which to sort on
     * @param sortOrder    {@link SortOrder} specifies the order of sort on the results: ASCENDING or DESCENDING
     */
    public StorageObjectFilterSpec(List<FilterConstraint> constraints, List<String> sortBy, SortOrder sortOrder) {
        this(constraints, null, null, sortBy, sortOrder);
    }

    /**
     * Constructor for a paginated query accepting property filters. By default this queries results in
     * ascending order.
     * @param constraints The List{@link FilterConstraint} constraints to apply to the query
     * @param offset        Pagination Offset. Any records that have to returned should exclude `offset` number of records from
     *                      the start of the query
     * @param max           Pagination Limit. Any records that have to be returned should be restricted to `max` number of records from start.
     */
    public StorageObjectFilterSpec(List<FilterConstraint> constraints, Integer offset, Integer max) {
        this(constraints, offset, max, null, SortOrder.ASCENDENDING);
    }

    /**
     * General Constructor used for paginated query accepting property filters and result sorting property name(s) and sort order.
     * @param constraints   The List{@link FilterConstraint} constraints to apply to the query
     * @param offset        Pagination Offset. Any records that have to returned should exclude `offset` number of records from
     *                      the start of the query
     * @param max           Pagination Limit. Any records that have to be returned should be restricted to `max` number of records from start.
     * @param sortBy        The names of the StorageObjects' properties on which to sort on
     * @param sortOrder     {@link SortOrder} specifies the order of sort on the results: ASCENDING or DESCENDING
     */
    public StorageObjectFilterSpec(List<FilterConstraint> constraints, Integer offset, Integer max, List<String> sortBy, SortOrder sortOrder) {
        // This non-empty check runs only when the JVM has assertions enabled; otherwise a null or
        // empty list is stored as given.
        assert CollectionUtils.isNotEmpty(constraints) : "At least one FilterConstraint must be specified";

        // The constraint list is kept by reference, so later changes to the caller's list show up
        // in this spec.
        this.filterConstraints = constraints;
        this.offset = offset;
        this.limit = max;
        // sortBy is copied into a fresh list, so this field is never null after this constructor
        // and is independent of the caller's list; null or empty input gives an empty list.
        this.sortby = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(sortBy)) {
            this.sortby.addAll(sortBy);
        }
        this.sortOrder = sortOrder;
    }

    /**
     * Default constructor used in test.
     */
    @VisibleForTesting
    public StorageObjectFilterSpec() {
        // Required default constructor
    }

    public Integer getOffset() {
        return offset;
    }

    /**
     * Takes a primitive int, so once set the offset cannot be put back to null through this
     * setter; setLimit behaves the same way.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public StorageObjectFilterSpec withOffset(int offset) {
        setOffset(offset);
        return this;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public StorageObjectFilterSpec withLimit(int count) {
        setLimit(count);
        return this;
    }

    public List<String> getSortBy() {
        return this.sortby;
    }

    /**
     * Stores the list by reference with no copy, unlike the constructor, and accepts null.
     */
    public void setSortBy(List<String> sortBy) {
        this.sortby = sortBy;
    }

    public StorageObjectFilterSpec withSortBy(List<String> sortBy) {
        setSortBy(sortBy);
        return this;
    }

    public SortOrder getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public StorageObjectFilterSpec withSortOrder(SortOrder sortOrder) {
        setSortOrder(sortOrder);
        return this;
    }

    public List<FilterConstraint> getFilterConstraints() {
        return this.filterConstraints;
    }

    public void setFilterConstraints(List<FilterConstraint> filterConstraints) {
        this.filterConstraints = filterConstraints;
    }

    /**
     * Replaces the whole constraint list rather than adding one constraint; no non-empty check is
     * done here.
     */
    public StorageObjectFilterSpec withFilterConstraint(List<FilterConstraint> filterConstraints) {
        setFilterConstraints(filterConstraints);
        return this;
    }

    public LogicalOperation getLogicalOp() {
        return logicalOp;
    }

    /**
     * Sets the logical operation combining the filter constraints.
     * @param logicalOp     AND or OR
     */
    public void setLogicalOp(LogicalOperation logicalOp) {
        this.logicalOp = logicalOp;
    }

    public StorageObjectFilterSpec withLogicalOp(LogicalOperation logicalOp) {
        setLogicalOp(logicalOp);
        return this;
    }
}
