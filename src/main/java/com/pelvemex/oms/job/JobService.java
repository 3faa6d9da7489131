/*
 * Accepts workflow specs, gives each a generated id, records it in a map and hands it to a thread
 * pool whose workers run it. start is the shared path for submitAsync and submit: it checks
 * readiness and the spec, registers the workflow, then queues it, undoing the registration when
 * the queue refuses. submit then blocks on the workflow until it ends or the wait runs out.
 * Lookups, cancel and shutdown act on the same map and pool. The volatile shutdown flag makes
 * every public call fail with NotReadyException once shutdown has begun.
 */
package com.pelvemex.oms.job;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.pelvemex.oms.exception.InvalidWorkflowSpecException;
import com.pelvemex.oms.exception.JobServiceBusyException;
import com.pelvemex.oms.exception.NotReadyException;
import com.pelvemex.oms.exception.WorkflowInterruptedException;
import com.pelvemex.oms.exception.WorkflowRuntimeException;
import com.pelvemex.oms.exception.WorkflowTimeoutException;
import com.pelvemex.oms.utils.StorageObjectIdGenerator;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;

/**
 * Runs {@link Workflow}s on a fixed pool of worker threads behind a bounded queue, and keeps the
 * status of every workflow it was given until it shuts down.
 */
public class JobService {

  /**
   * Used by the no-argument constructor. While the first four workflows still run, later ones wait
   * in the queue, and the 105th workflow is refused.
   */
  public static final int DEFAULT_WORKER_COUNT = 4;
  public static final int DEFAULT_QUEUE_SIZE = 100;

  private static final String SERVICE_NAME = "JobService";
  private static final String WORKFLOW_ID_PREFIX = "WF";

  private final ThreadPoolExecutor executor;
  /**
   * Guarded by synchronizing on itself, and kept in submission order. Entries are removed only
   * when the pool refuses a workflow, so the map grows for the service's lifetime.
   */
  private final Map<String, Workflow> workflows = Maps.newLinkedHashMap();
  /**
   * volatile so that workers and callers on other threads see shutdown at once.
   */
  private volatile boolean shutdown;

  public JobService() {
    this(DEFAULT_WORKER_COUNT, DEFAULT_QUEUE_SIZE);
  }

  public JobService(int workerCount, int queueSize) {
    // Core and maximum sizes are equal, so the pool has exactly workerCount threads. With the
    // bounded queue and the executor's default rejection, a full queue throws
    // RejectedExecutionException. Daemon threads don't keep the JVM alive.
    this.executor = new ThreadPoolExecutor(workerCount, workerCount, 0L, TimeUnit.MILLISECONDS,
        new ArrayBlockingQueue<Runnable>(queueSize),
        new ThreadFactoryBuilder().setNameFormat(SERVICE_NAME + "-worker-%d").setDaemon(true).build());
  }

  /**
   * Queues the workflow and returns its status at once.
   */
  public WorkflowStatus submitAsync(WorkflowSpec spec)
      throws InvalidWorkflowSpecException, NotReadyException, JobServiceBusyException {
    return start(spec).getStatus();
  }

