/*
 * An unchecked exception with no state beyond an optional message.
 */
package com.didi.aam.common.jsbridge.exception;

public class SimpleJSBridgeException extends RuntimeException {

	public SimpleJSBridgeException() {
	}

	public SimpleJSBridgeException(String message) {
		super(message);
	}
	
}
