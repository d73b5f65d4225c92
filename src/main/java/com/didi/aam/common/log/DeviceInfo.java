package com.didi.aam.common.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * A class to abstract device specific metric related values
 */
public class DeviceInfo {
	
	private Context context;

	private String channel;

	private String userToken;

	private String appKey;

	private String source;
	
	public DeviceInfo(Context context) {
		this.context = context;
	}
	
	private long serverTimeBaseMillis, elapsedBaseMillis;
	public String getCurrentTime() {
		if (serverTimeBaseMillis == 0)
			return System.currentTimeMillis() + "";
		else
			return serverTimeBaseMillis + SystemClock.elapsedRealtime() - elapsedBaseMillis + "";
	}
	
	public void setServerTime(long serverTimeInSecond) {
		serverTimeBaseMillis = serverTimeInSecond * 1000;
		elapsedBaseMillis = SystemClock.elapsedRealtime();
	}
		
	public String getVersionName(Context context) {
		String packageName = getPackageName(context);
		try {
			PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
			return info.versionName;
		} catch (Exception e) {
			//NotFoundException can not happen
		}
		return "";
	}

	public int getVersionCode(Context context) {
		String packageName = getPackageName(context);
		try {
			PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
			return info.versionCode;
		} catch (Exception e) {
				//NotFoundException can not happen
		}
		return 0;
	}
	
	private UUID deviceUuid;
	/**
	 * Get a device UUID which is computed once and kept in shared preferences
	 */
	public String getDeviceId(Context context) {
		if (deviceUuid == null) {
			SharedPreferences preference = context.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
		    String id = preference.getString("device_id", null);
		    // use the compute ID if stored in shared pref
		    if (id != null) {
		        deviceUuid = UUID.fromString(id);
		    } else {
				// Using Android ID which is unique for the device on which app is running
				final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	
				// Using the Android ID unless it's broken in which case fallback on deviceId, unless it's not available, then fallback on a random
				// number which we store in shared preference
				try {
					if (!"9774d56d682e549c".equals(androidId)) {
						deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
					} else {
						final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
						deviceUuid = (deviceId == null) ? UUID.randomUUID() : UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
					}
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
				//write to SharedPref for next time
				preference.edit().putString("device_id", deviceUuid.toString()).commit();
			}
		}
		return deviceUuid != null ? deviceUuid.toString() : "";
	}

	/**
	 * Get the package name of app
	 */
	public String getPackageName(Context context) {
		return context.getApplicationContext().getPackageName();
	}
	
	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	public void setUserToken(String userToken) {
		this.userToken = userToken;
  	}

	public void setAppKey(String key) {
    	this.appKey = key;
    }

	public void setSource(String source) {
    	this.source = source;
    }

    public String getFixedCode() {
    	return "1234";
    }

}
