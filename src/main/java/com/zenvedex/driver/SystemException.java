/*
 * Checked exception that carries only a message, with no cause.
 */
package com.zenvedex.driver;

public class SystemException extends Exception {
	private static final long serialVersionUID = 1L;

	public SystemException(String message) {
		super(message);
	}
}
