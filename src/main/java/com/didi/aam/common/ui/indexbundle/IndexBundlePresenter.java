/*
 * Asks the server for the latest bundle version, downloads the bundle when the local copy is
 * missing or stale, and reports the outcome to the attached view. onNoPresenters starts
 * checkLatestVersion. A successful response that is not up to date is kept in latestEntity and
 * handed to downloadBundle, which starts the download and listens on the event bus for
 * DownloadIndexAndroidBundleEvent. A finished download stores the new version in shared
 * preferences and posts a BundleInfo carrying the file path. Network work runs on the inherited
 * executor, results are handled on mainExecutor, and onDestroy releases the download listeners.
 */
package com.didi.aam.common.ui.indexbundle;

import android.text.TextUtils;

import com.didi.aam.common.model.entity.LatestVersionIndexAndroidBundleEntity;
import com.didi.aam.common.model.net.ApiService;
import com.didi.aam.common.model.net.NetUrlUtil;
import com.didi.aam.common.services.DownloadIndexAndroidBundleEvent;
import com.didi.aam.core.base.mvp.BasePresenter;
import com.didi.aam.core.base.mvp.BaseView;
import com.didi.aam.common.log.DeviceInfo;
import com.didi.aam.common.log.Navigator;
import com.didi.aam.common.log.SharedPrefs;
import com.didi.aam.common.log.StorageUtils;

import java.util.Random;

import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class IndexBundlePresenter extends BasePresenter implements IndexBundleContract.Presenter {

    /**
     * Filled in by IndexBundlePresenterFactory during injection.
     */
    DeviceInfo deviceInfo;

    /**
     * Injected by IndexBundlePresenterFactory; downloadBundle calls it to start the file download,
     * so injection must happen before a check can reach that point.
     */
    Navigator navigator;

    private IndexBundleContract.View2 view;
    /**
     * Collects the event-bus subscriptions made by downloadBundle so onDestroy can cancel them
     * together.
     */
    private CompositeSubscription subscription = new CompositeSubscription();
    /**
     * Server response that triggered the current download; the success handler reads its version
     * once the file is ready.
     */
    private LatestVersionIndexAndroidBundleEntity latestEntity;

    /**
     * Casts to View2, so any view attached here must implement IndexBundleContract.View2 or a
     * ClassCastException is thrown.
     */
    @Override
    public void attachView(BaseView view) {
        setView((IndexBundleContract.View2) view);
    }


    @Override
    public void onNoPresenters() {
        checkLatestVersion();
    }


    /**
     * The view must be set before a download ends, because the download handlers call it without a
     * null check.
     */
    public void setView(IndexBundleContract.View2 view) {
        this.view = view;
        if (this.view != null) {
            this.view.onNoPresenters();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }

    /**
     * Unsubscribes every download listener added so far; with RxJava's CompositeSubscription,
     * anything added after this is unsubscribed at once.
     */
    @Override
    public void onDestroy() {
        if (subscription != null) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    /**
     * 向服务器查询最新的bundle版本，本地版本过期时下载新的bundle
     */
    public void checkLatestVersion() {
        // The nonce joins the current millis and a random double, e.g. time 1000 and 0.25 give
        // "10000.25", so repeated requests carry different values.
        Random rand = new Random();
        double v = rand.nextDouble();
        long timeStamp = System.currentTimeMillis();
        String nonce = timeStamp + "" + v;
        // The request runs on the inherited executor and its result is delivered on mainExecutor,
        // so onNext and the view callbacks run on the main executor.
        apiFactory.getApiService(ApiService.class)
                .checkCurrentIndexAndroidBundleIsLatest(NetUrlUtil.getCheckIndexAndroidBundleLatest(), nonce)
                .subscribeOn(Schedulers.from(executor))
                .observeOn(Schedulers.from(mainExecutor))
                .subscribe(new Subscriber<LatestVersionIndexAndroidBundleEntity>() {

                    @Override
                    public void onCompleted() {

                    }

                    // Errors are only logged and the view is not told, so a failed check leaves
                    // the current bundle in place until the next check.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(LatestVersionIndexAndroidBundleEntity entity) {
                        // Null or unsuccessful responses are ignored; only a stale or missing
                        // local bundle starts a download.
                        if (entity != null && entity.isSuccess()) {

                            //判断版本号
                            if (!isUpToDate(entity.getSign())) {
                                latestEntity = entity;
                                downloadBundle();
                            }
                        }
                    }
                });
    }

    public void downloadBundle() {
        // A missing sign or URL cannot be downloaded and is reported to the view as a failure
        // without starting anything.
        if(latestEntity != null && latestEntity.getSign() != null && latestEntity.getSign().getUrl() != null) {
            navigator.downloadFile(context, latestEntity.getSign().getUrl());
            // The listener is registered right after the download starts; buffering holds status
            // events until the main executor handles them.
            subscription.add(eventBus.observe(DownloadIndexAndroidBundleEvent.class)
                    .onBackpressureBuffer().observeOn(Schedulers.from(mainExecutor))
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            handleEvent((DownloadIndexAndroidBundleEvent) o);
                        }

                        public void handleEvent(DownloadIndexAndroidBundleEvent event) {
                            // Progress events are received but need no action.
                            if (event.status == DownloadIndexAndroidBundleEvent.DownloadStatus.downloading) {

                            } else if (event.status == DownloadIndexAndroidBundleEvent.DownloadStatus.downloadSuccess) {
                                // 下载成功后才记录为当前版本
                                SharedPrefs.putString(context, "sp_sign_js_bundle_version", latestEntity.getSign().getVersion());
                                // The version is stored before the view is notified, so a check
                                // made from the callback already sees the new bundle as current.
                                view.onDownloadSucceeded();

                                // Other event-bus listeners receive the downloaded file's path
                                // wrapped in a BundleInfo.
                                BundleInfo info = new BundleInfo();
                                info.path = event.filePath;
                                eventBus.post(info);

                            } else if (event.status == DownloadIndexAndroidBundleEvent.DownloadStatus.downloadFailed) {
                                view.onDownloadFailed();
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            handleError((Throwable) o);
                        }

                        // An error in the event stream is handled like a failed download.
                        public void handleError(Throwable throwable) {
                            view.onDownloadFailed();
                            throwable.printStackTrace();

                        }
                    }));
        }else{
            view.onDownloadFailed();
        }

    }


    /**
     * Returns true when nothing should be downloaded. A null sign or empty version counts as up to
     * date, and a missing local file forces a download. Otherwise the server version must equal
     * the stored one, e.g. server "5" against stored "4" gives false. The stored version is
     * written only on download success, so after a failed download the next check tries again.
     */
    public boolean isUpToDate(LatestVersionIndexAndroidBundleEntity.Sign bundleSign) {
        if (bundleSign == null || TextUtils.isEmpty(bundleSign.getVersion())) {
            return true;
        }

        // 本地bundle文件不存在时强制更新
        if (!StorageUtils.isFileAvailable(StorageUtils.getDefaultBundlePath())) {
            return false;
        }

        String version = SharedPrefs.getString(context, "sp_sign_js_bundle_version", "");
        return bundleSign.getVersion().equals(version);
    }

}
