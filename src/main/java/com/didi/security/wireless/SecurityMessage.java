/*
 * Request that SecurityHandler.postMessage passes as the message object. Its data stays null until
 * handleRequest fills it from the other fields, and once set it is reused on every retry.
 */
package com.didi.security.wireless;

public class SecurityMessage {

	public int code;
	public String appId;
	public String value;
	public boolean encrypted;
	public boolean enabled;
	public byte[] data = null;
	
	/**
	 * Construct function
	 */
	public SecurityMessage(int code, String appId, String value, boolean encrypted, boolean enabled) {
		this.code = code;
		this.appId = appId;
		this.value = value;
		this.encrypted = encrypted;
		this.enabled = enabled;
	}

	/**
	 * Create a SecurityMessage instance
	 */
	public static SecurityMessage create(int code, String appId, String value, boolean encrypted, boolean enabled) {
		return new SecurityMessage(code, appId, value, encrypted, enabled);
	}
}
