/*
 * Keeps storage object records in one in-memory store and turns every write into a workflow whose
 * task chain is built here and run by the JobService. create, update, reSync and delete each build
 * a data map and a list of target ids and wrap them with spec. They then use submit, which returns
 * at once; run, which can wait and turns a non-SUCCESS end into StorageObjectException; or
 * runSync, which waits without limit and wraps every failure. Reads never go through workflows:
 * query scans the store, filters, sorts and pages, and result reloads each picked id with its
 * children. Every task instance gets the same store, so tasks and queries share the records.
 */
package com.pelvemex.oms;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pelvemex.oms.StorageObjectFilterSpec.LogicalOperation;
import com.pelvemex.oms.StorageObjectFilterSpec.SortOrder;
import com.pelvemex.oms.exception.InvalidWorkflowSpecException;
import com.pelvemex.oms.exception.InvocationTaskException;
import com.pelvemex.oms.exception.JobServiceBusyException;
import com.pelvemex.oms.exception.NotReadyException;
import com.pelvemex.oms.exception.StaleObjectStateException;
import com.pelvemex.oms.exception.StorageObjectException;
import com.pelvemex.oms.exception.WorkflowInterruptedException;
import com.pelvemex.oms.exception.WorkflowRuntimeException;
import com.pelvemex.oms.exception.WorkflowTimeoutException;
import com.pelvemex.oms.job.DataMapKey;
import com.pelvemex.oms.job.JobService;
import com.pelvemex.oms.job.JobState;
import com.pelvemex.oms.job.JobType;
import com.pelvemex.oms.job.Task;
import com.pelvemex.oms.job.TaskError;
import com.pelvemex.oms.job.TaskErrorCode;
import com.pelvemex.oms.job.TransitionSpec;
import com.pelvemex.oms.job.WorkflowSpec;
import com.pelvemex.oms.job.WorkflowStatus;
import com.pelvemex.oms.job.storage.CreatePhysicalObjectsTask;
import com.pelvemex.oms.job.storage.CreateStorageObjectsTask;
import com.pelvemex.oms.job.storage.DeletePhysicalObjectsTask;
import com.pelvemex.oms.job.storage.DeleteStorageObjectsTask;
import com.pelvemex.oms.job.storage.MovePhysicalObjectsTask;
import com.pelvemex.oms.job.storage.ReSyncStorageObjectsTask;
import com.pelvemex.oms.job.storage.StorageObjectStore;
import com.pelvemex.oms.job.storage.UpdateStorageObjectsTask;
import com.pelvemex.oms.utils.Constants;
import com.pelvemex.tso.StorageObject;
import com.pelvemex.tso.StorageObjectRelation;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * StorageObjectManager that keeps its records in memory, in a {@link StorageObjectStore}, for its
 * lifetime. Every write runs as a workflow of the tasks in com.pelvemex.oms.job.storage on a
 * {@link JobService}; the downstream service of a physical object is the file system at its path.
 */
public class StorageObjectManagerImpl implements StorageObjectManager {

    /**
     * Runs every workflow built here; once it is shut down, checkReady makes reads and writes
     * fail.
     */
    private final JobService jobService;
    /**
     * The one record store; every task this class builds, including those from getTaskByName, is
     * given this instance.
     */
    private final StorageObjectStore store = new StorageObjectStore();

    /**
     * Starts a JobService of its own.
     */
    public StorageObjectManagerImpl() {
        this(new JobService());
    }

    /**
     * The service is used as given, so shutdown on this manager shuts that service down too.
     */
    public StorageObjectManagerImpl(JobService jobService) {
        this.jobService = jobService;
    }

    /**
     * Stops the JobService; later calls throw NotReadyException, or StorageObjectException caused
     * by it.
     */
    public void shutdown() {
        jobService.shutdown();
    }

    @Override
    public String create(StorageObject systemStorageObject) throws StorageObjectException {
        // Waits without limit, and any failure, including a workflow that ends FAILED, comes out
        // as StorageObjectException. The returned id is read from the object, not from the
        // workflow.
        runSync(createSpec(systemStorageObject, null));
        return systemStorageObject.getId();
    }

