package com.pelvemex.oms.job;

/**
 * <p>
 * This enum represents final outcome of a task's execution.
 * 
 */
public enum TaskOutcome {
    
    /**
     * Initial execution outcome of a task.  This is the default value when a Task object is instantiated.
     */
    UNKNOWN,
    
    /**
     * If this is the outcome of a task, its processing continues with the next task in a {@link Workflow}.
     */
    CONTINUE,
    
    /**
     * If this is the outcome of a task, its execution is retried.
     */
    RETRY,

    /**
     * If this is the outcome of a task, its execution was successful.
     */
    FINISHED_OK,

    /**
     * If this is the outcome of a task, its execution failed.
     */
    FINISHED_FAILED,

    /**
     * This is outcome of a task when its execution is cancelled.
     */
    CANCELLED;
}
