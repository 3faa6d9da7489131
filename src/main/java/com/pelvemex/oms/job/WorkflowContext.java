package com.pelvemex.oms.job;

import java.util.List;
import java.util.Map;

/**
 * Exposes a workflow's integer-keyed data and result maps and its current transition.
 */
public interface WorkflowContext {
  public void updateStatusForTask(Task task, String errorString);

  public Map<Integer, Object> getDataMap();

  public Map<Integer, Object> getResultMap();

  // Returns a list of errors from tasks that have run
  public List<TaskError> getErrors();

  boolean isSystemRestarted(boolean status);

  TransitionSpec getCurrentSpec();
}
