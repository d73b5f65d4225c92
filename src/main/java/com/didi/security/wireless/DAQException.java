/*
 * Checked exception that carries numeric error codes; SecurityUtils passes ERROR_ENCRYPT to
 * buildErrorReport when a string cannot be encoded.
 */
package com.didi.security.wireless;

public class DAQException extends Exception{

	private int ecode;
	private static final long serialVersionUID = 3466003883368143973L;
	public static int ERROR_UNSPECIFIED = 0;
	public static int ERROR_NETWORK = 101;
	public static int ERROR_CODE_195 = 195;
	public static int ERROR_CODE_196 = 196;
	public static int ERROR_ENCRYPT = 197;
	public static int ERROR_CODE_198 = 198;
	
	
	
}
