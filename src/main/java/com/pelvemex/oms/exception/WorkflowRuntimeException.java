/*
 * Its constructors hand message and cause straight to RuntimeException; being unchecked, it needs
 * no catch or throws clause where cancel is called.
 */
package com.pelvemex.oms.exception;

/**
 * Unchecked exception thrown when an operation on a running workflow fails, for example cancelling a
 * workflow that has already finished or is not known.
 */
public class WorkflowRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -6180472851326450377L;

    public WorkflowRuntimeException() {
        super();
    }

    public WorkflowRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public WorkflowRuntimeException(String message) {
        super(message);
    }

    public WorkflowRuntimeException(Throwable cause) {
        super(cause);
    }
}