    @Override
    public WorkflowStatus createAsync(StorageObject systemStorageObject, String workflowType)
            throws StorageObjectException, NotReadyException, JobServiceBusyException {
        // Returns as soon as the workflow is queued; its outcome has to be read from the status or
        // from getWorkflowStatus.
        return submit(createSpec(systemStorageObject, workflowType));
    }

    @Override
    public WorkflowStatus createAsync(StorageObject systemStorageObject, boolean isSynchronous, String workflowType,
            long maxWaitTimeMsecs) throws StorageObjectException, NotReadyException, WorkflowTimeoutException,
            JobServiceBusyException {
        // With isSynchronous false the wait time is ignored and this behaves like the two-argument
        // form.
        return run(createSpec(systemStorageObject, workflowType), isSynchronous, maxWaitTimeMsecs);
    }

    /**
     * The object and its descendants, with their relations; nothing when its id is stored already.
     */
    private WorkflowSpec createSpec(StorageObject object, String workflowType) {
        List<StorageObject> objects = Lists.newArrayList();
        List<StorageObjectRelation> relations = Lists.newArrayList();
        // flatten fills both lists from the tree under object, so objects holds the root and its
        // descendants.
        StorageObjectStore.flatten(object, objects, relations);
        // The ids are taken before the lists may be cleared, so even an empty create still targets
        // the whole tree and shows up in getCurrentWorkflows for those ids.
        List<String> ids = ids(objects);
        if (store.contains(object.getId())) {
            objects.clear();
            relations.clear();
        }
        Map<Integer, Object> dataMap = Maps.newHashMap();
        // Set in every case, also when nothing is to be created.
        dataMap.put(DataMapKey.WF_ROOT_OBJECT_ID, object.getId());
        putToBeCreated(dataMap, objects, relations);
        // Physical objects come before the records in the task chain.
        return spec(dataMap, ids, JobType.CREATE_STORAGE_OBJECT, workflowType,
                new CreatePhysicalObjectsTask(store), new CreateStorageObjectsTask(store));
    }

    /**
     * Puts the given lists themselves into the map, not copies, plus a new list of those objects
     * that are physical, in the same order. For example, three objects of which two are physical
     * give a physical list of those two.
     */
    private static void putToBeCreated(Map<Integer, Object> dataMap, List<StorageObject> objects,
            List<StorageObjectRelation> relations) {
        List<StorageObject> physicalObjects = Lists.newArrayList();
        for (StorageObject object : objects) {
            if (object.isPhysicalStorageObject()) {
                physicalObjects.add(object);
            }
        }
        dataMap.put(DataMapKey.WF_STORAGE_OBJECTS_TO_BE_CREATED, objects);
        dataMap.put(DataMapKey.WF_RELATIONS_TO_BE_CREATED, relations);
        dataMap.put(DataMapKey.WF_PHYSICAL_OBJECTS_TO_BE_CREATED, physicalObjects);
    }

    @Override
    public void update(StorageObject systemStorageObject) throws StorageObjectException {
        // downstream true: the chain also moves and creates physical objects.
        runSync(updateSpec(Lists.newArrayList(systemStorageObject), null, true));
    }

    @Override
    public WorkflowStatus updateAsync(StorageObject systemStorageObject, String workflowType)
            throws StorageObjectException, NotReadyException, JobServiceBusyException {
        return submit(updateSpec(Lists.newArrayList(systemStorageObject), workflowType, true));
    }

    @Override
    public WorkflowStatus updateAsync(StorageObject systemStorageObject, boolean isSynchronous, String workflowType,
            long maxWaitTimeMsecs) throws StorageObjectException, NotReadyException, WorkflowTimeoutException,
            JobServiceBusyException {
        return run(updateSpec(Lists.newArrayList(systemStorageObject), workflowType, true), isSynchronous,
                maxWaitTimeMsecs);
    }

    @Override
    public void updateStorageObjectsOnly(List<StorageObject> systemStorageObjects) throws StorageObjectException {
        // downstream false: records only, with no physical tasks in the chain.
        runSync(updateSpec(systemStorageObjects, null, false));
    }

    @Override
    public WorkflowStatus updateStorageObjectsOnlyAsync(List<StorageObject> systemStorageObjects, String workflowType)
            throws StorageObjectException, NotReadyException, JobServiceBusyException {
        return submit(updateSpec(systemStorageObjects, workflowType, false));
    }

