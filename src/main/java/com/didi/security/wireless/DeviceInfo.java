/*
 * Static probes that read device, SIM, Wi-Fi, network, package and cell-tower values through
 * Android system services. Each one returns null, or 0 for the version code, when the context is
 * null or the lookup throws, so callers must accept missing values rather than exceptions.
 */
package com.didi.security.wireless;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

//设备相关信息
public class DeviceInfo {
	
	static String getAndroidId(Context context) {
		String androidId = null;
		if(context == null) {
			return androidId;
		}
		try {
			// ANDROID_ID is read from the secure settings table through the context's content
			// resolver.
			androidId = Settings.Secure.getString(context.getContentResolver(), 
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return androidId;
	}
	
	/**
	 * 获得设备id
	 */
	
	static String getDeviceId3(Context context) {
		String deviceId = null;
		if(context == null) {
			return deviceId;
		}
		try {
			// The same TelephonyManager lookup is repeated in each telephony probe, and any
			// exception, such as a missing permission, yields null.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = telephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return deviceId;
	}
	
	/**
	 * 获得imsi 
	 */
	
	static String getSubscriberId2(Context context) {
		String subscriberId = null;
		if(context == null) {
			return subscriberId;
		}
		
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			subscriberId = telephonyManager.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return subscriberId;
	}
	
	
	static String getSimSerialNumber2(Context context) {
		String serial = null;
		if(context == null) {
			return serial;
		}
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			serial = telephonyManager.getSimSerialNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return serial;
	}
	static String getMacAddress2(Context context) {
		if(context == null) {
			return null;
		}
		String mac_address = null;
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			// A null MAC reported by the framework is turned into the literal text "null", so this
			// probe returns null only when the context is null or the lookup fails.
			mac_address = info.getMacAddress();
			if (mac_address == null) {
				mac_address = "null";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mac_address;
	}

	/**
	 * 获得wifi mac地址
	 */
	
	static String getBssid(Context context) {
		// No null-context check here: a null context throws inside the try block and the method
		// returns null.
		String macAddress = null;

		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
			// The BSSID is read only while Wi-Fi is enabled, and a disabled radio gives null.
			if(wifiManager.isWifiEnabled()){
				WifiInfo info = wifiManager.getConnectionInfo();
				macAddress = info.getBSSID();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return macAddress;
	}

	/**
	 * 获得包名
	 */
	static String getPackageName(Context context) {
		String pkgName = null;
        try {
            pkgName = context.getPackageName();
        } catch(Exception e) {
        	e.printStackTrace();
        }
		
		return pkgName;
	}

	/**
	 * 获得应用版本号
	 */
	static int getVersionCode(Context context) {
		try {
			// GET_CONFIGURATIONS is passed only to fetch the PackageInfo; the method reads
			// versionCode from it and returns 0 if the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (Exception ex) {
		}

		return 0;
	}

	/**
	 * 获得应用版本名称
	 */
	static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (Exception ex) {
		}

		return null;
	}

	/**
	 * 获得网络连接类型
	 * null表示获取失败或者无效类型
	 */
	static String getNetworkType(Context context) {
		String network_type = null;
		if(context == null) {
			return network_type;
		}
		
		ConnectivityManager connMgr = null;
		try {
			connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // The service lookup and the active-network query have separate try blocks, so a failure
        // in either one leaves the result null.
        if (connMgr != null) {
        	try{
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		        if (networkInfo != null) {
		            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
		            	// Mobile connections report the subtype name, for example "LTE". Wi-Fi
		            	// reports "WIFI", and any other transport, or no active network, gives
		            	// null.
		            	network_type = networkInfo.getSubtypeName();
		            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
		            { 
		            	network_type = "WIFI"; 
		            }
		        }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
		
        return network_type;
	}

	/**
	 * 获取基站信息
	 * 格式：mccMnc:lac:cid
	 */
	
	
	static String getCellInfo(Context context) {
		String cellInfo = null;
		try {
			TelephonyManager tmgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String mccMnc = tmgr.getNetworkOperator();

			// An empty operator code means there is no registered network, so null is returned
			// before the cell location is queried.
			if (TextUtils.isEmpty(mccMnc)) {
				return null;
			}

			int lac = 0, cid = 0;
			CellLocation lc = null;
			try {
				lc = tmgr.getCellLocation();
			} catch (Exception ignore) {
				// Do nothing
			}
			// GSM uses LAC and CID, and CDMA uses network id and base station id. Any other
			// location type keeps both at 0, for example "12345:0:0".
			if (lc != null) {
				if (lc instanceof GsmCellLocation) {
					lac = ((GsmCellLocation) lc).getLac();
					cid = ((GsmCellLocation) lc).getCid();
				} else if (lc instanceof CdmaCellLocation) {
					lac = ((CdmaCellLocation) lc).getNetworkId();
					cid = ((CdmaCellLocation) lc).getBaseStationId();
				}
			} else {
				return null;
			}
			// For operator "12345", lac 10 and cid 20, this builds "12345:10:20".
			cellInfo = mccMnc + ":" + lac + ":" + cid;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cellInfo;
	}

}
