package com.didichuxing.upgrade.dialog;

import com.didichuxing.upgrade.bean.UpdateResponse;

/**
 * Contract shared by the built-in UpgradeDialog and a custom view set in
 * DownloadConfig.customDialogView.
 */
public interface DialogView {

    //设置升级信息
    void setUpdateInfo(UpdateResponse updateResponse);

    //设置回调
    void setListener(UpgradeDialog.UpgradeListener listener);

    //展示dialog
    void showDialog();

    //判断是否正在显示dialog
    boolean isDialogShowing();

    //消失
    void dismissDialog();

    //更新进度
    void updateProgress(int progress);

    //展示安装按钮
    void showInstallButton(boolean isForce,String path);
}
