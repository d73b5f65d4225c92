package com.didi.aam.oil.ui.reactnative.module;

import android.text.TextUtils;

import com.didi.aam.common.ui.progress.ProgressDialogHelper;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = ProgressDialogModule.NAME)
public class ProgressDialogModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    static final String NAME = "Loading";

    /**
     * Created lazily and bound to the activity that is current at the first show. After that it is
     * reused until that activity is destroyed.
     */
    private ProgressDialogHelper mProgressDialog;

    public ProgressDialogModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        super.initialize();
        getReactApplicationContext().addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return NAME;
    }

    private void createProgressDialog() {
        // With no current activity the dialog stays null, so show() does nothing and a later call
        // tries again.
        if (mProgressDialog == null) {
            if (getCurrentActivity() != null) {
                mProgressDialog = new ProgressDialogHelper(getCurrentActivity());
            }
        }
    }

    @ReactMethod
    public void show(String message, String title, boolean cancelable) {
        createProgressDialog();
        if (mProgressDialog != null) {
            // A dialog that is already showing is left as it is, and the new message is not
            // applied.
            if (mProgressDialog.isShowing()) {
                return;
            }
            if (TextUtils.isEmpty(title)) {

            }
            mProgressDialog.show(message, cancelable);
        }
    }

    @ReactMethod
    public void dismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        // Dismissed and dropped when the host is destroyed; the next show makes one for the new host.
        dismiss();
        mProgressDialog = null;
    }
}
