package com.pelvemex.oms.exception;

/**
 * Signals the Not ready state of JobService and other services, which temporarily
 * reject requests when a service or server shuts down or has not completed starting up.
 */
public class NotReadyException extends Exception {
    private static final long serialVersionUID = 8586726767360858402L;

	public NotReadyException(String serviceName, String msg, Throwable cause) {
	    // The message always starts with the service name; for example "JobService" and "starting"
	    // give "JobService NotReady: starting".
	    super(serviceName + " NotReady: " + msg, cause);
	}

	public NotReadyException(String serviceName, String msg) {
	    super(serviceName + " NotReady: " + msg);
	}

	public NotReadyException(String serviceName, Throwable cause) {
	    // With no msg the text ends at "NotReady: " and the detail is carried only by the cause.
	    super(serviceName + " NotReady: ", cause);
	}

}