  /**
   * Runs the workflow and waits up to maxWaitTimeMsecs (0: until it ends) for its final status,
   * SUCCESS or FAILED.
   */
  public WorkflowStatus submit(WorkflowSpec spec, long maxWaitTimeMsecs)
      throws WorkflowTimeoutException, WorkflowInterruptedException, InvalidWorkflowSpecException,
      NotReadyException, JobServiceBusyException {
    Workflow workflow = start(spec);
    // The status object is taken up front and read after the wait for the final state.
    WorkflowStatus status = workflow.getStatus();
    try {
      if (!workflow.await(maxWaitTimeMsecs)) {
        throw new WorkflowTimeoutException("Workflow " + status.getWorkflowId()
            + " did not finish within " + maxWaitTimeMsecs + " ms");
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new WorkflowInterruptedException("Interrupted waiting for " + status.getWorkflowId(), e);
    }
    // A cancelled or interrupted workflow, or any unsuccessful end after shutdown, counts as an
    // interruption. A plain FAILED end is returned as a status for the caller to inspect.
    if (status.getState() == JobState.CANCELLED || workflow.isInterrupted()
        || (shutdown && status.getState() != JobState.SUCCESS)) {
      throw new WorkflowInterruptedException("Workflow " + status.getWorkflowId() + " ended "
          + status.getState());
    }
    return status;
  }

  private Workflow start(WorkflowSpec spec)
      throws InvalidWorkflowSpecException, NotReadyException, JobServiceBusyException {
    checkReady();
    // Checked here so a bad spec is rejected before an id is spent or anything is queued.
    if (spec == null || spec.getTransitionSpec() == null || spec.getJobType() == null) {
      throw new InvalidWorkflowSpecException("A workflow spec needs a transition chain and a job type: "
          + spec);
    }
    String id = StorageObjectIdGenerator.getInstance().generateFormattedId(null, WORKFLOW_ID_PREFIX);
    Workflow workflow = new Workflow(id, spec);
    // Registered before execute, so a worker or a getStatus call can already find it.
    synchronized (workflows) {
      workflows.put(id, workflow);
    }
    try {
      executor.execute(workflow);
    } catch (RejectedExecutionException e) {
      synchronized (workflows) {
        workflows.remove(id);
      }
      // A refusal during shutdown reports NotReadyException rather than a full queue.
      checkReady();
      throw new JobServiceBusyException(SERVICE_NAME + " queue is full", e);
    }
    return workflow;
  }

  /**
   * The status of the workflow with this id, or null for an id this service never ran.
   */
  public WorkflowStatus getStatus(String workflowId) throws NotReadyException {
    checkReady();
    Workflow workflow;
    synchronized (workflows) {
      workflow = workflows.get(workflowId);
    }
    // A finished workflow still answers, because only refused workflows are ever removed from the
    // map.
    return workflow == null ? null : workflow.getStatus();
  }

  /**
   * Statuses of the workflows of this job type and tag; null matches any.
   */
  public List<WorkflowStatus> getWorkflows(JobType jobType, String tag) throws NotReadyException {
    List<WorkflowStatus> result = Lists.newArrayList();
    for (Workflow workflow : workflows()) {
      WorkflowSpec spec = workflow.getSpec();
      if ((jobType == null || jobType == spec.getJobType()) && (tag == null || tag.equals(spec.getTag()))) {
        result.add(workflow.getStatus());
      }
    }
    return result;
  }

  /**
   * Statuses of the workflows of these job types (null: any) that target any of these ids.
   */
  public List<WorkflowStatus> getWorkflows(List<JobType> jobTypes, Collection<String> targetTsoIds)
      throws NotReadyException {
    List<WorkflowStatus> result = Lists.newArrayList();
    for (Workflow workflow : workflows()) {
      WorkflowSpec spec = workflow.getSpec();
      // A spec without target ids never matches, and neither does an empty id collection.
      if ((jobTypes == null || jobTypes.contains(spec.getJobType())) && spec.getTargetTsoIds() != null
          && CollectionUtils.containsAny(spec.getTargetTsoIds(), targetTsoIds)) {
        result.add(workflow.getStatus());
      }
    }
    return result;
  }

  private List<Workflow> workflows() throws NotReadyException {
    checkReady();
    synchronized (workflows) {
      // Returns a copy, so callers iterate outside the lock while new workflows are added.
      return Lists.newArrayList(workflows.values());
    }
  }

  /**
   * Cancels the workflow before its next task; a queued one never starts.
   */
  public void cancel(String workflowId) throws WorkflowRuntimeException, NotReadyException {
    checkReady();
    Workflow workflow;
    synchronized (workflows) {
      workflow = workflows.get(workflowId);
    }
    // workflow.cancel decides whether the workflow can still be cancelled; false means it has
    // already ended.
    if (workflow == null || !workflow.cancel()) {
      throw new WorkflowRuntimeException("Workflow " + workflowId + " is unknown or has finished");
    }
    // remove succeeds only for a workflow still waiting in the queue. No worker will then run it,
    // so its state is set to CANCELLED here.
    if (executor.remove(workflow)) {
      workflow.abort(JobState.CANCELLED);
    }
  }

  public void checkReady() throws NotReadyException {
    if (shutdown) {
      throw new NotReadyException(SERVICE_NAME, "it has shut down");
    }
  }

  /**
   * Stops the workers; the workflows they were running, and those still queued, end FAILED.
   */
  public void shutdown() {
    shutdown = true;
    // shutdownNow interrupts running workers and returns the queued workflows that never started.
    // The cast holds because only Workflow objects are ever queued.
    for (Runnable queued : executor.shutdownNow()) {
      ((Workflow) queued).abort(JobState.FAILED);
    }
  }
}
