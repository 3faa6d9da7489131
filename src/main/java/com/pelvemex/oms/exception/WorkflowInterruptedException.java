package com.pelvemex.oms.exception;

/**
 * This exception is thrown when a synchronous workflow gets interrupted. This can happen, for example, if the number
 * of retries for a workflow expires or if the server shuts down.
 */
public class WorkflowInterruptedException extends Exception {

    /**
     * Fixed serialization id; keep it stable so previously serialized instances still deserialize
     * after changes to this class.
     */
    private static final long serialVersionUID = 8198688708689097802L;

    public WorkflowInterruptedException() {
        super();
    }

    public WorkflowInterruptedException(String message, Throwable cause) {
        super(message, cause);
    }

    public WorkflowInterruptedException(String message) {
        super(message);
    }

    public WorkflowInterruptedException(Throwable cause) {
        super(cause);
    }
}
