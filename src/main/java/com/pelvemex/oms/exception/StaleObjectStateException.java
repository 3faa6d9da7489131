/*
 * Checked exception carrying an optional message; it has no cause constructor, so attach any cause
 * through initCause.
 */
package com.pelvemex.oms.exception;

public class StaleObjectStateException extends Exception {

    private static final long serialVersionUID = 1L;

    public StaleObjectStateException() {
        super();
    }

    public StaleObjectStateException(String message) {
        super(message);
    }
}
