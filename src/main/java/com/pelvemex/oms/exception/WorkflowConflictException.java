package com.pelvemex.oms.exception;

/**
 * A WorkflowConflictException is thrown when a workflow is defined which contains more than one tasks that are dependent on each other.
 * For example, Task A, Task B and Task C are defined in a workflow W and Task A is a child of Task B and Task C has Task A as a dependency,
 * where Task B is a parent task.
 */
public class WorkflowConflictException extends Exception {
    
    /**
     * Fixed version id, so serialized instances stay compatible across builds; keep it unchanged
     * when adding constructors or fields.
     */
    private static final long serialVersionUID = -2564984040314926252L;    

    public WorkflowConflictException() {
        super();
    }

    public WorkflowConflictException(String message, Throwable cause) {
        super(message, cause);
    }    
    
    public WorkflowConflictException(String message) {
        super(message);
    }

    public WorkflowConflictException(Throwable cause) {
        super(cause);
    }
}
