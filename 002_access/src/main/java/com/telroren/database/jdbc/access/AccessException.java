/*
 * Checked exception that carries only a message string, no cause.
 */
package com.telroren.database.jdbc.access;

public class AccessException extends Exception {
	private static final long serialVersionUID = 7926931118020955470L;
	
	public AccessException(String msg) {
		super(msg);
	}

}
