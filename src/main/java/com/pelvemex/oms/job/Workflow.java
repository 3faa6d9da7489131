/*
 * Runs one job as a chain of tasks on whichever thread calls run, while other threads may read its
 * status, cancel it or wait for it. run moves the state from QUEUED to RUNNING, walks the
 * transitions in runChain, reverts the tasks that ran unless the chain succeeded, calls the spec's
 * post-execution step, and then calls finish, which sets the final state and releases await. Tasks
 * reach the shared data and result maps through the WorkflowContext methods, and getErrors merges
 * the errors of the tasks with those the run records itself. Two one-shot latches carry signals
 * between threads: cancel counts down cancelled, and finish counts down done.
 */
package com.pelvemex.oms.job;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * One run of one {@link WorkflowSpec}: walks its chain of transitions, giving each task this context,
 * and keeps the run's {@link WorkflowStatus} current. On failure or cancellation the tasks that ran
 * are reverted, newest first; the spec's post-execution step runs last.
 */
public class Workflow implements WorkflowContext, Runnable {

  private final WorkflowSpec spec;
  private final WorkflowStatus status;
  private final Map<Integer, Object> dataMap;
  private final Map<Integer, Object> resultMap;
  /**
   * Holds each task at most once, in the order it first ran; revert walks it backwards and
   * getErrors reads each task's errors from it.
   */
  private final List<Task> ranTasks = Lists.newArrayList();
  private final List<TaskError> workflowErrors = Lists.newArrayList();
  /**
   * runChain checks this latch before every task and waits on it between retries, so a cancel also
   * cuts a retry delay short.
   */
  private final CountDownLatch cancelled = new CountDownLatch(1);
  /**
   * Counted down only in finish; await blocks on it.
   */
  private final CountDownLatch done = new CountDownLatch(1);
  /**
   * Volatile because the run thread writes it and other threads read it through getCurrentSpec.
   */
  private volatile TransitionSpec currentSpec;
  private volatile boolean interrupted;

  public Workflow(String id, WorkflowSpec spec) {
    this.spec = spec;
    // Maps.newHashMap copies the entries one level deep, so tasks writing here leave the spec's
    // map unchanged, although the values inside are shared.
    this.dataMap = Collections.synchronizedMap(MapUtils.isEmpty(spec.getDataMap())
        ? Maps.<Integer, Object>newHashMap() : Maps.newHashMap(spec.getDataMap()));
    this.resultMap = Collections.synchronizedMap(Maps.<Integer, Object>newHashMap());
    // Progress starts at 0, and the state stays QUEUED until run or abort.
    this.status = new WorkflowStatus(id, JobState.QUEUED, 0, spec.getTag(), spec.getJobType());
    this.status.setResults(resultMap);
    this.status.setErrors(getErrors());
  }

  public WorkflowSpec getSpec() {
    return spec;
  }

  public WorkflowStatus getStatus() {
    return status;
  }

  /**
   * True when the run ended because a task used up its retries or its thread was interrupted (the
   * job service shut down under it).
   */
  public boolean isInterrupted() {
    return interrupted;
  }

  @Override
  public void run() {
    // Stays FAILED until runChain returns, so an exception from runChain, revert or postExecute
    // still ends the run as FAILED through the finally block.
    JobState end = JobState.FAILED;
    try {
      // Synchronized with cancel: if cancel already set CANCEL_PENDING, the state is left alone,
      // and runChain sees the counted-down latch and returns CANCELLED before the first task.
      synchronized (this) {
        if (status.getState() == JobState.QUEUED) {
          status.setState(JobState.RUNNING);
        }
      }
      end = runChain();
      if (end != JobState.SUCCESS) {
        revert();
      }
      // The post-execution step runs whatever the outcome, after any revert.
      if (spec.getPostExecutionInstance() != null) {
        spec.getPostExecutionInstance().postExecute();
      }
    } finally {
      finish(end);
    }
  }

