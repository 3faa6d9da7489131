package com.pelvemex.oms;

import com.pelvemex.oms.exception.InvalidWorkflowSpecException;
import com.pelvemex.oms.exception.InvocationTaskException;
import com.pelvemex.oms.exception.JobServiceBusyException;
import com.pelvemex.oms.exception.NotReadyException;
import com.pelvemex.oms.exception.StorageObjectException;
import com.pelvemex.oms.exception.WorkflowInterruptedException;
import com.pelvemex.oms.exception.WorkflowRuntimeException;
import com.pelvemex.oms.exception.WorkflowTimeoutException;
import com.pelvemex.oms.job.JobType;
import com.pelvemex.oms.job.Task;
import com.pelvemex.oms.job.WorkflowSpec;
import com.pelvemex.oms.job.WorkflowStatus;
import com.pelvemex.tso.StorageObject;

import java.util.List;

/**
 * The StorageObjectManager interface defines the operations that service specific CRUD operations operate as. These
 * include create, update, delete, and get (findById and filterQuery).
 * Any operation on the StorageObject database entity records must perform the CRUD operation and create a workflow or,
 * an exception should be thrown.
 */
public interface StorageObjectManager {

    /**
     * Create a new storage object defined by a StorageObject, propagating the instance creation to downstream services.
     * If a storage object with with key object fields identical to systemStorageObject exists, then this call is a no op.
     * @param systemStorageObject   Object record to be added to the database
     * @return                      The system-generated Id of the newly created storageObject record.
     * @throws StorageObjectException if creation fails
     */
    String create(StorageObject systemStorageObject) throws StorageObjectException;

    /**
     * Create a new storage object defined by a StorageObject, propagating the instance creation to downstream services asynchronously.
     * The API will return a WorkflowStatus immediately.
     * The result of the creation can be queried through this WorkflowStatus or the server can inovoke a client's EventClient callbacks.
     * If a storageObject with with key object fields identical to systemStorageObject exists, then this call is a no op.
     * @param systemStorageObject   Object record to be added to the database
     * @param workflowType          Defines the workflowName to differentiate this operation. If null then the system determines a workflowName
     * @return                      {@link WorkflowStatus} of the create operation
     * @throws StorageObjectException if creation fails
     * @throws NotReadyException If service is not ready to serve requests.
     * @throws JobServiceBusyException If JobService is busy and cannot serve request at this time. Try again later
     */
    WorkflowStatus createAsync(StorageObject systemStorageObject, String workflowType) throws StorageObjectException,
            NotReadyException, JobServiceBusyException;

    /**
     * Mark the StorageObject defined by systemStorageObject to reflect the storage object state. Propagate the instance creation to downstream services.
     * If a storage object with with key object fields identical to systemStorageObject exists, then this call is a no op.
     * @param systemStorageObject           StorageObject record to be marked
     * @param isSynchronous                 Specifies whether this method should block or return
     * @param workflowType                  Defines the workflowName to differentiate this operation. If null then the system determines a workflowName
     * @param  maxWaitTimeMsecs             Maximum number of milliseconds to wait for the entire request before responding to client.
     *                                      A value of zero mean millisec wait will result in standard task timeouts across all sub tasks executed.
     * @return                              {@link WorkflowStatus} of the create operation
     * @throws StorageObjectException       if creation fails or is invalid
     * @throws WorkflowTimeoutException     If workflow takes too long to run specially for synchronous calls
     * @throws NotReadyException            If service is not ready to serve requests.
     * @throws JobServiceBusyException      If JobService is busy and cannot serve request at this time. Try again later
     */
    WorkflowStatus createAsync(StorageObject systemStorageObject, boolean isSynchronous, String workflowType,
            long maxWaitTimeMsecs) throws StorageObjectException, NotReadyException, WorkflowTimeoutException,
            JobServiceBusyException;

    /**
     * Update the service-specific storageObject in database. This will handle propagating the instance update to downstream services.
     * If invalid storageObject of same type does not exist then this throws StorageObjectException.
     * @param systemStorageObject           Object representing the instance to modify
     * @throws StorageObjectException       if opereation failed
     */
    void update(StorageObject systemStorageObject) throws StorageObjectException;

