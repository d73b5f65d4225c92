/*
 * Main screen that holds back part of its setup until it can write to external storage. Once
 * presenters are ready it checks that permission. If it is already granted, initDataWithStorage
 * and then dispatchInit run at once; otherwise a request is started through PermissionRequest and
 * the outcome arrives in the permission callbacks. A grant runs those two hooks plus
 * initViewsWithStorage, a denial closes the screen, and a permanent denial shows a dialog whose
 * buttons both close it. The storage hooks are empty here and subclasses can override them.
 */
package com.didi.aam.common.ui.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.didi.aam.R;
import com.didi.aam.common.ui.permission.PermissionRequest;
import com.didi.aam.common.ui.util.ToastHelper;
import com.didi.aam.core.base.view.BaseActivity;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.executor.MainThreadExecutor;
import com.didi.aam.common.log.Logger;
import com.didi.aam.common.log.Navigator;

public class MainActivity extends BaseActivity {

    /**
     * These fields are public or protected so MainActivity_MembersInjector, in the same package,
     * can assign them directly; it fills all four after the base injection.
     */
    public Navigator navigator;
    protected ToastHelper toastHelper;

    public EventBus eventBus;

    public MainThreadExecutor mainThreadExecutor;

    protected boolean exitPressedOnce;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {

    }

    protected void initDataWithStorage() {
    }

    protected void dispatchInit() {
    }

    @Override
    protected void onPresentersReady() {
        // 申请写存储权限
        if (!PermissionRequest.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Storage is not yet granted, so this path only starts the request; no storage hook is
            // called here.
            permissionHelper = PermissionRequest.with(this);
            permissionHelper.setForceRequest(false).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            initDataWithStorage();
            dispatchInit();
        }

    }


    protected void initViewsWithStorage() {

    }


    @Override
    public void onPermissionsGranted(@NonNull String[] permission) {
        // Only the first entry is compared. For example, an array holding just
        // WRITE_EXTERNAL_STORAGE runs the three hooks, while an array with storage at index 1 runs
        // none. Unlike the already-granted path in onPresentersReady, this path also calls
        // initViewsWithStorage.
        if (permission != null && permission.length > 0 && permission[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            initDataWithStorage();
            dispatchInit();
            initViewsWithStorage();
        }
        Logger.log("test", "ac onPermissionGranted");
    }


    @Override
    public void onPermissionsDenied(@NonNull String[] permissions) {
        super.onPermissionsDenied(permissions);
        // The superclass handling runs first; the activity then closes only when containsString
        // matches storage in the denied array, and other denied permissions leave it open.
        if (containsString(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            finish();
        }
    }


    private void showPermissionDialog() {
        // Both buttons dismiss the dialog and finish the activity; the first one also opens the
        // system Settings screen before finishing.
        navigator.showPermissionDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
    }


    @Override
    public void onPermissionDeniedPermanently(@NonNull String permission) {
        super.onPermissionDeniedPermanently(permission);
        // Only a permanent storage denial brings up the settings dialog; other permissions get
        // just the superclass handling.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            showPermissionDialog();
        }
    }


}
