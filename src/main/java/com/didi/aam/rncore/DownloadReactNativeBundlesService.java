/*
 * Downloads a zipped React Native bundle for one business id on an IntentService worker, unpacks
 * it into a per-id directory, and reports the outcome as a DownloadBundleEvent on the app event
 * bus. Callers use the static start(), which packs the URL and id into an intent; onHandleIntent
 * unpacks them and calls downloadBundle. downloadBundle fetches the body through the app's
 * ApiService, deletes and recreates bundles/<id>, writes bundle.zip and unzips it. It then expects
 * the JS file at bundle/index.android.bundle inside that directory. The result is posted from the
 * main looper: success with the path, or failure on a null result, an I/O problem or a stream
 * error.
 */
package com.didi.aam.rncore;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.didi.aam.App;
import com.didi.aam.common.model.entity.DownloadFileEntity;
import com.didi.aam.common.model.net.ApiService;
import com.didi.aam.common.log.Logger;
import com.didi.aam.common.log.StorageUtils;
import com.didi.aam.common.log.ZipUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class DownloadReactNativeBundlesService extends IntentService {

    /**
     * bundle下载地址
     */
    private static final String EXTRA_DOWNLOAD_BUNDLE = "extra_download_index_android_bundle";
    /**
     * 业务id
     */
    private static final String EXTRA_DOWNLOAD_BUSINESS_ID = "extra_download_bussiness_id";

    /**
     * 下载bundle文件请求
     */
    private static final String ACTION_DOWNLOAD_BUNDLE = "action_download_index_android_bundle";

    /**
     * Relative names handed to StorageUtils. The final JS path is
     * bundles/<id>/bundle/index.android.bundle under whatever base StorageUtils resolves.
     */
    private static final String BUNDLES = "bundles";
    private static final String ZIP_NAME = "bundle.zip";
    private static final String BUNDLE_NAME = "bundle";
    private static final String JS_BUNDLE_NAME = "index.android.bundle";


    /**
     * The system creates services through a no-argument constructor. This one only names the
     * worker thread.
     */
    public DownloadReactNativeBundlesService() {
        this("downloadservice");
    }

    /**
     * @param name Used to name the worker thread, important only for debugging.
     */
    public DownloadReactNativeBundlesService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Makes sure the shared bundles directory exists so per-id subdirectories can be created
        // under it.
        StorageUtils.ensureDir(BUNDLES);
    }

    /**
     * 停止服务
     * @param context
     */
    public static void stop(Context context) {
        // Stopping the service drops intents still queued. An intent already being handled is not
        // interrupted.
        Intent downloadIntent = new Intent(context, DownloadReactNativeBundlesService.class);
        context.stopService(downloadIntent);
    }

    /**
     * 启动服务
     *
     * @param context
     */
    public static void start(Context context, String bundleUrl, String bussinessId) {
        // Both URL and id are required. Otherwise only a warning is logged, no intent is sent and
        // no event is posted.
        if (TextUtils.isEmpty(bundleUrl) || TextUtils.isEmpty(bussinessId)) {
            Logger.logWarning(DownloadReactNativeBundlesService.class.getSimpleName(),
                    "下载IndexAndroidBundle的地址不能为空");
        } else {
            Intent downloadIntent = new Intent(context, DownloadReactNativeBundlesService.class);
            downloadIntent.putExtra(DownloadReactNativeBundlesService.EXTRA_DOWNLOAD_BUNDLE, bundleUrl);
            downloadIntent.putExtra(DownloadReactNativeBundlesService.EXTRA_DOWNLOAD_BUSINESS_ID, bussinessId);
            // The action tags the intent so onHandleIntent can ignore intents without it.
            downloadIntent.setAction(DownloadReactNativeBundlesService.ACTION_DOWNLOAD_BUNDLE);
            context.startService(downloadIntent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the single worker thread, one intent at a time in arrival order. An intent
        // without a URL is skipped and posts no event.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_DOWNLOAD_BUNDLE.equals(action)) {
                String bundleUrl = intent.getStringExtra(EXTRA_DOWNLOAD_BUNDLE);
                String bussinessId = intent.getStringExtra(EXTRA_DOWNLOAD_BUSINESS_ID);

                if (!TextUtils.isEmpty(bundleUrl)) {
                    downloadBundle(bundleUrl, bussinessId);
                }
            }
        }
    }

    private String bundleDirectory(String bussinessId) {
        // For example, the id 12 gives the directory bundles/12.
        return BUNDLES + File.separator + bussinessId;
    }

    /**
     * 下载bundle
     * @param bundleUrl
     * @param bussinessId 业务标识
     */
    private void downloadBundle(final String bundleUrl, final String bussinessId) {
        ApiService service = App.getInstance().getNetworkManager().getApiService(ApiService.class);
        service.downloadIndexAndroidBundle(bundleUrl)
                .flatMap(new Func1() {
                    @Override
                    public Observable<DownloadFileEntity> call(Object o) {
                        ResponseBody responseBody = (ResponseBody) o;
                        try {
                            if (responseBody != null) {
                                String bundleDirectory = bundleDirectory(bussinessId);
                                String zipFilePath = bundleDirectory + File.separator + ZIP_NAME;
                                // 删除历史文件
                                StorageUtils.deleteFile(bundleDirectory);
                                File unzipDir = StorageUtils.ensureDir(bundleDirectory);
                                // bytes() reads the whole body into memory before writing. A null
                                // return from writeBytes is treated as failure.
                                File zipFile = StorageUtils.writeBytes(zipFilePath, responseBody.bytes());
                                if (zipFile == null) {
                                    // A null item is emitted instead of an error, so the
                                    // subscriber reports this failure through its result handler.
                                    return Observable.just(null);
                                } else {
                                    DownloadFileEntity fileEntity = new DownloadFileEntity();
                                    // 解压缩
                                    ZipUtils.unzip(zipFile.getAbsolutePath(), unzipDir.getAbsolutePath());

                                    // 拼接bundle下载路径
                                    String downloadFilePath = unzipDir.getPath()
                                            + File.separator
                                            + BUNDLE_NAME
                                            + File.separator
                                            + JS_BUNDLE_NAME;

                                    fileEntity.downloadFilePath = downloadFilePath;
                                    return Observable.just(fileEntity);
                                }
                            }
                        } catch (IOException e) {
                            // An IOException is printed and falls through to the null result
                            // below, which becomes a failure event.
                            e.printStackTrace();
                        }

                        return Observable.just(null);
                    }
                })
                .observeOn(rx.schedulers.Schedulers.from(App.getInstance().getMainLooper()))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        handleResult((DownloadFileEntity) o);
                    }

                    private void handleResult(final DownloadFileEntity entity) {
                        final DownloadBundleEvent event = new DownloadBundleEvent();
                        event.bundleId = bussinessId;
                        // Success needs both a non-null entity and a path. Anything else posts
                        // downloadFailed with no filePath.
                        if (entity == null || entity.downloadFilePath == null) {
                            event.status = DownloadBundleEvent.DownloadStatus.downloadFailed;
                            App.getInstance().getEventBus().post(event);
                        } else {
                            event.status = DownloadBundleEvent.DownloadStatus.downloadSuccess;
                            event.filePath = entity.downloadFilePath;
                            App.getInstance().getEventBus().post(event);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    // Stream errors, such as a failed network call or an unchecked exception in
                    // the flatMap, also post downloadFailed for the id. That lets BundleManager
                    // clear the pending mark and notify waiting callbacks.
                    private void handleError(Throwable throwable) {
                        DownloadBundleEvent event = new DownloadBundleEvent();
                        event.status = DownloadBundleEvent.DownloadStatus.downloadFailed;
                        event.bundleId = bussinessId;
                        App.getInstance().getEventBus().post(event);
                    }
                });
    }
}
