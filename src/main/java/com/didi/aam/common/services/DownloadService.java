/*
 * Background Android service that downloads an APK or a bundle archive, saves it to local storage
 * and reports the outcome as events on the shared bus. Dependencies are injected in onCreate, and
 * each incoming intent is then routed by its action to one of two download paths. Both paths run a
 * Retrofit call on the injected executor and write the whole body to a file; a written file
 * becomes a success event and anything else a failure event. The APK path first checks for a
 * stored copy and reports it without any network request.
 */
package com.didi.aam.common.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.didi.aam.app.di.AppComponent;
import com.didi.aam.app.di.AppComponentProvider;
import com.didi.aam.app.di.DaggerServiceComponent;
import com.didi.aam.common.model.entity.DownloadFileEntity;
import com.didi.aam.common.model.net.ApiService;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.core.executor.BackgroundExecutor;
import com.didi.aam.core.model.net.ApiServiceFactory;
import com.didi.aam.common.log.Logger;
import com.didi.aam.common.log.StorageUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Handles each intent in turn on the IntentService worker thread; the downloads it starts keep
 * running on the injected executor after the handler returns.
 */
public class DownloadService extends IntentService {
    // Filled in by DownloadServiceMembersInjector
    ApiServiceFactory apiServiceFactory;

    /**
     * These fields are package-private so the injector in this package can assign them, and they
     * stay null until onCreate runs injection.
     */
    BackgroundExecutor threadScheduler;

    /**
     * Bus on which every success and failure event from both paths is posted.
     */
    EventBus rxBus;

    /**
     * Action and extra keys shared by the intent starter and onHandleIntent; both sides must use
     * the same strings.
     */
    private static final String ACTION_DOWNLOAD_APP = "action_download_app";
    private static final String EXTRA_DOWNLOAD_APP_URL = "extra_download_app_url";
    private static final String EXTRA_DOWNLOAD_APP_VERSION_NAME = "extra_download_app_version_name";

    private static final String ACTION_DOWNLOAD_INDEX_ANDROID_BUNDLE = "action_download_index_android_bundle";
    private static final String EXTRA_DOWNLOAD_INDEX_ANDROID_BUNDLE = "extra_download_index_android_bundle";

    public DownloadService() {
        // Names the worker thread downloadservice.
        this(DownloadService.class.getSimpleName().toLowerCase());
    }

    public DownloadService(String name) {
        super(name);
    }

    /**
     * Builds the service component from the application's component and injects this service; if
     * the application is not an AppComponentProvider, appComponent stays null and is passed to the
     * builder as is.
     */
    private void setupInjection() {
        AppComponent appComponent = null;
        if (getApplication() instanceof AppComponentProvider) {
            appComponent = ((AppComponentProvider) getApplication()).getAppComponent();
        }
        DaggerServiceComponent.builder().setAppComponent(appComponent).build().injectDownloadService(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection must come after super.onCreate and before any intent is handled, because both
        // download paths use the injected fields.
        setupInjection();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if (ACTION_DOWNLOAD_APP.equals(intent.getAction())) {
                final String appUrl = intent.getStringExtra(EXTRA_DOWNLOAD_APP_URL);
                // The version forms the file name and so decides whether a stored copy is reused;
                // a missing version gives the name null.apk.
                String version = intent.getStringExtra(EXTRA_DOWNLOAD_APP_VERSION_NAME);
                if (!TextUtils.isEmpty(appUrl)) {
                    downloadApp(appUrl, version);
                }
            } else if (ACTION_DOWNLOAD_INDEX_ANDROID_BUNDLE.equals(intent.getAction())) {
                final String url = intent.getStringExtra(EXTRA_DOWNLOAD_INDEX_ANDROID_BUNDLE);
                if (!TextUtils.isEmpty(url)) {
                    downloadIndexAndroidBundle(url);
                }
            }
        }
    }

