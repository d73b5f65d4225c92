/*
 * Static helpers that read package version data, the music-stream volume, the start of the current
 * day in a time zone, and one parameter from a remote toggle experiment. The methods share no
 * state and can be called in any order.
 */
package com.didi.aam.common.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.text.TextUtils;

import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IToggle;

import java.util.Calendar;
import java.util.TimeZone;

public class CommonUtils {

	private static Typeface typeface;
	
	/**
	 * Any exception during the package lookup falls through to the empty-string result.
	 */
	public static String getAppVersionName(Context context) {
		String packageName = getPackageName(context);
		try {
			PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
			return info.versionName;
		} catch (Exception e) {
			//NotFoundException can not happen
		}
		return "";
	}

	/**
	 * Returns 0 when the package lookup throws.
	 */
	public static int getAppVersionCode(Context context) {
		String packageName = getPackageName(context);
		try {
			PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
			return info.versionCode;
		} catch (Exception e) {
				//NotFoundException can not happen
		}
		return 0;
	}

	public static String getPackageName(Context context) {
		return context.getApplicationContext().getPackageName();
	}

	/**
	 * Any failure, including a missing audio service, yields the fixed fallback of 15.
	 */
	public static int getMediaVolume(Context context) {
		try {
			AudioManager man = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			return man.getStreamVolume(AudioManager.STREAM_MUSIC);
		} catch (Throwable t) {
		}
		return 15;
	}

	/**
	 * An empty or null zone falls back to GMT+8, and TimeZone maps an unrecognised ID to GMT.
	 * Example: at 14:30 in GMT+8, the result is the epoch millis of 00:00:00.000 on that same day
	 * in GMT+8.
	 */
	public static long getDayStartMillis(String seletedTimeZone) {
		if (TextUtils.isEmpty(seletedTimeZone)) {
			seletedTimeZone = "GMT+8";
		}
		TimeZone timeZone = TimeZone.getTimeZone(seletedTimeZone);
		Calendar c = Calendar.getInstance(timeZone);
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * The toggle name is fixed, so key only selects a parameter inside that one toggle's
	 * experiment.
	 */
	public static String getApolloConfig(String key, String defaultValue) {
		IToggle toggle = Apollo.getToggle("RN_BUNDLE_URL");
		toggle.allow();
		return toggle.getExperiment().getParam(key, defaultValue);
	}

}
