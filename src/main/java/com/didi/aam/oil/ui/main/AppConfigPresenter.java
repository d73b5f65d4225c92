/*
 * Presenter for the oil main screen: attaching a view calls that view's onNoPresenters, and this
 * class's own onNoPresenters requests the app config and stores the returned server time in
 * serverTimeStore. The constructor injects this presenter, which sets serverTimeStore before any
 * request; apiFactory, executor and context are inherited.
 */
package com.didi.aam.oil.ui.main;

import com.didi.aam.app.di.AppComponent;
import com.didi.aam.app.di.DaggerPresenterComponent;
import com.didi.aam.app.module.ActivityModule;
import com.didi.aam.common.model.entity.AppConfigEntity;
import com.didi.aam.common.model.net.ApiService;
import com.didi.aam.common.model.net.NetUrlUtil;
import com.didi.aam.core.base.mvp.BasePresenter;
import com.didi.aam.oil.ui.main.OilMainContract.OilMainPresenter;
import com.didi.aam.oil.ui.main.OilMainContract.OilMainView;
import com.didi.aam.common.log.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.schedulers.Schedulers;

public class AppConfigPresenter extends BasePresenter implements OilMainPresenter {

    /**
     * Supplies the app id and version code sent with the request and receives the server time.
     */
    DeviceInfo serverTimeStore;
    private OilMainView view;

    public AppConfigPresenter(AppComponent appComponent, ActivityModule activityModule) {
        //注入表示层
        DaggerPresenterComponent.builder()
                .appComponent(appComponent)
                .activityModule(activityModule)
                .build()
                .injectMainActivity(this);
    }

    @Override
    public void attachView(OilMainView view) {
        this.view = view;
        // A null view is stored but not called back.
        if (this.view != null) {
            this.view.onNoPresenters();
        }
    }

    @Override
    public void onNoPresenters() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", serverTimeStore.getFixedCode());
        // The version code is sent as a decimal string.
        params.put("app_version_id", String.valueOf(serverTimeStore.getVersionCode(context)));
        // Subscribes on executor with no observeOn, so onNext and onError run on that executor's
        // threads rather than the UI thread.
        apiFactory
                .getApiService(ApiService.class)
                .getAppConfig(NetUrlUtil.getAppConfigUrl(), params)
                .subscribeOn(Schedulers.from(executor))
                .subscribe(new Observer<AppConfigEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are only printed; the stored server time keeps its earlier value.
                    @Override
                    public void onError(Throwable throwable) {
                        //网络请求异常
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(AppConfigEntity entity) {
                        // Only a success response updates the server time.
                        if (entity.isSuccess()) {
                            serverTimeStore.setServerTime(entity.getData().getServer_time());
                        }
                    }
                });
    }
}
