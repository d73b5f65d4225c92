/*
 * Static helpers that share the context set by SecurityHandler. They encrypt strings and bytes
 * through SecurityLib, build a Base64 error report, check token characters, and start network
 * location updates that end after a few fixes.
 */
package com.didi.security.wireless;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

public class SecurityUtils {

	/**
	 * Read by every helper; set when the SecurityHandler is made. encryptWithKey returns null while
	 * it is null.
	 */
	static Context context;

	/**
	 * 加密str
	 */
	public static String encryptString(String str) {
		if (str == null) {
			return null;
		}
		byte[] data;
		try {
			data = str.getBytes("UTF-8");
		} catch (Exception e) {
			// An encoding failure returns an error report rather than null, so callers get a
			// string either way.
			return buildErrorReport(DAQException.ERROR_ENCRYPT);
		}
		return encryptBytes(data);

	}

	/**
	 * 加密二进制数据
	 */
	public static String encryptBytes(byte[] data) {
		if (data == null) {
			return null;
		}
		return SecurityLib.a(context, data);
	}

	public static String encryptWithKey(String data, String key) {
		if (context == null) {
			return null;
		}
		// Null or empty data or key returns null without calling the library.
		if (data == null || "".equals(data) || key == null || "".equals(key)) {
			return null;
		}
		return SecurityLib.a(context, data, key);
	}

	/**
	 * error to parameter
	 * 
	 * @param errorCode error code
	 * @return "dd02-" followed by the Base64 encoded report
	 */
	public static String buildErrorReport(int errorCode) {

		JSONObject packet = new JSONObject();
		// A failing put is ignored, so whatever fields were added are still encoded.
		try {
			String packageName = DeviceInfo.getPackageName(context);
			String versionName = DeviceInfo.getVersionName(context);
			packet.put("sv", "3.1.9")
					.put("an", packageName)
					.put("vc", versionName)
					.put("ec", errorCode);

		} catch (Exception e) {

		}
		String result = packet.toString();
		// One line, no trailing '='.
		String payload = Base64.encodeToString(result.getBytes(), Base64.NO_WRAP | Base64.NO_PADDING);

		return "dd02-" + payload;
	}

	public static boolean isValidToken(String token) {
		if (token != null && token.length() > 0) {
			// Uses the default charset, so any non-ASCII character produces bytes outside the
			// allowed ranges and is rejected; for example, "ab+/9" passes and "a=b" fails.
			byte[] chars = token.getBytes();
			for (byte c : chars) {
				if (!((c >= (byte) 'a' && c <= (byte) 'z')
						|| (c >= (byte) 'A' && c <= (byte) 'Z')
						|| (c >= (byte) '0' && c <= (byte) '9')
						|| c == (byte) '+' || c == (byte) '/' || c == (byte) '-')) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Runs on the SecurityHandler thread for message 2; requestLocationUpdates with a listener
	 * needs a Looper on the calling thread, which that thread has.
	 */
	public static void startLocationUpdates() {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		LocationListener locationListener = new LocationListener() {

			private int updateCount = 0;

			@Override
			public void onLocationChanged(Location location) {
				SecurityLib.a("onLocationChanged");
				// The post-increment compares the old count, so updates with counts 0 to 3 are
				// kept and the fifth update removes the listener.
				if (this.updateCount++ > 3) {
					SecurityUtils.stopLocationUpdates(locationManager, this);
				}
			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}
		};

		try {
			// Asks the network provider for updates every 1000 ms at any distance, and ignores
			// failures such as a SecurityException when location permission is absent.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0.0F, locationListener); 
		} catch(Exception e) {}
		
	}

	private static void stopLocationUpdates(LocationManager locationManager,
			LocationListener locationListener) {
		if(locationManager == null || locationListener == null) {
			return;
		}
		
		try {
			locationManager.removeUpdates(locationListener);
		} catch(Exception e) {}
	}
}
