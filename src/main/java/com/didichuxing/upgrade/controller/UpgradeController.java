/*
 * Runs an in-app upgrade flow. A public check call initialises shared tools once, sends a first
 * request whose success supplies an interval, then fetches update details and decides whether to
 * show an upgrade dialog. Dialog choices start a download, and its events come back through one
 * listener. That listener updates the dialog for forced updates or a notification otherwise,
 * retries errors after a delay and reports analytics events. Preferences carry state across
 * launches: the ignore time throttles automatic checks, the version last shown in grey mode
 * suppresses repeats, and a finished download's ids drive a post-install report.
 */
package com.didichuxing.upgrade.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.didichuxing.download.core.engine.DownloadEngine;
import com.didichuxing.upgrade.DialogAppearance;
import com.didichuxing.upgrade.R;
import com.didichuxing.upgrade.bean.DownloadEntity;
import com.didichuxing.upgrade.bean.UpdateResponse;
import com.didichuxing.upgrade.common.PreferenceStore;
import com.didichuxing.upgrade.common.RequestParamsProvider;
import com.didichuxing.upgrade.dialog.UpgradeDialog;
import com.didichuxing.upgrade.dialog.UpgradeDialogManager;
import com.didichuxing.upgrade.notification.DownloadManager;
import com.didichuxing.upgrade.request.CubeRequester;
import com.didichuxing.upgrade.request.UpdateRequest;
import com.didichuxing.upgrade.omega.OmegaTracker;
import com.didichuxing.upgrade.util.ApkUtils;
import com.didichuxing.upgrade.util.Logger;
import com.didichuxing.upgrade.util.NetworkUtils;
import com.didichuxing.upgrade.util.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpgradeController {
    private static final String SDK_TAG = "UpgradeSDK";
    /**
     * Holds all flow state, since every check, dialog and download callback works on this one
     * shared object.
     */
    private static UpgradeController instance;
    /**
     * Bound to the main looper; callbacks post dialog work and delayed retries through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in startUpgradeCheck; preference reads, dialogs and notifications in the listeners use
     * this field, so they rely on a check having run first.
     */
    private Context context;
    /**
     * Built from the last confirmed response; retries restart the download with it, and while it
     * is null an error cannot be retried.
     */
    private DownloadEntity downloadEntity;
    /**
     * Copied from the response in onUpdateCheck and used in reports and in the record saved after
     * a finished download; updateType 2 is the grey mode handled in isUpgradeAllowed and onShown.
     */
    private int taskId;
    private int versionId;
    private int updateType;
    private long downloadStartTime;
    private String apkUrl;
    /**
     * Shared analytics fields task_id, version_id and update_type, filled in onUpdateCheck and
     * copied into several events.
     */
    private Map<String, Object> reportParams = new HashMap<>();

    private boolean initialized = false;
    /**
     * Also picks where progress is shown and whether ignoring the dialog records a time.
     */
    private boolean forceUpdate = false;   // 是否强制更新
    /**
     * Set true just before the first request and reset on each ending path, so repeat calls return
     * early while a check is in flight.
     */
    private boolean checking = false;    // 更新检查检查是否正在处理中


    /**
     * Counts download errors against DownloadConfig.retryLimit; set back to zero only when a
     * failure becomes final.
     */
    private int retryCount = 0;

    private UpgradeController() {
    }

    /**
     * Creates the object on the first call; later calls return the same one.
     */
    public static UpgradeController getInstance() {
        if (instance == null) {
            instance = new UpgradeController();
        }
        return instance;
    }

    /**
     * 手动检查更新
     */
    public void checkUpgrade(Context context, final boolean manual) {
        // 检查当前是否有下载任务
        if (UpdateDownloader.getInstance().isDownloading()) {
            // An active download ends the call here with a toast, whether the check is manual or
            // not.
            ToastUtil.showToast(context, context.getString(R.string.downloading_tips));
            checking = false;
            return;
        }
        // 检查任务是否已经在进行中了
        if (checking) {
            return;
        }
        // 显示获取新版本请求弹窗
        if (manual) {
            UpgradeDialogManager.getInstance().showRequestDialog(context);
        }
        // 初始化sdk
        initSdk(context);
        // 开始新版本检查
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs on a later pass of the main loop, after the request dialog has been shown.
                startUpgradeCheck(context, manual);
            }
        });
    }

    /**
     * 开始版本检查
     */
    private void startUpgradeCheck(final Context context, final boolean manual) {
        // Stored first because reportFirstStart and isIntervalElapsed read the field rather than
        // the parameter.
        this.context = context;
        initSdk(context);
        // 判断是否是第一次启动
        if (!manual) {
            // Automatic checks serve as the launch hook for the post-install report.
            reportFirstStart();
        }
        // 开始版本检查请求
        checking = true;
        CubeRequester.request(context, new CubeRequester.Callback() {

            @Override
            public void onSuccess(int grey, int interval) {
                // Only the interval is passed on; the grey value is not used here.
                requestUpdate(context, interval, manual);
            }

            @Override
            public void onFailure(int errorCode) {
                Logger.log(SDK_TAG, "request cube failed. errorCode = " + errorCode);
                checking = false;
                if (manual) {
                    // Dialog dismissal and toast are posted to the main handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UpgradeDialogManager.getInstance().dismissRequestDialog();
                            ToastUtil.showToast(context, context.getString(R.string.no_need_upgrade_tips));
                        }
                    });
                }
            }
        });
    }


    // 上次安装成功后在第一次启动，上报信息
    private void reportFirstStart() {
        // Reads the record written by the download listener's onSuccess. For example, with a
        // stored key_app_version of 100 and a current version code of 101, the event fires, the
        // ids are cleared and 101 is stored, so the next launch does not report again. A stored
        // task or version id of 0 means nothing is pending.
        PreferenceStore sp = PreferenceStore.getInstance(context);
        int taskId = sp.getInt("key_task_id", 0);
        int versionId = sp.getInt("key_version_id", 0);
        int updateType = sp.getInt("key_update_type", 0);
        int lastAppVersion = sp.getInt("key_app_version", 0);
        int currentAppVersion = NetworkUtils.getVersionCode();
        if (taskId != 0 && versionId != 0 && lastAppVersion < currentAppVersion) {
            Map<String, Object> params = new HashMap<>();
            params.put("version_id", versionId);
            params.put("task_id", taskId);
            params.put("update_type", updateType);
            OmegaTracker.getInstance().trackWithParams("appupdate_init_first_start", params);
            sp.putInt("key_task_id", 0);
            sp.putInt("key_version_id", 0);
            sp.putInt("key_update_type", 0);
            sp.putInt("key_app_version", currentAppVersion);
        }
    }

    /**
     * Writes a static field of DownloadConfig, so the provider applies to every later check and
     * download.
     */
    public void setDeviceInfoProvider(final DownloadConfig.DeviceInfoProvider provider) {
        DownloadConfig.deviceInfoProvider = provider;
    }

    public void setDialogAppearance(DialogAppearance appearance) {
        DownloadConfig.dialogAppearance = appearance;
    }

    // 初始化sdk內需要用到的工具类
    private void initSdk(Context context) {
        // The flag makes NetworkUtils and DownloadEngine initialise only on the first call.
        if (initialized) {
            return;
        }
        initialized = true;
        NetworkUtils.init(context.getApplicationContext());
        DownloadEngine.getInstance().init(context);
    }

    private void requestUpdate(final Context context, int interval, final boolean manual) {
        // Manual checks skip the throttle; automatic ones go ahead only when isIntervalElapsed
        // allows it.
        boolean shouldRequest = manual || isIntervalElapsed(interval);
        if (!shouldRequest) {
            checking = false;
            return;
        }
        // Parameters are rebuilt from the given context for each request.
        RequestParamsProvider.getInstance().init(context);
        Map<String, String> params = RequestParamsProvider.getInstance().getParams();
        new UpdateRequest(params, new UpdateRequest.Callback() {
            @Override
            public void onSuccess(UpdateResponse response) {
                // Goes through the listener, which decides whether to show the upgrade dialog; the
                // toast below repeats the same shouldUpdate test for manual checks with nothing to
                // install.
                callback.onUpdateCheck(manual, response);
                checking = false;
                UpgradeDialogManager.getInstance().dismissRequestDialog();
                if (manual && !shouldUpdate(response, manual)) {
                    ToastUtil.showToast(context, context.getString(R.string.no_need_upgrade_tips));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                callback.onPrecheck(errorCode);
                checking = false;
                UpgradeDialogManager.getInstance().dismissRequestDialog();
                if (manual) {
                    ToastUtil.showToast(context, context.getString(R.string.no_need_upgrade_tips));
                }
            }
        }).execute();
        // Tracked right after execute is called, whatever the request's outcome.
        OmegaTracker.getInstance().track("appupdate_request_start");
    }


    // 通过cube返回的更新间隔时间检查是否可以发起升级请求
    private boolean isIntervalElapsed(int serverInterval) {
        // Defaults to 6 hours, 21,600,000 ms; a positive server value in seconds replaces it, so
        // 7200 gives 7,200,000 ms. With no stored time, lastTime is 0 and the difference is the
        // whole current time, so the check passes. The stored time is written only when a
        // non-forced dialog is ignored.
        long defaultInterval = 6 * 3600 * 1000;
        if (serverInterval > 0) {
            defaultInterval = serverInterval * 1000;
        }
        long lastTime = PreferenceStore.getInstance(context).getLong("key_update_interval", 0L);
        Logger.log(SDK_TAG, "last show dialog time = " + lastTime);
        long time = System.currentTimeMillis() - lastTime;
        boolean elapsed = time >= defaultInterval;
        if (!elapsed) {
            Logger.log(SDK_TAG, "not enough interval time. local interval = " + time + "  server interval = " + defaultInterval);
        }
        return elapsed;
    }

    // 判断是否需要显示升级对话框
    private boolean shouldUpdate(UpdateResponse response, boolean manual) {
        // A null response or a false needUpdate gives false. Otherwise the button, title,
        // description and MD5 must all be non-empty, with at least one of the apk or patch URL,
        // and the grey-mode test must pass.
        return response != null
                && response.needUpdate
                && (!TextUtils.isEmpty(response.apkUrl) || !TextUtils.isEmpty(response.patchUrl))
                && !TextUtils.isEmpty(response.updateBtn)
                && !TextUtils.isEmpty(response.updateTitle)
                && !TextUtils.isEmpty(response.updateDesc)
                && !TextUtils.isEmpty(response.apkMD5)
                && isUpgradeAllowed(manual, response.updateType);
    }

    // 判断是否允许升级。 返回true时，允许升级；返回false时，禁止升级
    private boolean isUpgradeAllowed(boolean manual, int updateType) {
        // Manual checks always pass, so a user asking directly still sees the dialog in grey mode.
        if (manual) {
            return true;
        }
        // 判断是否灰度
        if (updateType != 2) {
            // Only updateType 2, grey mode, faces the once-per-version limit below.
            return true;
        }
        // 防止灰度发布时，当前版本重复弹出展示弹窗
        String lastVersion = PreferenceStore.getInstance(context).getString("key_last_version", "");
        String currVersion = NetworkUtils.getVersionName(context);
        boolean isSameVersion = lastVersion.equals(currVersion);
        if (isSameVersion) {
            Logger.log(SDK_TAG, "The current version has show upgrade dialog in grey-upgrade mode.");
            return false;
        }
        return true;
    }

    /*****************对话框的点击事件******************/
    private UpgradeDialog.UpgradeListener dialogListener = new UpgradeDialog.UpgradeListener() {
        // Confirm installs or downloads, ignore records the throttle time, and shown records the
        // grey-mode version.
        @Override
        public void onUpgrade(final UpdateResponse updateResponse) {

            if (updateResponse == null) {
                return;
            }
            // 首先检查是否已经有apk在本地缓存
            downloadEntity = DownloadEntity.parseResponseToEntity(updateResponse);
            // The entity is kept in the field so retries in onError can restart the same download.
            Logger.log(SDK_TAG, "click confirm : file url = " + downloadEntity.downloadUrl);

            Map<String, Object> map = new HashMap<>();
            map.put("task_id", taskId);
            map.put("version_id", versionId);
            map.put("update_type", updateType);
            // download_type is 1 for a full apk and 2 otherwise.
            map.put("download_type", downloadEntity.isApk ? 1 : 2);
            OmegaTracker.getInstance().trackWithParams("appupdate_alert_update_ck", map);

            // Kept for the IP lookup in the download reports.
            apkUrl = updateResponse.apkUrl;
            // An apk already cached for this URL is installed directly, and no download starts.
            if (ApkUtils.isApkExist(updateResponse.apkUrl)) {
                ApkUtils.installApk(context, updateResponse.apkUrl, true);
                return;
            }
            // 当非强制升级时，展示到后台
            if (!updateResponse.isForce) {
                // Non-forced updates close the dialog and move progress to a notification; forced
                // ones keep the dialog, which onProgress then updates.
                UpgradeDialogManager.getInstance().dismissDialog();
                DownloadManager.getInstance().showBackground(context);
            }
            // Passing callback routes every download event to downloadListener.
            UpdateDownloader.getInstance().start(context, downloadEntity, callback);
        }

        @Override
        public void onIgnore() {
            UpgradeDialogManager.getInstance().dismissDialog();
            Logger.log(SDK_TAG, "click ignore");
            OmegaTracker.getInstance().trackWithParams("appupdate_alert_ignore_ck", reportParams);
            // 记录忽略时间，用于控制弹窗的频率
            if (!forceUpdate) {
                // Forced updates never record this time, so isIntervalElapsed never throttles
                // their next automatic check.
                long now = System.currentTimeMillis();
                Logger.log(SDK_TAG, "set show dialog time = " + now);
                PreferenceStore.getInstance(context).putLong("key_update_interval", now);
            }
        }

        @Override
        public void onHidden() {
            Logger.log(SDK_TAG, "dialog dismiss");
        }

        @Override
        public void onShown() {
            Logger.log(SDK_TAG, "dialog show");
            OmegaTracker.getInstance().trackWithParams("appupdate_alert_sw", reportParams);
            // Pairs with isUpgradeAllowed: the recorded version name blocks further automatic grey
            // dialogs for this version.
            if (updateType == 2) {
                String versionName = NetworkUtils.getVersionName(context);
                PreferenceStore.getInstance(context).putString("key_last_version", versionName);
            }
        }
    };


    /************************下载监听callback********************************/
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onUpdateCheck(boolean manual, UpdateResponse response) {
            Logger.log(SDK_TAG, "onRequestSuccess ");
            // Called from requestUpdate on success; the ids are copied into fields and
            // reportParams before the dialog shows, so later events report them.
            if (shouldUpdate(response, manual)) {
                forceUpdate = response.isForce;
                taskId = response.taskId;
                versionId = response.versionId;
                updateType = response.updateType;
                reportParams.put("task_id", taskId);
                reportParams.put("version_id", versionId);
                reportParams.put("update_type", updateType);
                OmegaTracker.getInstance().trackWithParams("appupdate_request_need_update", reportParams);
                UpgradeDialogManager.getInstance().showUpgradeDialog(context, response, dialogListener);
            } else {
                Logger.log(SDK_TAG, "当前已是最新版本，无需升级");
            }
        }

        /**
         * 向更新api接口请求失败
         *
         * @param errorCode 错误码
         */
        @Override
        public void onPrecheck(int errorCode) {
            Logger.log(SDK_TAG, "onRequestFailed errorCode = " + errorCode);

            // 统计上报
            Map<String, Object> params = new HashMap<>();
            params.put("error_code", errorCode);
            OmegaTracker.getInstance().trackWithParams("appupdate_request_fail", params);
        }

        @Override
        public void onStart() {
            Logger.log(SDK_TAG, "onDownloadStart ");
            // Resets the shown progress to 0 at each start.
            onProgress(0);
            downloadStartTime = System.currentTimeMillis();
        }

        @Override
        public void onProgress(int progress) {
            // forceUpdate chooses the dialog or the notification, matching where onUpgrade left
            // the progress display.
            if (forceUpdate) {
                UpgradeDialogManager.getInstance().updateProgress(progress);
            } else {
                DownloadManager.getInstance().updateProgress(context, progress);
            }
        }

        @Override
        public void onStop() {
            Logger.log(SDK_TAG, "onDownloadSuccess ");
            // 统计上报
            new Thread("UpgradeSDK-report") {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.putAll(reportParams);
                    if (DownloadConfig.appKeyProvider != null) {
                        params.put("phone", DownloadConfig.appKeyProvider.getAppKey());
                    }
                    params.put("time_long", System.currentTimeMillis() - downloadStartTime);
                    params.put("network", NetworkUtils.getNetworkType());
                    params.put("operator", NetworkUtils.getOperator(context.getApplicationContext()));
                    params.put("ip", NetworkUtils.getIp(apkUrl));
                    OmegaTracker.getInstance().trackWithParams("appupdate_download_success", params);
                }
            }.start();
        }

        @Override
        public void onError(final int errorCode, final String reason) {
            // The counter is compared with DownloadConfig.retryLimit. For
            // example, a limit of 2 gives two retries, and the third error is final.
            if (++retryCount <= DownloadConfig.retryLimit) {
                Logger.log(SDK_TAG, "onRetry ---  retry times = " + retryCount);
                if (downloadEntity != null) {
                    Logger.log(SDK_TAG, "start retry . errorCode = " + errorCode + "  error reason = " + reason);
                    // Restarts after 3000 ms on the main thread with the same entity, then reports
                    // the retry reason and count.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UpdateDownloader.getInstance().start(context, downloadEntity, callback);
                            // 记录重试相关信息
                            Map<String, Object> params = new HashMap<>();
                            params.putAll(reportParams);
                            params.put("retry_reason", reason);
                            params.put("retry_times", retryCount);
                            OmegaTracker.getInstance().trackWithParams("appupdate_download_retry", params);
                        }
                    }, 3000L);

                } else {
                    // Each recursive call counts one more error until the limit is passed. With a
                    // limit of 2 and retryCount at 1 here, the calls reach 2 and then 3, and 3
                    // takes the final branch with code 1.
                    onError(1, "retry but the entity is null.");
                }
            } else {
                Logger.log(SDK_TAG, "onDownloadFailed errorCode = " + errorCode + "  error reason = " + reason);
                // A final failure removes both progress displays and reports the failure on a
                // separate thread.
                DownloadManager.getInstance().cancel(context);
                UpgradeDialogManager.getInstance().dismissDialog();

                // 统计上报
                new Thread("UpgradeSDK-report") {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("error_code", errorCode);
                        params.put("version_id", versionId);
                        params.put("task_id", taskId);
                        params.put("update_type", updateType);
                        params.put("error_reason", reason);
                        if (DownloadConfig.appKeyProvider != null) {
                            params.put("phone", DownloadConfig.appKeyProvider.getAppKey());
                        }
                        params.put("time_long", System.currentTimeMillis() - downloadStartTime);
                        params.put("network", NetworkUtils.getNetworkType());
                        params.put("operator", NetworkUtils.getOperator(context.getApplicationContext()));
                        params.put("ip", NetworkUtils.getIp(apkUrl));
                        OmegaTracker.getInstance().trackWithParams("appupdate_download_fail", params);
                    }
                }.start();
                // Reset so the next download starts with a full set of retries.
                retryCount = 0;
            }
        }

        @Override
        public void onVerifying() {
            Logger.log(SDK_TAG, "onPatchStart ");
        }

        @Override
        public void onVerifyError(final int errorCode) {
            Logger.log(SDK_TAG, "onPatchFailed errorCode = " + errorCode);
            // A verification error is final at once; no retry is attempted.
            DownloadManager.getInstance().cancel(context);
            UpgradeDialogManager.getInstance().dismissDialog();

            Map<String, Object> params = new HashMap<>();
            params.put("error_code", errorCode);
            params.put("version_id", versionId);
            params.put("task_id", taskId);
            params.put("update_type", updateType);
            OmegaTracker.getInstance().trackWithParams("appupdate_patch_fail", params);
        }

        @Override
        public void onSuccess(File file) {
            final String path = file.getAbsolutePath();
            Logger.log(SDK_TAG, "onPatchSuccess file = " + path);
            // The progress notification gives way to an install notification for the file.
            DownloadManager.getInstance().cancel(context);
            DownloadManager.getInstance().showInstall(context, path);
            if (forceUpdate) {
                // Forced updates keep the dialog open and switch it to an install button for the
                // file path.
                UpgradeDialogManager.getInstance().showInstallButton(forceUpdate, path);
            } else {
                UpgradeDialogManager.getInstance().dismissDialog();
            }
            // 更新最新安装包的版本信息
            PreferenceStore sp = PreferenceStore.getInstance(context);
            // Record read by reportFirstStart; storing the current version code means a launch
            // after installing a newer build sees a higher code and reports.
            sp.putInt("key_task_id", taskId);
            sp.putInt("key_version_id", versionId);
            sp.putInt("key_update_type", updateType);
            sp.putInt("key_app_version", NetworkUtils.getVersionCode());
        }
    };

    /**
     * Declared after downloadListener, so its initializer sees that field already set; the
     * anonymous classes read this field when they are called.
     */
    private DownloadListener callback = downloadListener;

}
