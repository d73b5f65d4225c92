/*
 * Gathers the app's screen transitions and a permission prompt behind instance methods. Each call
 * forwards to an activity's static start helper or a download service, or builds an Intent or
 * AlertDialog itself. No state is kept between calls.
 */
package com.didi.aam.common.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.didi.aam.common.services.DownloadService;
import com.didi.aam.common.ui.webview.EmptyWebViewActivity;
import com.didi.aam.common.ui.webview.WebViewActivity;
import com.didi.aam.oil.ui.bp.SmallTicketSettingActivity;
import com.didi.aam.oil.ui.login.LoginActivity;
import com.didi.aam.oil.ui.main.OilMainActivity;

public class Navigator {

    // open small ticket settings
    public void openSmallTicketSetting(Context context){
        SmallTicketSettingActivity.start(context);
    }

    // show h5 webview
    public void openWebView(Context context, String title, String url, String navigationBarBGColor, String statusBarTextStyle){
        // The helper receives url before title, which is the reverse of this method's parameter
        // order.
        WebViewActivity.start(context, url, title, navigationBarBGColor, statusBarTextStyle);
    }
    
    public void openEmptyWebView(Context context, String title, String url){
        // Likewise passes url before title.
        EmptyWebViewActivity.start(context, url, title);
    }
    
    public void showPermissionDialog(@NonNull Activity activity, DialogInterface.OnClickListener leftListener,
                                     DialogInterface.OnClickListener rightListener) {
        
        // The dialog is not cancelable, so the back key cannot close it and the user must press a
        // button. The positive go-to-settings button runs leftListener, and the negative cancel
        // button runs rightListener.
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(false);
        dialog.setMessage("请到设置中把app的需要的权限打开，\n步骤：设置->应用管理->示例商户端->权限");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "去设置", leftListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", rightListener);
        dialog.show();
    }


    public void downloadFile(Context context, String fileUrl){
        DownloadService.startDownloadIndexAndroidBundle(context, fileUrl);
    }

    public void openLogin(Context context) {
        if (context == null) {
            return;
        }
        
        Intent intent = new Intent(context, LoginActivity.class);
        // An expired session (SessionChecker) opens login from the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openMain(Context context) {

        // Unlike openLogin, this adds no new-task flag, so callers pass an Activity context.
        Intent intent = new Intent(context, OilMainActivity.class);
        context.startActivity(intent);
    }

}