    /**
     * Update the service-specific storageObject in database. This will handle propagating the instance update to downstream services asynchronously.
     * This API will return a WorkflowStatus immediately. The result of this call can be retrieved either through the WorkflowStatus or via a callback to
     * a client's EventClient.
     * If invalid storageObject of same type does not exist then this throws StorageObjectException.
     * @param systemStorageObject   Object representing the instance to modify. Must exist in system.
     * @param workflowType          Defines the workflowName to differentiate this operation. If null then the system determines a workflowName
     * @return                      {@link WorkflowStatus} of the update operation
     * @throws StorageObjectException if opereation failed
     * @throws NotReadyException If service is not ready to serve requests.
     * @throws JobServiceBusyException If JobService is busy and cannot serve request at this time. Try again later
     */
    WorkflowStatus updateAsync(StorageObject systemStorageObject, String workflowType) throws StorageObjectException,
            NotReadyException, JobServiceBusyException;

    /**
     * Update the service-specific storageObject in database. This will handle propagating the instance update to downstream services asynchronously.
     * This API will return a WorkflowStatus immediately. The result of this call can be retrieved either through the WorkflowStatus or via a callback to
     * a client's EventClient.
     * If invalid storageObject of same type does not exist then this throws StorageObjectException.
     * @param systemStorageObject   Object representing the instance to modify. Must exist in system.
     * @param isSynchronous           Specifies whether this method should block or return
     * @param workflowType          Defines the workflowName to differentiate this operation. If null then the system determines a workflowName
     * @param maxWaitTimeMsecs      Maximum number of milliseconds to wait for the entire request before responding to client.
     *                              A value of zero mean millisec wait will result in standard task timeouts across all sub tasks executed.
     * @return                      {@link WorkflowStatus} of the update operation
     * @throws StorageObjectException   if opereation failed
     * @throws WorkflowTimeoutException If workflow takes too long to run specially for synchronous calls
     * @throws NotReadyException    If service is not ready to serve requests.
     * @throws JobServiceBusyException If JobService is busy and cannot serve request at this time. Try again later
     */
    WorkflowStatus updateAsync(StorageObject systemStorageObject, boolean isSynchronous, String workflowType,
            long maxWaitTimeMsecs) throws StorageObjectException, NotReadyException, WorkflowTimeoutException,
            JobServiceBusyException;

    /**
     * Updates the internal representation of the service-specific storageObjects.
     * This will not propagate the updates to the downstream services by design.
     * @param systemStorageObjects    Objects to update in the database.
     * @throws StorageObjectException if opereation failed
     */
    void updateStorageObjectsOnly(List<StorageObject> systemStorageObjects) throws StorageObjectException;

    /**
     * Updates the internal representation of the service-specific storageObjects asynchronously.
     * The operation is handled by the async job created by this workflow.
     * This will not propagate the updates to the downstream services by design.
     * @param systemStorageObjects  Objects to update in the database.
     * @param workflowType          Defines the workflowName to differentiate this operation. If null then the system determines a workflowName
     * @return The {@link WorkflowStatus} operation being executed.
     * @throws StorageObjectException If this operation fails
     * @throws NotReadyException If service is not ready to serve requests.
     * @throws JobServiceBusyException If JobService is busy and cannot serve request at this time. Try again later
     */
    WorkflowStatus updateStorageObjectsOnlyAsync(List<StorageObject> systemStorageObjects, String workflowType)
            throws StorageObjectException, NotReadyException, JobServiceBusyException;

    /**
     * Updates the internal representation of the service-specific storageObjects asynchronously.
     * The operation is handled by the async job created by this workflow.
     * This will not propagate the updates to the downstream services by design.
     * @param systemStorageObjects  Objects to update in the database.
     * @param isSynchronous           Specifies whether this method should block or return
     * @param workflowType          Defines the workflowName to differentiate this operation. If null then the system determines a workflowName
     * @param  maxWaitTimeMsecs     Maximum number of milliseconds to wait for the entire request before responding to client.
     *                              A value of zero mean millisec wait will result in standard task timeouts across all sub tasks executed.
     * @return The {@link WorkflowStatus} operation being executed.
     * @throws StorageObjectException         If this operation fails
     * @throws WorkflowTimeoutException     If workflow takes too long to run specially for synchronous calls
     * @throws NotReadyException             If service is not ready to serve requests.
     * @throws JobServiceBusyException      If JobService is busy and cannot serve request at this time. Try again later
     */
    WorkflowStatus updateStorageObjectsOnlyAsync(List<StorageObject> systemStorageObjects, boolean isSynchronous,
            String workflowType, long maxWaitTimeMsecs) throws StorageObjectException, NotReadyException,
            WorkflowTimeoutException, JobServiceBusyException;

