/*
 * Keeps one app-wide upgrade dialog and a separate request dialog, and routes progress and install
 * updates to whichever upgrade dialog is current. showUpgradeDialog first closes both dialogs. It
 * then rejects a null response, a finishing Activity or an Application context. Next it shows the
 * host's custom DialogView if one is configured, and falls back to a new UpgradeDialog when that
 * throws. The dialog field stays set after dismissal, and later forwarding calls act only while
 * that dialog reports it is showing.
 */
package com.didichuxing.upgrade.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.didichuxing.upgrade.R;
import com.didichuxing.upgrade.bean.UpdateResponse;
import com.didichuxing.upgrade.controller.DownloadConfig;
import com.didichuxing.upgrade.util.Logger;

public class UpgradeDialogManager {

    private DialogView dialog = null;
    private Dialog requestDialog = null;
    private static final String LOG_TAG = "UpgradeSDK_Dialog";

    /**
     * The holder class is initialised on the first getInstance call, which the JVM does once, so
     * creation is lazy and thread-safe.
     */
    private static class SingletonHolder {
        private static UpgradeDialogManager instance = new UpgradeDialogManager();
    }

    public static UpgradeDialogManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 显示升级框，先移除旧dialog
     */
    public void showUpgradeDialog(Context context, UpdateResponse updateResponse, UpgradeDialog.UpgradeListener listener) {
        dismissRequestDialog();
        dismissDialog();
        if (updateResponse == null) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        if (context instanceof Application) {//禁止放入application
            Logger.info(LOG_TAG, "context is application, can not show a upgradeDialog");
            return;
        }
        boolean showCustom = DownloadConfig.customDialogView != null;
        if (showCustom) {
            // False means a call on the custom view threw, and the built-in dialog is shown
            // instead.
            boolean result = showCustomDialog(updateResponse, listener);
            if(!result) {
                showDefaultDialog(context, updateResponse, listener);
            }
        }else {
            showDefaultDialog(context, updateResponse, listener);
        }
    }

    private boolean showCustomDialog(UpdateResponse updateResponse, UpgradeDialog.UpgradeListener listener) {
        Logger.debug(LOG_TAG, "showCustomDialog");
        try {
            // The configured custom view is one shared static instance, reused for every prompt.
            dialog = DownloadConfig.customDialogView;
            dialog.setUpdateInfo(updateResponse);
            dialog.setListener(listener);
            dialog.showDialog();

            //如果已经存在旧安装包，需要显示安装按钮
            if (updateResponse.oldApk != null){//已经存在旧版本，显示安装按钮
                Logger.debug(LOG_TAG, "old apk exists, show install btn.");
                dialog.showInstallButton(updateResponse.isForce, updateResponse.oldApk.getAbsolutePath());
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            Logger.debug(LOG_TAG, "showCustomDialog failed :" + e.getMessage());
            return false;
        }
    }

    private void showDefaultDialog(Context context, UpdateResponse updateResponse, UpgradeDialog.UpgradeListener listener) {
        Logger.debug(LOG_TAG, "showDefaultDialog");
        try{
            // A new built-in dialog is created for each prompt and replaces the tracked one.
            dialog = new UpgradeDialog(context);
            dialog.setUpdateInfo(updateResponse);
            dialog.setListener(listener);
            dialog.showDialog();

            //如果已经存在旧安装包，需要显示安装按钮
                if (updateResponse.oldApk != null){//已经存在旧版本，显示安装按钮
                    Logger.debug(LOG_TAG, "old apk exists, show install btn.");
                    dialog.showInstallButton(updateResponse.isForce, updateResponse.oldApk.getAbsolutePath());
                }
        }catch (Exception e){
            // Failures here are only logged, so no dialog may appear.
            Logger.debug(LOG_TAG, "showDefaultDialog failed :" + e.getMessage());
        }
    }

    public void updateProgress(int progress) {
        // Calls are dropped when nothing is tracked or the tracked dialog is not showing, for
        // example after the user dismissed it.
        if (dialog == null || !dialog.isDialogShowing()) {
            return;
        }
        dialog.updateProgress(progress);
    }

    public void showInstallButton(final boolean force, String path) {
        if (dialog == null || !dialog.isDialogShowing()) {
            return;
        }
        dialog.showInstallButton(force, path);
    }

    public void dismissDialog() {
        if (dialog == null || !dialog.isDialogShowing()) {
            return;
        }
        try {
            dialog.dismissDialog();
            Logger.info(LOG_TAG, "remove dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Shows a title-less dialog with the request layout; dismissRequestDialog and
     * showUpgradeDialog close it.
     */
    public void showRequestDialog(Context context) {
        requestDialog = new Dialog(context);
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.setContentView(R.layout.layout_request_dialog);
        requestDialog.show();
    }

    public void dismissRequestDialog() {
        try {
            if (requestDialog != null && requestDialog.isShowing()) {
                requestDialog.dismiss();
                // The reference is cleared only after a showing dialog has been dismissed.
                requestDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