  private JobState runChain() {
    TransitionSpec transition = spec.getTransitionSpec();
    int finished = 0;
    while (transition != null) {
      // Checked before each task, not during one, so a cancel never stops a task that is
      // executing.
      if (cancelled.getCount() == 0) {
        return JobState.CANCELLED;
      }
      if (Thread.currentThread().isInterrupted()) {
        return interruptedRun();
      }
      currentSpec = transition;
      Task task = transition.getTask();
      task.setWorkflowContext(this);
      // A task that runs again on a retry, or is met again later in the chain, is listed once and
      // so is reverted once.
      if (!ranTasks.contains(task)) {
        ranTasks.add(task);
      }
      // Called before execute to show the task's name, and again after it to show the retry count
      // that execute may have changed.
      updateStatusForTask(task, null);
      try {
        task.execute();
      } catch (Exception e) {
        task.setOutcome(TaskOutcome.FINISHED_FAILED);
        recordError(new TaskError(0, "Task " + task.getName() + " failed", e));
      }
      TransitionSpec next = transition.next();
      updateStatusForTask(task, null);
      // Getting the same transition back means a retry: the loop waits out the task's retry delay
      // on the cancel latch, which cancel wakes early, and then loops to the cancel check.
      if (next == transition) {
        try {
          cancelled.await(task.getRetryDelay(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
          // The exception clears the thread's interrupt flag, but the run still ends FAILED with
          // interrupted set.
          return interruptedRun();
        }
        continue;
      }
      // The chain ends early here: a RETRY outcome marks the run interrupted, CANCELLED ends it as
      // cancelled, and any other outcome fails it.
      if (next == null && task.getOutcome() != TaskOutcome.FINISHED_OK) {
        interrupted = task.getOutcome() == TaskOutcome.RETRY;
        return task.getOutcome() == TaskOutcome.CANCELLED ? JobState.CANCELLED : JobState.FAILED;
      }
      finished++;
      // Progress counts the transitions left along nextTransition. Example: in a chain of three,
      // after the first finished=1 and length=2, giving 100*1/3 ≈ 33.3; after the last, next is
      // null, giving 100*3/3 = 100.
      status.setProgressPercent(100f * finished / (finished + length(next)));
      transition = next;
    }
    return JobState.SUCCESS;
  }

  /**
   * Used both for an interrupted thread and by abort; the error joins the merged error list and
   * the run ends FAILED.
   */
  private JobState interruptedRun() {
    interrupted = true;
    recordError(new TaskError(TaskErrorCode.WORKFLOW_INTERRUPTED_EXCEPTION,
        "Workflow " + status.getWorkflowId() + " was interrupted", null));
    return JobState.FAILED;
  }

  private static int length(TransitionSpec transition) {
    int count = 0;
    for (TransitionSpec t = transition; t != null; t = t.nextTransition) {
      count++;
    }
    return count;
  }

  private void revert() {
    // Reverts a copy of the list, newest first; a failing revert is recorded and the older tasks
    // are still reverted.
    for (Task task : Lists.reverse(Lists.newArrayList(ranTasks))) {
      try {
        task.revert();
      } catch (Exception e) {
        recordError(new TaskError(TaskErrorCode.WORKFLOW_REVERT_ERROR_CODE,
            "Failed to revert task " + task.getName(), e));
      }
    }
  }

  /**
   * Synchronized with cancel, so once the state is terminal, cancel returns false instead of
   * setting CANCEL_PENDING over it.
   */
  private synchronized void finish(JobState end) {
    if (end == JobState.SUCCESS) {
      // Any other end keeps the progress it reached.
      status.setProgressPercent(100);
    }
    // Errors are merged once more here, after revert and the post-execution step may have added
    // some.
    status.setErrors(getErrors());
    status.setState(end);
    // This is the last step, so a thread returning from await sees the final state and errors.
    done.countDown();
  }

  /**
   * Asks the run to stop before its next task: CANCEL_PENDING until it does. False when it has
   * already finished.
   */
  public synchronized boolean cancel() {
    if (status.getState().isInTerminalState()) {
      return false;
    }
    status.setState(JobState.CANCEL_PENDING);
    // Wakes a retry wait in runChain at once.
    cancelled.countDown();
    return true;
  }

  /**
   * Ends a run that never started, for example one the job service dropped from its queue.
   */
  public void abort(JobState end) {
    // Only FAILED records the interrupted error and sets isInterrupted; any other state just ends
    // the run.
    if (end == JobState.FAILED) {
      interruptedRun();
    }
    finish(end);
  }

  /**
   * Waits for the run to end, at most maxWaitTimeMsecs (0: until the end); true when it ended.
   */
  public boolean await(long maxWaitTimeMsecs) throws InterruptedException {
    if (maxWaitTimeMsecs <= 0) {
      done.await();
      return true;
    }
    return done.await(maxWaitTimeMsecs, TimeUnit.MILLISECONDS);
  }

  @Override
  public void updateStatusForTask(Task task, String errorString) {
    status.setCurrentTaskName(task.getName());
    status.setCurrentRetryCount(task.getRetryCount());
    if (errorString != null) {
      // A reported error string becomes a workflow error with code 0.
      recordError(new TaskError(0, errorString, null));
    }
  }

  private void recordError(TaskError error) {
    synchronized (workflowErrors) {
      workflowErrors.add(error);
    }
    // The status gets a freshly merged list each time, with task errors first.
    status.setErrors(getErrors());
  }

  @Override
  public Map<Integer, Object> getDataMap() {
    return dataMap;
  }

  @Override
  public Map<Integer, Object> getResultMap() {
    return resultMap;
  }

  /**
   * The errors of the tasks that ran, then those the workflow recorded itself.
   */
  @Override
  public List<TaskError> getErrors() {
    List<TaskError> errors = Lists.newArrayList();
    // Walks a copy of the ran tasks, because the run thread may add to that list while another
    // thread asks for errors.
    for (Task task : Lists.newArrayList(ranTasks)) {
      if (CollectionUtils.isNotEmpty(task.getErrors())) {
        errors.addAll(task.getErrors());
      }
    }
    synchronized (workflowErrors) {
      errors.addAll(workflowErrors);
    }
    return errors;
  }

  /**
   * Workflows live only in the memory of the job service that runs them, so a run never goes on
   * after a restart: always false, whatever restart flag a task kept.
   */
  @Override
  public boolean isSystemRestarted(boolean status) {
    return false;
  }

  @Override
  public TransitionSpec getCurrentSpec() {
    return currentSpec;
  }
}
