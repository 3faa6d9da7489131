/*
 * Checked exception that StorageObjectManager methods declare when the job service cannot take a
 * request right now, so callers may retry later.
 */
package com.pelvemex.oms.exception;

public class JobServiceBusyException extends Exception {

    private static final long serialVersionUID = -2255829661838095430L;

    public JobServiceBusyException () {
        super();
    }

    public JobServiceBusyException(String message, Throwable cause) {
        super(message, cause);
    }

    public JobServiceBusyException(String message) {
        super(message);
    }

    public JobServiceBusyException(Throwable cause) {
        super(cause);
    }
}
