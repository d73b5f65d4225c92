package com.didi.security.wireless;

/**
 * Supplies version and verification to SecurityHandler; a false verify result makes a request
 * retry.
 */
public interface SecurityInfo {

	public boolean verify(int type, byte[] data);

	public String getToken();
	
	public String getSignature();
	
	public String getVersion();
	
	public double getLongitude();

	public double getLatitude();
}
