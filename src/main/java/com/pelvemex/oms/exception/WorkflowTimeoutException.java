package com.pelvemex.oms.exception;

/**
 * This exception is thrown when a task in a synchronous workflow takes a long time to respond.
 */
public class WorkflowTimeoutException extends Exception {

    /**
     * Fixed serialization id; changing it stops instances written with the old value from
     * deserializing.
     */
    private static final long serialVersionUID = 1845757461721116611L;

    public WorkflowTimeoutException() {
        super();
    }

    public WorkflowTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public WorkflowTimeoutException(String message) {
        super(message);
    }

    public WorkflowTimeoutException(Throwable cause) {
        super(cause);
    }
}