    @Override
    public WorkflowStatus updateStorageObjectsOnlyAsync(List<StorageObject> systemStorageObjects, boolean isSynchronous,
            String workflowType, long maxWaitTimeMsecs) throws StorageObjectException, NotReadyException,
            WorkflowTimeoutException, JobServiceBusyException {
        return run(updateSpec(systemStorageObjects, workflowType, false), isSynchronous, maxWaitTimeMsecs);
    }

    /**
     * Each object must be stored with its type. Children that aren't stored are created, on disk too
     * when downstream is true, which also moves a physical object whose path changed.
     */
    private WorkflowSpec updateSpec(List<StorageObject> objects, String workflowType, boolean downstream)
            throws StorageObjectException {
        List<StorageObject> newObjects = Lists.newArrayList();
        List<StorageObjectRelation> newRelations = Lists.newArrayList();
        // Every object is checked before any workflow is built, so one missing or retyped object
        // means nothing runs.
        for (StorageObject object : objects) {
            StorageObject stored = store.get(object.getId());
            // Both a missing id and a type change fail; types compare with Objects.equals, so two
            // null types match.
            if (stored == null || !Objects.equals(stored.getType(), object.getType())) {
                throw new StorageObjectException("No storage object " + object.getId() + " of type "
                        + object.getType() + " is stored");
            }
            // Only direct children of the listed objects are examined. An unstored child is
            // flattened with all of its descendants, while a stored child is left alone together
            // with its subtree.
            for (StorageObject child : object.getChildren().keySet()) {
                if (!store.contains(child.getId())) {
                    StorageObjectStore.flatten(child, newObjects, newRelations);
                }
            }
        }
        Map<Integer, Object> dataMap = Maps.newHashMap();
        // A new list, so later changes to the caller's list don't reach the workflow.
        dataMap.put(DataMapKey.WF_STORAGE_OBJECTS_TO_BE_MODIFIED, Lists.newArrayList(objects));
        putToBeCreated(dataMap, newObjects, newRelations);
        // Targets are the listed ids followed by the ids of the new objects.
        List<String> ids = ids(objects);
        ids.addAll(ids(newObjects));
        if (downstream) {
            // Chain order: update the records, move physical objects, create new physical objects,
            // then create new records.
            return spec(dataMap, ids, JobType.UPDATE_STORAGE_OBJECT, workflowType, new UpdateStorageObjectsTask(store),
                    new MovePhysicalObjectsTask(store), new CreatePhysicalObjectsTask(store),
                    new CreateStorageObjectsTask(store));
        }
        return spec(dataMap, ids, JobType.UPDATE_STORAGE_OBJECT, workflowType, new UpdateStorageObjectsTask(store),
                new CreateStorageObjectsTask(store));
    }

    @Override
    public void reSync(StorageObject systemStorageObject) throws StorageObjectException {
        // Fails before any workflow is built when the id is not stored.
        checkStored(Lists.newArrayList(systemStorageObject.getId()));
        Map<Integer, Object> dataMap = Maps.newHashMap();
        // The task gets the result of StorageObjectStore.copyOf rather than the caller's object.
        dataMap.put(DataMapKey.WF_STORAGE_OBJECTS_TO_BE_UPDATED,
                Lists.newArrayList(StorageObjectStore.copyOf(systemStorageObject)));
        runSync(spec(dataMap, Lists.newArrayList(systemStorageObject.getId()), JobType.UPDATE_STORAGE_OBJECT, null,
                new ReSyncStorageObjectsTask(store)));
    }

    @Override
    public void delete(String systemStorageObjectId) throws StorageObjectException {
        runSync(deleteSpec(Lists.newArrayList(systemStorageObjectId), null));
    }

    @Override
    public WorkflowStatus deleteAsync(List<String> systemStorageObjectIds, String workflowType)
            throws StorageObjectException, NotReadyException, JobServiceBusyException {
        return submit(deleteSpec(systemStorageObjectIds, workflowType));
    }