    /**
     * Update the service-specific storageObject in database.
     * The manager of the StorageObject is responsible for issuing the required service-specific queries to synchronize
     * the data with its service.
     * @param systemStorageObject   Object to synchronize
     * @throws StorageObjectException if the operation fails
     */
    void reSync(StorageObject systemStorageObject) throws StorageObjectException;

    /**
     * Delete storage object by id
     * @param systemStorageObjectId Id of the object to delete
     * @throws StorageObjectException if the delete operation fails
     */
    void delete(String systemStorageObjectId) throws StorageObjectException;

    /**
     * Delete storage objects in list of object IDs asynchronously.
     * @param systemStorageObjectIds Ids of the objects to delete
     * @param workflowType          Defines the workflowName to differentiate this operation. If null then the system determines a workflowName
     * @return   The {@link WorkflowStatus} operation being executed.
     * @throws StorageObjectException      if the delete operation fails.
     * @throws NotReadyException            If service is not ready to serve requests.
     * @throws JobServiceBusyException       If JobService is busy and cannot serve request at this time. Try again later
     */
    WorkflowStatus deleteAsync(List<String> systemStorageObjectIds, String workflowType) throws StorageObjectException,
            NotReadyException, JobServiceBusyException;

    /**
     * Delete storage objects in list of object IDs asynchronously.
     * @param systemStorageObjectIds Ids of the objects to delete
     * @param isSynchronous               Specifies whether this method should block or return
     * @param workflowType          Defines the workflowName to differentiate this operation. If null then the system determines a workflowName
     * @param  maxWaitTimeMsecs     Maximum number of milliseconds to wait for the entire request before responding to client.
     *                                  A value of zero mean millisec wait will result in standard task timeouts across all sub tasks executed.
     * @return The {@link WorkflowStatus} operation being executed.
     * @throws StorageObjectException       if the delete operation fails.
     * @throws WorkflowTimeoutException     If workflow takes too long to run specially for synchronous calls
     * @throws NotReadyException            If service is not ready to serve requests.
     * @throws JobServiceBusyException If JobService is busy and cannot serve request at this time. Try again later
     */
    WorkflowStatus deleteAsync(List<String> systemStorageObjectIds, boolean isSynchronous, String workflowType,
            long maxWaitTimeMsecs) throws StorageObjectException, NotReadyException, WorkflowTimeoutException,
            JobServiceBusyException;

    /**
     * For an EventClient to retrieve instances of StorageOject using object IDs
     * @param systemStorageObjectId    Retrieve the StorageObject with the given ObjectId
     * @return The StorageObject with the given id
     * @throws StorageObjectException if the query fails
     * @throws NotReadyException If service is not ready to serve requests.
     */
    StorageObject getStorageObjectById(String systemStorageObjectId) throws StorageObjectException, NotReadyException;

    /**
     * Query common records for all internal tables for certain StorageObject Manager.
     * StorageObject(s) that satisfy the filters and constraints are returned.
     * @param filterSpec    Filters, pagination and sorting of the query
     * @return StorageOjectQueryResult instance containing records satisfying the query
     */
    StorageObjectQueryResult getStorageObject(StorageObjectFilterSpec filterSpec) throws StorageObjectException,
            NotReadyException;

    /**
     * Query common records for all internal tables for certain StorageObject Manager recursivley.
     * StorageObject(s) that satisfy the filters and constraints are returned,
     * then this api runs again on children of these recieved objects. Filter is only applied the first time.
     * @param rootSpec      Filters, pagination and sorting of the root query
     * @return StorageOjectQueryResult instance containing records satisfying the query
     */
    StorageObjectQueryResult getStorageObjectWithChildren(StorageObjectFilterSpec rootSpec) throws StorageObjectException,
            NotReadyException;

