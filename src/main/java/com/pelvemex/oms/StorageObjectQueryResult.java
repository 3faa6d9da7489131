package com.pelvemex.oms;

import com.google.common.collect.Sets;
import com.pelvemex.tso.StorageObject;

import java.util.Set;

/**
 * Represents results from a StorageObject query through the StorageObjectManager method call.
 * This can be used for paginated results where it contains the total number of records
 * the query returned along with the search result to help in using it to make subsequent
 * paginated requests perhaps even.
 * @see StorageObjectManager
 */
public class StorageObjectQueryResult {

    /**
     * limit holds the number of results returned, not a requested page size.
     */
    private Set<StorageObject> results;
    private Integer limit;
    private Integer totalRecords;
    private Integer offset;

    /**
     * A representation of a query result. This is general and can be used as-is for paginated results or, constructed
     * with supplemental information. The set is taken as the whole result: totalRecords is its size and offset 0.
     * @param results A set of StorageObject queried.
     */
    public StorageObjectQueryResult(Set<StorageObject> results) {
        this(results, (results != null) ? results.size() : 0, 0);
    }

    /**
     * A representation of query result with supplemental information used for paging and other services.
     * Paging information is used to make paginated requests for iterable results.
     * @param results       The set of StorageObjects queried back from the DB
     * @param totalRecords  Total number of records in the database for the given query filter.
     * @param offset        Offset from the query request.
     */
    public StorageObjectQueryResult(Set<StorageObject> results, Integer totalRecords, Integer offset) {
        // A null set becomes an empty set, so getResults never returns null after this
        // constructor.
        this.results = (results != null) ? results : Sets.newHashSet();
        // Example: 25 returned objects give limit 25; null results give 0.
        this.limit = (results != null) ? results.size(): 0;
        this.totalRecords = totalRecords;
        this.offset = offset;
    }

    public Set<StorageObject> getResults() {
        return this.results;
    }

    /**
     * Does not refresh limit, so limit can differ from the new set's size.
     */
    public void setResults(Set<StorageObject> results) {
        this.results = results;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setLimit(Integer numberOfRecords) {
        this.limit = numberOfRecords;
    }

    /**
     * Unboxes to int, so totalRecords must be non-null here.
     */
    public int getTotalRecords() {
        return this.totalRecords;
    }

    public void setTotalRecords(Integer totalRecords) {
        this.totalRecords = totalRecords;
    }

    /**
     * Same unboxing rule as getTotalRecords: offset must be non-null here.
     */
    public int getOffset() {
        return this.offset;
    }

    public void setOffset(Integer offset) { this.offset = offset; }
}