    @Override
    public WorkflowStatus deleteAsync(List<String> systemStorageObjectIds, boolean isSynchronous, String workflowType,
            long maxWaitTimeMsecs) throws StorageObjectException, NotReadyException, WorkflowTimeoutException,
            JobServiceBusyException {
        return run(deleteSpec(systemStorageObjectIds, workflowType), isSynchronous, maxWaitTimeMsecs);
    }

    private WorkflowSpec deleteSpec(List<String> ids, String workflowType) throws StorageObjectException {
        // All ids must be stored; one missing id throws before anything is deleted.
        checkStored(ids);
        Map<Integer, Object> dataMap = Maps.newHashMap();
        dataMap.put(DataMapKey.WF_STORAGE_OBJECTS_TO_BE_REMOVED, Lists.newArrayList(ids));
        // Targets widen to every descendant of the ids, while the data map lists only the ids
        // given; records are deleted before physical objects.
        return spec(dataMap, store.withDescendants(ids), JobType.DELETE_STORAGE_OBJECT, workflowType,
                new DeleteStorageObjectsTask(store), new DeletePhysicalObjectsTask(store));
    }

    private void checkStored(List<String> ids) throws StorageObjectException {
        for (String id : ids) {
            if (!store.contains(id)) {
                throw new StorageObjectException("No storage object " + id + " is stored");
            }
        }
    }

    private static WorkflowSpec spec(Map<Integer, Object> dataMap, List<String> targetTsoIds, JobType jobType,
            String workflowType, Task... tasks) {
        // Every data map key is listed as the second argument. The tag falls back to the job
        // type's name, so getCurrentWorkflows(jobType, workflowName) finds untagged writes under
        // that name.
        return new WorkflowSpec(dataMap, Lists.newArrayList(dataMap.keySet()), TransitionSpec.build(Lists.newArrayList(tasks)),
                targetTsoIds, jobType, workflowType != null ? workflowType : jobType.name());
    }

    /**
     * Keeps the order and any duplicates of the input.
     */
    private static List<String> ids(Collection<StorageObject> objects) {
        List<String> ids = Lists.newArrayList();
        for (StorageObject object : objects) {
            ids.add(object.getId());
        }
        return ids;
    }

    /**
     * Only a spec the JobService rejects is wrapped; NotReadyException and JobServiceBusyException
     * pass through.
     */
    private WorkflowStatus submit(WorkflowSpec spec)
            throws StorageObjectException, NotReadyException, JobServiceBusyException {
        try {
            return jobService.submitAsync(spec);
        } catch (InvalidWorkflowSpecException e) {
            throw new StorageObjectException(e.getMessage(), e);
        }
    }

    /**
     * A synchronous run gives its final status, or StorageObjectException when it didn't succeed.
     */
    private WorkflowStatus run(WorkflowSpec spec, boolean isSynchronous, long maxWaitTimeMsecs)
            throws StorageObjectException, NotReadyException, WorkflowTimeoutException, JobServiceBusyException {
        if (!isSynchronous) {
            return submit(spec);
        }
        WorkflowStatus status;
        try {
            // A timeout propagates as WorkflowTimeoutException. A cancel, interrupt or shutdown
            // comes out of JobService.submit as WorkflowInterruptedException and is wrapped here.
            status = jobService.submit(spec, maxWaitTimeMsecs);
        } catch (InvalidWorkflowSpecException | WorkflowInterruptedException e) {
            throw new StorageObjectException(e.getMessage(), e);
        }
        // Any state other than SUCCESS fails, with every task error appended in order, as in
        // "Workflow id FAILED: first error: second error".
        if (status.getState() != JobState.SUCCESS) {
            StringBuilder message = new StringBuilder("Workflow " + status.getWorkflowId() + " " + status.getState());
            StaleObjectStateException stale = null;
            for (TaskError error : status.getErrors()) {
                message.append(": ").append(error.getErrorMessage());
                // The cause becomes a StaleObjectStateException for the last stale error, or stays
                // null when there is none.
                if (error.getErrorCode() == TaskErrorCode.WORKFLOW_FAILED_DUE_TO_STALE_STORAGE_OBJECT) {
                    stale = new StaleObjectStateException(error.getErrorMessage());
                }
            }
            throw new StorageObjectException(message.toString(), stale);
        }
        return status;
    }

