/*
 * Mutable status record for one workflow: its id, job type, state, progress percent, the currently
 * running task's name with its retry count, the results, the errors and the tag. The constructor
 * starts the task name as an empty string and the retry count at zero. Results and errors stay
 * null until their setters are called.
 */
package com.pelvemex.oms.job;

import java.util.List;
import java.util.Map;

public class WorkflowStatus {

  private String workflowId;
  private JobType type;
  private JobState state;
  /**
   * Stored exactly as given, with no range enforced on the value.
   */
  private float progressPercent;
  private String currentTaskName;
  private int currentRetryCount;

  private Map<Integer, Object> results;
  private List<TaskError> errors;

  private String tag;

  public WorkflowStatus(String workflowId, JobState state, float percent, String tag,
      JobType type) {
    this.workflowId = workflowId;
    this.state = state;
    this.progressPercent = percent;
    // Starts empty rather than null, so anything read before the first task update is a usable
    // string.
    this.currentTaskName = "";
    this.currentRetryCount = 0;
    this.tag = tag;
    this.type = type;
  }

  public String getWorkflowId() {
    return workflowId;
  }

  public void setWorkflowId(String id) {
    this.workflowId = id;
  }

  public JobState getState() {
    return state;
  }

  public void setState(JobState state) {
    this.state = state;
  }

  public JobType getType() {
    return type;
  }

  public void setType(JobType type) {
    this.type = type;
  }

  public float getProgressPercent() {
    return progressPercent;
  }

  public void setProgressPercent(float percent) {
    this.progressPercent = percent;
  }

  public Map<Integer, Object> getResults() {
    return results;
  }

  public void setResults(Map<Integer, Object> results) {
    this.results = results;
  }

  public List<TaskError> getErrors() {
    return errors;
  }

  public void setErrors(List<TaskError> errors) {
    this.errors = errors;
  }

  public String getCurrentTaskName() {
    return currentTaskName;
  }

  public void setCurrentTaskName(String name) {
    this.currentTaskName = name;
  }

  public int getCurrentRetryCount() {
    return currentRetryCount;
  }

  public void setCurrentRetryCount(int count) {
    this.currentRetryCount = count;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

}
