/*
 * Holds process-wide upgrade settings as mutable static fields, so every reader and writer shares
 * one copy without an instance. Values that must be fetched when needed come through small
 * single-method provider interfaces that the host assigns. The provider fields, extraParams and
 * customDialogView start null until assigned.
 */
package com.didichuxing.upgrade.controller;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * 升级配置信息
 */
public class DownloadConfig {
    /**
     * appId and extraInfo start as empty strings rather than null.
     */
    public static String appId = "";
    public static String extraInfo = "";
    /**
     * Defaults to 2; nothing in this class limits its range.
     */
    public static int retryLimit = 2;
    public static Map<String, String> extraParams;
    public static DownloadConfig.AppKeyProvider appKeyProvider;
    public static DownloadConfig.UserIdProvider userIdProvider;
    public static DownloadConfig.TokenProvider tokenProvider;
    public static DownloadConfig.SecretProvider secretProvider;
    public static DownloadConfig.DeviceInfoProvider deviceInfoProvider;
    public static DownloadConfig.PackageNameProvider packageNameProvider;
    public static DownloadConfig.VersionCodeProvider versionCodeProvider;
    public static DownloadConfig.ChannelProvider channelProvider;
    public static DownloadConfig.UrlProvider urlProvider;
    public static com.didichuxing.upgrade.dialog.DialogView customDialogView;
    /** What the built-in dialog shows besides the server's texts; set by UpgradeController. */
    public static com.didichuxing.upgrade.DialogAppearance dialogAppearance;

    public interface AppKeyProvider {
        String getAppKey();
    }

    public interface UserIdProvider {
        String getUserId();
    }

    public interface SecretProvider {
        String getSecret();
    }

    public interface TokenProvider {
        String getToken();
    }

    public interface VersionCodeProvider {
        int getVersionCode();
    }

    public interface PackageNameProvider {
        String getPackageName();
    }

    public interface ChannelProvider {
        String getChannel();
    }

    public interface UrlProvider {
        String getUrl();
    }

    public interface DeviceInfoProvider {
        @NonNull
        String getDeviceId();

        @NonNull
        int getAppVersionCode();

        @NonNull
        String getCityId();

        @NonNull
        String getOsVersion();
    }
}
