package com.pelvemex.oms.exception;

/**
 * Thrown when any operating requiring to query, insertion, deletion, etc from/to the storage object
 * resources fails.
 */
public class StorageObjectException extends Exception {
    
    /**
     * Fixed so serialized instances stay compatible; change it only when the serialized form must
     * break.
     */
    private static final long serialVersionUID = 2532926392308227469L;

    public StorageObjectException() {
        super();
    }

    public StorageObjectException(String message, Throwable cause) {
        super(message, cause);
    }

    public StorageObjectException(String message) {
    	super(message);
    }

    public StorageObjectException(Throwable cause) {
        super(cause);
    }
}
