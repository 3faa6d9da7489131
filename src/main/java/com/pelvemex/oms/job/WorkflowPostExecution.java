package com.pelvemex.oms.job;

/**
 * Any post-execution behaviour that needs to be implemented should extend this interface, and the
 * object instances should be injected into WorkflowSpec.
 */
public interface WorkflowPostExecution {

  /**
   * Text shown by WorkflowSpec.toString for this post-execution step.
   */
  public String getDescription();

  public void postExecute();
}
