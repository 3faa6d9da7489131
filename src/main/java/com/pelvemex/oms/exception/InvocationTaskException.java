package com.pelvemex.oms.exception;

/**
 * This exception is thrown in case of any exceptions or other errors that occur while running a task.
 */
public class InvocationTaskException extends Exception {

	/**
	 * Fixed version id; changing it stops instances written with the old value from deserializing.
	 */
	private static final long serialVersionUID = 9005271940999120688L;

	public InvocationTaskException() {
		super();
	}

	public InvocationTaskException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvocationTaskException(String message) {
		super(message);
	}

	public InvocationTaskException(Throwable cause) {
		super(cause);
	}
}
