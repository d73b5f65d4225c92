/*
 * Login screen: its button opens the login page through loginHelper, and a receiver for the
 * login-success broadcast opens the main screen and finishes this one. The receiver is registered
 * in onCreate and unregistered in onDestroy, and loginHelper is filled by the injection in
 * initViews.
 */
package com.didi.aam.oil.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.didi.aam.App;
import com.didi.aam.R;
import com.didi.aam.app.di.ActivityComponent;
import com.didi.aam.app.module.ActivityPresenterModule;
import com.didi.aam.core.base.view.BaseActivity;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity {

    /**
     * Set by the ActivityComponent injection in initViews and read when the login button is
     * clicked.
     */
    LoginHelper loginHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //需要在登录页持有登录结果广播接收者
        LoginHelper.registerLoginSuccessReceiver(this, loginReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Destroy时记得注销广播
        unregisterReceiver(loginReceiver);
    }

    /**
     * Created with the instance, so it already exists when onCreate registers it, and onDestroy
     * unregisters the same object.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the success action, yet the action is still checked, so any
            // other intent does nothing.
            if (LoginHelper.isLoginSuccessAction(intent.getAction())) {
                //在收到广播时跳转到业务页
                App.getInstance().getNavigator().openMain(LoginActivity.this);
                finish();
            }
        }
    };

    @Override
    public void onNoPresenters() {
        super.onNoPresenters();
        // The button is wired here, but its click reads loginHelper, so injection must already
        // have run when it is pressed.
        Button loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginHelper.openLoginPage();
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        ActivityComponent.builder()
                .appComponent(getAppComponent())
                .activityModule(getActivityModule())
                .activityPresenterModule(new ActivityPresenterModule(getAppComponent(), this))
                .build()
                .inject(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onPresentersReady() {

    }
}