    /**
     * An empty URL is only logged; the intent is still sent, and onHandleIntent then drops it
     * without posting an event.
     */
    public static void startDownloadIndexAndroidBundle(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.error(DownloadService.class.getSimpleName(), "下载IndexAndroidBundle的地址不能为空");
        }
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra(EXTRA_DOWNLOAD_INDEX_ANDROID_BUNDLE, url);
        intent.setAction(ACTION_DOWNLOAD_INDEX_ANDROID_BUNDLE);
        context.startService(intent);
    }

    /**
     * For version 2.1.0 the file is 2.1.0.apk; if that file exists with non-zero length, success
     * is posted at once and no request is made, while a zero-length file leads to a fresh
     * download.
     */
    private void downloadApp(final String url, String version) {
        final String fileName = version + ".apk";
        if (StorageUtils.isFileAvailable(fileName)) {
            File file = StorageUtils.ensureFile(fileName);
            if (file != null && file.length() > 0) {
                DownloadAppEvent event = new DownloadAppEvent();
                event.status = DownloadAppEvent.DownloadStatus.downloadSuccess;
                event.filePath = file.getAbsolutePath();
                rxBus.post(event);
                return;
            }
        }
        // subscribeOn moves the call onto the executor, so onHandleIntent returns at once and the
        // service may finish while the download is still running.
        apiServiceFactory.getApiService(ApiService.class).downloadApp(url)
                .subscribeOn(Schedulers.from(threadScheduler))
                .observeOn(Schedulers.from(threadScheduler))
                .flatMap(new Func1<ResponseBody, Observable<DownloadFileEntity>>() {
                    // Reads the whole body into memory and writes it in one go; a null body, a
                    // failed write or an IOException all emit null, which the subscriber turns
                    // into a failure event.
                    public Observable<DownloadFileEntity> parseDownloadBody(ResponseBody responseBody) {
                        if (responseBody != null) {
                            try {
                                File file = StorageUtils.writeBytes(fileName, responseBody.bytes());
                                if (file == null) return Observable.just((DownloadFileEntity) null);
                                DownloadFileEntity downloadData = new DownloadFileEntity();
                                downloadData.downloadFilePath = file.getAbsolutePath();
                                return Observable.just(downloadData);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        return Observable.just((DownloadFileEntity) null);
                    }

                    // Rx entry point, which delegates to the parser above.
                    public Observable<DownloadFileEntity> call(ResponseBody responseBody) {
                        return parseDownloadBody(responseBody);
                    }
                })
                .observeOn(Schedulers.from(threadScheduler))
                .subscribe(new Action1<DownloadFileEntity>() {
                    // Success needs both an entity and a path; anything else, including the null
                    // from the parser, posts a failure event with no path.
                    public void handleDownloadResult(DownloadFileEntity entity) {
                        if (entity != null && entity.downloadFilePath != null) {
                            //下载成功
                            DownloadAppEvent event = new DownloadAppEvent();
                            event.status = DownloadAppEvent.DownloadStatus.downloadSuccess;
                            event.filePath = entity.downloadFilePath;
                            rxBus.post(event);
                        } else {
                            //下载失败
                            DownloadAppEvent event = new DownloadAppEvent();
                            event.status = DownloadAppEvent.DownloadStatus.downloadFailed;
                            rxBus.post(event);
                        }
                    }

                    @Override
                    public void call(DownloadFileEntity entity) {
                        handleDownloadResult(entity);
                    }
                }, new Action1<Throwable>() {
                    // Errors raised by the call end up here; the cause is dropped and only a
                    // failure event is posted.
                    public void handleDownloadError(Throwable error) {
                        //下载失败
                        DownloadAppEvent event = new DownloadAppEvent();
                        event.status = DownloadAppEvent.DownloadStatus.downloadFailed;
                        rxBus.post(event);
                    }

                    @Override
                    public void call(Throwable throwable) {
                        handleDownloadError(throwable);
                    }
                });
    }

    /**
     * Same flow as the APK path but without a stored-copy check, so every request downloads again,
     * and results go out as bundle events.
     */
    private void downloadIndexAndroidBundle(String url) {
        apiServiceFactory.getApiService(ApiService.class).downloadIndexAndroidBundle(url)
                .subscribeOn(Schedulers.from(threadScheduler))
                .observeOn(Schedulers.from(threadScheduler))
                .flatMap(new Func1<ResponseBody, Observable<DownloadFileEntity>>() {
                    public Observable<DownloadFileEntity> parseDownloadBody(ResponseBody responseBody) {
                        if (responseBody != null) {
                            try {
                                // Always the same name, so successive bundle downloads reuse
                                // bundle.zip.
                                File file = StorageUtils.writeBytes("bundle.zip", responseBody.bytes());
                                if (file == null) return Observable.just((DownloadFileEntity) null);
                                DownloadFileEntity downloadData = new DownloadFileEntity();
                                downloadData.downloadFilePath = file.getAbsolutePath();
                                return Observable.just(downloadData);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        return Observable.just((DownloadFileEntity) null);
                    }

                    public Observable<DownloadFileEntity> call(ResponseBody responseBody) {
                        return parseDownloadBody(responseBody);
                    }
                })
                .observeOn(Schedulers.from(threadScheduler))
                .subscribe(new Action1<DownloadFileEntity>() {
                    // Same success rule as the APK path: an entity with a path, otherwise failure.
                    public void handleDownloadResult(DownloadFileEntity entity) {
                        if (entity != null && entity.downloadFilePath != null) {
                            //下载成功
                            DownloadIndexAndroidBundleEvent event = new DownloadIndexAndroidBundleEvent();
                            event.status = DownloadIndexAndroidBundleEvent.DownloadStatus.downloadSuccess;
                            event.filePath = entity.downloadFilePath;
                            rxBus.post(event);
                        } else {
                            //下载失败
                            DownloadIndexAndroidBundleEvent event = new DownloadIndexAndroidBundleEvent();
                            event.status = DownloadIndexAndroidBundleEvent.DownloadStatus.downloadFailed;
                            rxBus.post(event);
                        }
                    }

                    @Override
                    public void call(DownloadFileEntity entity) {
                        handleDownloadResult(entity);
                    }
                }, new Action1<Throwable>() {
                    // Any error from the call posts a bundle failure event, and the error itself
                    // is not kept.
                    public void handleDownloadError(Throwable error) {
                        //下载失败
                        DownloadIndexAndroidBundleEvent event = new DownloadIndexAndroidBundleEvent();
                        event.status = DownloadIndexAndroidBundleEvent.DownloadStatus.downloadFailed;
                        rxBus.post(event);
                    }

                    @Override
                    public void call(Throwable throwable) {
                        handleDownloadError(throwable);
                    }
                });

    }

}
