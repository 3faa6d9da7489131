package com.pelvemex.oms.job;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Singly linked list node holding one task and a link to the next transition; the chain ends at a
 * null link.
 */
public class TransitionSpec {

  protected Task task;
  protected TransitionSpec nextTransition;

  protected static final int MAXIMUM_PRINTING_NODES = 30;

  /**
   * Create a linked list of transitions with the tasks contained within.
   */
  public static TransitionSpec build(List<Task> tasks) {
    // A null or empty list yields null rather than a head node, so callers must handle a missing
    // chain.
    if (CollectionUtils.isEmpty(tasks)) {
      return null;
    }
    TransitionSpec head = new TransitionSpec(tasks.get(0), null);
    TransitionSpec prev = head;
    for (int i = 1; i < tasks.size(); i++) {
      TransitionSpec current = new TransitionSpec(tasks.get(i), null);
      prev.setNextTransition(current);
      prev = current;
    }
    prev.setNextTransition(null);
    return head;
  }

  TransitionSpec(Task task, TransitionSpec nextTransition) {
    this.task = task;
    this.nextTransition = nextTransition;
  }

  public void setNextTransition(TransitionSpec ts) {
    nextTransition = ts;
  }

  public Task getTask() {
    return task;
  }

  // Inserts the given tasks directly after this transition, ahead of the
  // transitions that were already queued.
  public void insertNextTransition(List<Task> tasks) {

    // Point to the remaining part of the list
    TransitionSpec remaining = nextTransition;
    // Splices the new tasks between this node and the old tail; for example, A->B with [X, Y]
    // becomes A->X->Y->B. An empty list leaves the chain unchanged.
    TransitionSpec current = this;

    for (Task task : tasks) {
      TransitionSpec spec = new TransitionSpec(task, null);
      current.nextTransition = spec;
      current = current.nextTransition;
    }

    // Now link up the remaining
    current.nextTransition = remaining;
  }

  /**
   * Determine your next point in the workflow.
   * 
   * @return the transition to run next, or null when the workflow ends
   */
  public TransitionSpec next() {
    // A null outcome throws NullPointerException here, since equals is called on it.
    TaskOutcome outcome = task.getOutcome();
    if (outcome.equals(TaskOutcome.FINISHED_OK)) {
      return nextTransition;
    } else if (outcome.equals(TaskOutcome.FINISHED_FAILED)) {
      return null; // End of work flow
    } else if (outcome.equals(TaskOutcome.CONTINUE)) {
      // The workflow has not completed, so stay on the current transition.
      return this;
    } else if (outcome.equals(TaskOutcome.CANCELLED)) {
      return null;
    } else if (outcome.equals(TaskOutcome.RETRY)) {
      // Go back to the same task. This will requeue the same task for execution.
      if (task.getRetryCount() < task.getRetryLimit()) {
        // The count goes up before re-running. With a limit of 3, the task runs three more times,
        // then the workflow stops.
        task.setRetryCount(task.getRetryCount() + 1);
        return this;
      } else {
        // If we have hit our retry limit, we need to stop. Count this as a failure
        return null;
      }
    }
    // Any other outcome ends the workflow.
    return null;
  }

  private TransitionSpec getNextTransition() {
    return nextTransition;
  }

  @Override
  public String toString() {
    int count = 0;
    StringBuilder buf = new StringBuilder();
    buf.append("[");
    if (task != null) {
      buf.append(task.getName());
    } else {
      buf.append("NULL");
    }

    TransitionSpec next = getNextTransition();
    // At most 30 nodes after the head are printed, so a cycle made through setNextTransition
    // cannot loop forever.
    while (next != null && count < MAXIMUM_PRINTING_NODES) {
      Task t = next.getTask();
      if (t != null) {
        buf.append(", " + t.getName());
      } else {
        buf.append(", NULL");
      }
      next = next.getNextTransition();
      count++;
    }
    // Once the cap is reached, the output ends in "...,]", even when exactly 30 nodes followed.
    if (count < MAXIMUM_PRINTING_NODES) {
      buf.append("]");
    } else {
      buf.append("..." + ",]");
    }
    return buf.toString();
  }

}