    /**
     * Query common records for all internal tables for certain StorageObject Manager.
     * StorageObject(s) IDs that satisfy the filters and constraints are returned.
     * @param filterSpec    Filters, pagination and sorting of the query
     * @return List of Ids of StorageObject records satisfying this query
     */
    List<String> getStorageObjectIds(StorageObjectFilterSpec filterSpec) throws StorageObjectException, NotReadyException;

    /**
     * Submit Asynchronous service-debined workflow to the JobService to be executed asynchronously.
     * @param spec      Serialized workflow specification to be executed.
     * @return          The WorkflowStatus of the submitted workflow is returned.
     *                  In the case of Asynchronous workflow, the UI client gets this WorkflowStatus
     *                  for each WorkflowSpec.
     * @throws InvalidWorkflowSpecException If workflow specs are invalid
     * @throws NotReadyException            If service is not ready to serve requests.
     * @throws JobServiceBusyException      If JobService is busy and cannot serve request at this time. Try again later
     */
    WorkflowStatus submitAsyncWorkflow(WorkflowSpec spec) throws InvalidWorkflowSpecException, NotReadyException, JobServiceBusyException;


    /**
     * Submit Synchronous service-debined workflow to the JobService to be executed.
     * Blocks until workflow is complete and returns the reason as WorkflowStatus.
     * @param spec      Serialized workflow specification to be executed.
     * @return          The WorkflowStatus of the submitted workflow is returned.
     *                  In the case of synchronous workflow, the UI client gets this WorkflowStatus
     *                  for each WorkflowSpec for information purpose only.
     *                  This status does not represent the status of the workflow.
     * @param  maxWaitTimeMsecs     Maximum number of milliseconds to wait for the entire request before responding to client.
     *                                  A value of zero mean millisec wait will result in standard task timeouts across all sub tasks executed.
     * @throws WorkflowTimeoutException If task takes too long or InvocationTaskException from the workflow
     * @throws WorkflowInterruptedException If workflow is aborted. For ex. number of retries expire or server shuts down
     * @throws InvalidWorkflowSpecException If workflow specs are invalid
     * @throws JobServiceBusyException If JobService is busy and cannot serve request at this time. Try again later
     */
    WorkflowStatus submitWorkflow(WorkflowSpec spec, long maxWaitTimeMsecs) throws WorkflowTimeoutException,
            WorkflowInterruptedException, InvalidWorkflowSpecException, NotReadyException,
            JobServiceBusyException;

    /**
     * Get WorkflowStatus for the workflow running in Job Service by the given workflowId.
     * @param workflowId    Id of the workflow
     * @return The WorkflowStatus of the workflow
     * @throws NotReadyException    If service is not ready to serve requests.
     */
    WorkflowStatus getWorkflowStatus(String workflowId) throws NotReadyException;

    /**
     * Get the Task with the given name
     * @param taskName  Name of the task
     * @return The Task with the given name
     */
    public Task getTaskByName(String taskName) throws InvocationTaskException;

    /**
     * Fetch WorkflowStatus of all workflows in the Database of provided job type.
     * @param jobType       Job type of the workflows
     * @param workflowName  Name of the workflows
     * @return WorkflowStatus of the matching workflows
     */
    List<WorkflowStatus> getCurrentWorkflows(JobType jobType, String workflowName) throws NotReadyException;

    /**
     * Query WorkflowStatus references for all workflows related to StorageObject entities and
     * it's children provided by the id attribute matching a constraint.
     * @param jobTypes      Job types of the workflows
     * @param constraint    Constraint the id attribute must match
     * @return WorkflowStatus of the matching workflows
     * @throws StorageObjectException if the query fails
     */
    List<WorkflowStatus> getCurrentWorkflows(List<JobType> jobTypes, FilterConstraint constraint)
            throws StorageObjectException, NotReadyException;

    /**
     * Cancel running workflow with the given id.
     * @param workflowId    Id of the workflow to cancel
     * @throws WorkflowRuntimeException If failed to cancel workflow, e.g. one that has already finished or hasn't even started
     * @throws NotReadyException        If service is not ready to serve requests.
     */
    void cancelWorkflow(String workflowId) throws WorkflowRuntimeException, NotReadyException;
}
