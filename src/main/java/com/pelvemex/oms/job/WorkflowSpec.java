/*
 * Bundles what is needed to start a workflow: the initial data map and the list of keys seeded
 * into it, the head of the TransitionSpec task chain, the target TSO ids, the job type, a tag and
 * an optional post-execution hook. The constructor stores each argument by reference and the
 * getters return those same objects, so the caller and this spec share one set of maps and lists.
 * toString renders every field for logging and prints NULL for any field that is null.
 */
package com.pelvemex.oms.job;

import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Basic creation / instantiation of a workflow. A layer of abstraction necessitates a layer of
 * specification for a workflow.
 */
public class WorkflowSpec {

  // Keys of the dataMap that are initialized for this workflow.
  private List<Integer> customDataMapKeys;

  // Certain jobs require pointers to start out in the data map list. For example, the source
  // and the destination must always be included if necessary
  private Map<Integer, Object> dataMap;

  /**
   * Head of the task chain as built by TransitionSpec.build. It is null when that was given an
   * empty task list.
   */
  private TransitionSpec transitionSpec;

  private List<String> targetTsoIds;

  private JobType jobType;

  private String tag;

  /**
   * Null when the six-argument constructor is used, and toString then leaves it out.
   */
  private WorkflowPostExecution postExecutionInstance;

  public WorkflowSpec(Map<Integer, Object> dataMap, List<Integer> customDataMapKeys,
      TransitionSpec transitionSpec, List<String> targetTsoIds, JobType jobType, String tag) {
    // Delegates to the full constructor with no post-execution hook.
    this(dataMap, customDataMapKeys, transitionSpec, targetTsoIds, jobType, tag, null);
  }

  public WorkflowSpec(Map<Integer, Object> dataMap, List<Integer> customDataMapKeys,
      TransitionSpec transitionSpec, List<String> targetTsoIds, JobType jobType, String tag,
      WorkflowPostExecution postExecution) {
    this.dataMap = dataMap;
    this.customDataMapKeys = customDataMapKeys;
    this.transitionSpec = transitionSpec;
    this.targetTsoIds = targetTsoIds;
    this.jobType = jobType;
    this.tag = tag;
    this.postExecutionInstance = postExecution;
  }

  public List<Integer> getCustomDataMapKeys() {
    return customDataMapKeys;
  }

  public Map<Integer, Object> getDataMap() {
    return dataMap;
  }

  public TransitionSpec getTransitionSpec() {
    return transitionSpec;
  }

  public List<String> getTargetTsoIds() {
    return targetTsoIds;
  }

  @VisibleForTesting
  public void clearTargetTsoIds() {
    // Empties the stored list in place. The list passed to the constructor must therefore be
    // mutable, and its owner also sees it emptied.
    targetTsoIds.clear();
  }

  public JobType getJobType() {
    return jobType;
  }

  public String getTag() {
    return tag;
  }

  public WorkflowPostExecution getPostExecutionInstance() {
    return postExecutionInstance;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("customDataMapKeys = ");
    if (customDataMapKeys == null) {
      buf.append("NULL");
    } else {
      buf.append("[");
      for (Integer key : customDataMapKeys) {
        // Every key gets a trailing separator, so keys 1 and 2 print as "[1, 2, ]".
        buf.append(key.toString() + ", ");
      }
      buf.append("]");
    }
    buf.append(", dataMap = ");
    if (dataMap == null) {
      buf.append("NULL");
    } else {
      buf.append("{");
      // For lists, we need to print out the list items.
      for (Integer key : dataMap.keySet()) {
        Object value = dataMap.get(key);
        if (value != null && value instanceof ArrayList) {
          buf.append(key.toString() + "=>" + value.toString() + ",");
        } else {
          // A null value prints as the text null through string concatenation.
          buf.append(key.toString() + "=>" + dataMap.get(key) + ",");
        }
      }
      buf.append("}");
    }
    buf.append(", transitionSpec = ");
    if (transitionSpec == null) {
      buf.append("NULL");
    } else {
      // Prints this task followed by at most 30 further task names, ending in "...,]" when the
      // chain is cut off.
      buf.append(transitionSpec.toString());
    }
    buf.append(", targetTsoIds = ");
    if (targetTsoIds == null) {
      buf.append("NULL");
    } else {
      buf.append("[");
      for (String id : targetTsoIds) {
        buf.append(id + ", ");
      }
      buf.append("]");
    }
    buf.append(", jobType = " + jobType);
    buf.append(", tag = " + tag);
    if (postExecutionInstance != null) {
      buf.append(", postExecution = " + postExecutionInstance.getDescription());
    }
    return buf.toString();
  }

}
