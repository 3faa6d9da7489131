package com.pelvemex.oms.exception;

/**
 * Thrown when workflow creation failed either when defining it because of incompatible arguments or,
 * some exception during its creation.
 */
public class InvalidWorkflowSpecException extends Exception {

    /**
     * Kept fixed so previously serialized instances of this exception stay readable across builds.
     */
    private static final long serialVersionUID = -3144026927311966808L;

    public InvalidWorkflowSpecException() {
        super();
    }

    public InvalidWorkflowSpecException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidWorkflowSpecException(String message) {
        super(message);
    }

    public InvalidWorkflowSpecException(Throwable cause) {
        super(cause);
    }
}