    private void runSync(WorkflowSpec spec) throws StorageObjectException {
        try {
            // A wait of 0 means until the workflow ends, so a timeout is not expected; it is still
            // wrapped along with the other exceptions.
            run(spec, true, 0);
        } catch (NotReadyException | WorkflowTimeoutException | JobServiceBusyException e) {
            throw new StorageObjectException(e.getMessage(), e);
        }
    }

    @Override
    public StorageObject getStorageObjectById(String systemStorageObjectId)
            throws StorageObjectException, NotReadyException {
        // Fails once the service is shut down, even though the store itself could still answer.
        jobService.checkReady();
        return store.getWithChildren(systemStorageObjectId);
    }

    @Override
    public StorageObjectQueryResult getStorageObject(StorageObjectFilterSpec filterSpec)
            throws StorageObjectException, NotReadyException {
        List<StorageObject> matches = query(filterSpec);
        // totalRecords counts every match, while results hold only the page. For example, 12
        // matches with offset 10 and limit 2 give totalRecords 12 and two results.
        return result(ids(page(matches, filterSpec)), matches.size(), filterSpec);
    }

    @Override
    public StorageObjectQueryResult getStorageObjectWithChildren(StorageObjectFilterSpec rootSpec)
            throws StorageObjectException, NotReadyException {
        List<StorageObject> roots = query(rootSpec);
        // The page is cut from the roots before their descendants are added, so totalRecords
        // counts matching roots only, while results also hold the descendants.
        return result(store.withDescendants(ids(page(roots, rootSpec))), roots.size(), rootSpec);
    }

    @Override
    public List<String> getStorageObjectIds(StorageObjectFilterSpec filterSpec)
            throws StorageObjectException, NotReadyException {
        // Only the ids of the page, in sorted order.
        return ids(page(query(filterSpec), filterSpec));
    }

    private StorageObjectQueryResult result(List<String> ids, int totalRecords, StorageObjectFilterSpec spec) {
        // Insertion order keeps the id order; an object reached twice is kept once, as decided by
        // StorageObject's equality.
        Set<StorageObject> results = Sets.newLinkedHashSet();
        for (String id : ids) {
            StorageObject object = store.getWithChildren(id);
            // An id no longer in the store, for example one deleted since the query, is skipped.
            if (object != null) {
                results.add(object);
            }
        }
        // The offset is echoed back, or 0 when the spec gives none.
        return new StorageObjectQueryResult(results, totalRecords, offset(spec));
    }

    /**
     * The records that meet the spec's constraints (all of them, or any with OR), sorted.
     */
    private List<StorageObject> query(StorageObjectFilterSpec spec) throws NotReadyException {
        jobService.checkReady();
        List<StorageObject> matches = Lists.newArrayList();
        for (StorageObject object : store.getAll()) {
            // Any logical operation other than OR, null included, means every constraint must
            // hold.
            if (matches(object, spec.getFilterConstraints(), spec.getLogicalOp() == LogicalOperation.OR)) {
                matches.add(object);
            }
        }
        if (CollectionUtils.isNotEmpty(spec.getSortBy())) {
            // Only DESCENDING reverses the order; any other sort order, null included, sorts
            // ascending.
            matches.sort(sorter(spec.getSortBy(), spec.getSortOrder() == SortOrder.DESCENDING));
        }
        return matches;
    }

    private static int offset(StorageObjectFilterSpec spec) {
        return spec.getOffset() == null ? 0 : spec.getOffset();
    }

    private static List<StorageObject> page(List<StorageObject> matches, StorageObjectFilterSpec spec) {
        Integer limit = spec.getLimit();
        // A missing limit, or one above Constants.MAX_PAGE_SIZE, becomes MAX_PAGE_SIZE.
        if (limit == null || limit > Constants.MAX_PAGE_SIZE) {
            limit = Constants.MAX_PAGE_SIZE;
        }
        // from is clamped to the list size, so an offset past the end gives an empty page instead
        // of an exception: 5 matches with offset 7 give subList(5, 5). The page is a view of
        // matches.
        int from = Math.min(offset(spec), matches.size());
        return matches.subList(from, Math.min(matches.size(), from + limit));
    }

    private static boolean matches(StorageObject object, List<FilterConstraint> constraints, boolean any) {
        // No constraints match every object, whatever the operation.
        if (CollectionUtils.isEmpty(constraints)) {
            return true;
        }
        for (FilterConstraint constraint : constraints) {
            // Stops at the first constraint whose result equals the mode. Under AND (any false)
            // the first failure returns false, and under OR the first success returns true. If
            // nothing stops the loop, AND gives true and OR gives false.
            if (matches(object, constraint) == any) {
                return any;
            }
        }
        return !any;
    }

    private static boolean matches(StorageObject object, FilterConstraint constraint) {
        Object actual = property(object, constraint.getPropertyname());
        Object expected = constraint.getPropertyValue();
        // Computed for every operator. It is null when the values don't compare, for example a
        // String property against an Integer value, and that makes all four ordering operators
        // false.
        Integer order = compare(actual, expected);
        switch (constraint.getComparisonOp()) {
            case EQUALS:
                return valueEquals(actual, expected);
            case NOT_EQUALS:
                return !valueEquals(actual, expected);
            case GREATER_THAN:
                return order != null && order > 0;
            case GREATER_THAN_EQUALS:
                return order != null && order >= 0;
            case LESS_THAN:
                return order != null && order < 0;
            case LESS_THAN_EQUALS:
                return order != null && order <= 0;
            case CONTAINS:
                return contains(actual, expected);
            case NOT_CONTAINS:
                return !contains(actual, expected);
            case IN:
                // IN needs a collection as the value; any other value never matches.
                return expected instanceof Collection && containsValue((Collection<?>) expected, actual);
            default:
                // Any remaining operator is the negation of the IN test, so a value that is not a
                // collection matches every object.
                return !(expected instanceof Collection && containsValue((Collection<?>) expected, actual));
        }
    }

    /**
     * "id", "name" and "filePath" (a FileStorageObject's path), else the metadata value of that key.
     */
    private static Object property(StorageObject object, String name) {
        // The fixed fields are checked first; any other name is looked up in the metadata.
        if (Constants.ID_FIELD_STRING.equals(name)) {
            return object.getId();
        } else if (Constants.NAME_FIELD_STRING.equals(name)) {
            return object.getName();
        } else if (Constants.FS_FILE_PATH.equals(name)) {
            // A non-physical object has no path, so its filePath is null.
            return object.isPhysicalStorageObject() ? object.getPhysicalObject().getPath() : null;
        }
        return object.getMetadataProperties().get(name);
    }

    private static boolean valueEquals(Object actual, Object expected) {
        // Numbers compare by value across types, so Integer 3 equals Long 3, where Objects.equals
        // would say false.
        return actual instanceof Number && expected instanceof Number
                ? compare(actual, expected) == 0 : Objects.equals(actual, expected);
    }

    /**
     * Numbers compare by value, other values of one Comparable kind by their order; null when the two
     * don't compare.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Integer compare(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            Number a = (Number) actual;
            Number b = (Number) expected;
            // Integral pairs compare as long to keep precision, and any other number goes through
            // double. Integer 3 against Double 2.5 compares 3.0 with 2.5 and gives 1.
            return isIntegral(a) && isIntegral(b) ? Long.compare(a.longValue(), b.longValue())
                    : Double.compare(a.doubleValue(), b.doubleValue());
        }
        // expected must be an instance of actual's class: a String against a String compares, but
        // an Integer value against a String property gives null.
        if (actual instanceof Comparable && expected != null && actual.getClass().isInstance(expected)) {
            return ((Comparable) actual).compareTo(expected);
        }
        return null;
    }

    private static boolean isIntegral(Number number) {
        return number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte;
    }

    private static boolean contains(Object actual, Object expected) {
        // A String property matches on a substring of the value's text. A collection property
        // matches when one element equals the value by valueEquals, and anything else never
        // contains.
        if (actual instanceof String && expected != null) {
            return ((String) actual).contains(expected.toString());
        }
        return actual instanceof Collection && containsValue((Collection<?>) actual, expected);
    }

    /**
     * Uses valueEquals, so a list of Integer 1 and 2 contains Long 2.
     */
    private static boolean containsValue(Collection<?> values, Object value) {
        for (Object element : values) {
            if (valueEquals(element, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders by each property in turn; objects without the property come last in either order.
     */
    private static Comparator<StorageObject> sorter(List<String> sortBy, boolean descending) {
        return (first, second) -> {
            for (String name : sortBy) {
                Object a = property(first, name);
                Object b = property(second, name);
                // Nulls are handled before the direction is applied, so they sort last whether
                // ascending or descending; two nulls move on to the next property.
                if (a == null || b == null) {
                    if (a != b) {
                        return a == null ? 1 : -1;
                    }
                    continue;
                }
                Integer order = compare(a, b);
                // When the values don't compare, their text decides. Integer 10 against the String
                // "9" compares "10" with "9" and puts 10 first.
                int result = order != null ? order : a.toString().compareTo(b.toString());
                if (result != 0) {
                    return descending ? -result : result;
                }
            }
            // Objects equal on every property keep their list order, since List.sort is stable.
            return 0;
        };
    }

    @Override
    public WorkflowStatus submitAsyncWorkflow(WorkflowSpec spec)
            throws InvalidWorkflowSpecException, NotReadyException, JobServiceBusyException {
        // Passes the caller's spec straight through, unwrapped and without the checks the write
        // methods make.
        return jobService.submitAsync(spec);
    }

    @Override
    public WorkflowStatus submitWorkflow(WorkflowSpec spec, long maxWaitTimeMsecs) throws WorkflowTimeoutException,
            WorkflowInterruptedException, InvalidWorkflowSpecException, NotReadyException, JobServiceBusyException {
        // Returns a FAILED status rather than throwing; unlike run, nothing here turns it into a
        // StorageObjectException.
        return jobService.submit(spec, maxWaitTimeMsecs);
    }

    @Override
    public WorkflowStatus getWorkflowStatus(String workflowId) throws NotReadyException {
        return jobService.getStatus(workflowId);
    }

    /**
     * A new instance of the manager's task of that name, working on this manager's records.
     */
    @Override
    public Task getTaskByName(String taskName) throws InvocationTaskException {
        // String.valueOf turns null into the text "null", so a null name reaches default instead
        // of throwing NullPointerException.
        switch (String.valueOf(taskName)) {
            case CreateStorageObjectsTask.NAME:
                // Each call builds a new instance bound to this manager's store.
                return new CreateStorageObjectsTask(store);
            case CreatePhysicalObjectsTask.NAME:
                return new CreatePhysicalObjectsTask(store);
            case UpdateStorageObjectsTask.NAME:
                return new UpdateStorageObjectsTask(store);
            case MovePhysicalObjectsTask.NAME:
                return new MovePhysicalObjectsTask(store);
            case DeleteStorageObjectsTask.NAME:
                return new DeleteStorageObjectsTask(store);
            case DeletePhysicalObjectsTask.NAME:
                return new DeletePhysicalObjectsTask(store);
            case ReSyncStorageObjectsTask.NAME:
                return new ReSyncStorageObjectsTask(store);
            default:
                throw new InvocationTaskException("No task is named " + taskName);
        }
    }

    @Override
    public List<WorkflowStatus> getCurrentWorkflows(JobType jobType, String workflowName) throws NotReadyException {
        return jobService.getWorkflows(jobType, workflowName);
    }

    /**
     * The workflows of these job types that target an object whose id meets the constraint, or one
     * of its descendants.
     */
    @Override
    public List<WorkflowStatus> getCurrentWorkflows(List<JobType> jobTypes, FilterConstraint constraint)
            throws StorageObjectException, NotReadyException {
        // Fails before scanning the store once the service is shut down.
        jobService.checkReady();
        List<String> ids = Lists.newArrayList();
        for (StorageObject object : store.getAll()) {
            if (matches(object, constraint)) {
                ids.add(object.getId());
            }
        }
        // A workflow matches when any of its target ids is a matching id or a descendant of one,
        // so a constraint on a volume's id also finds a workflow that targets only one of its
        // disks.
        return jobService.getWorkflows(jobTypes, store.withDescendants(ids));
    }

    @Override
    public void cancelWorkflow(String workflowId) throws WorkflowRuntimeException, NotReadyException {
        // Throws WorkflowRuntimeException for a workflow that is unknown or has already finished.
        jobService.cancel(workflowId);
    }
}
