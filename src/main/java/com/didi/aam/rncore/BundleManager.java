/*
 * Resolves the local file path of a business React Native bundle, downloading it when needed, and
 * hands the path to callers through BundleCallback. loadBundle checks, in order: a config flag
 * that forces a re-download, an in-memory id-to-path map, the "bundle_file" SharedPreferences, and
 * the set of ids already downloading. Failing all of those, it queues a download through
 * DownloadReactNativeBundlesService and parks the callback as a BundleRequest. Download results
 * arrive as DownloadBundleEvents on the app event bus, moved to the main looper. Each result
 * updates the caches and the pending set, then fires and removes every request for that id. Login
 * broadcasts drive start and stop, and stop clears all in-memory state.
 */
package com.didi.aam.rncore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.didi.aam.App;
import com.didi.aam.BundleLifecycle;
import com.didi.aam.oil.ui.login.LoginHelper;
import com.didi.aam.common.log.Logger;
import com.didi.aam.common.log.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 业务bundle下载管理
 */
public class BundleManager implements BundleLifecycle {


    /**
     * Holds the event-bus subscription made by start(). A null value means start has never run,
     * which loadBundle uses as its cue to subscribe lazily.
     */
    private CompositeSubscription subscriptions;
    /**
     * key是bundleId, value是对应的bundle文件本地路径
     */
    private Map<String, String> bundlePaths;
    /**
     * 下载请求回调列表
     */
    private List<BundleRequest> callbacks;
    /**
     * 等待下载的业务Id
     */
    private Set<String> pendingBundleIds;

    /**
     * Logout calls stop() and a successful login calls start(). Paths cached in memory for one
     * session are dropped, while the SharedPreferences entries remain.
     */
    private BroadcastReceiver loginStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LoginHelper.isLogoutAction(intent.getAction())) {
                stop();
            } else if (LoginHelper.isLoginSuccessAction(intent.getAction())) {
                start();
            }
        }
    };

    /**
     * Registers for login broadcasts at construction but does not subscribe to download events.
     * That happens on the first loadBundle or on a login broadcast.
     */
    public BundleManager() {
        registerReceiver();
    }

    private void registerReceiver() {
        LoginHelper.registerLogoutReceiver(App.getInstance().getContext(), loginStateReceiver);
    }


    /**
     * Events are moved onto the main looper before handling. Dispatch and callback notification
     * therefore run on the main thread, and callbacks may touch UI.
     */
    @Override
    public void start() {
        subscriptions = new CompositeSubscription();
        Subscription subscription = App.getInstance().getEventBus()
                .observe(DownloadBundleEvent.class)
                .observeOn(rx.schedulers.Schedulers.from(App.getInstance().getMainLooper()))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The stream is filtered to DownloadBundleEvent by observe(), so this cast
                        // matches what arrives.
                        handleEvent((DownloadBundleEvent) o);
                    }

                    private void handleEvent(DownloadBundleEvent event) {
                        // Caches and the pending set are updated before callbacks fire. When a
                        // callback runs, its bundle is no longer marked pending and, on success,
                        // its path is cached.
                        dispatchEvent(event);
                        notifyCallbacks(event);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // In RxJava an error ends the subscription. After this runs, no more
                        // download events are handled until start() subscribes again.
                        handleError(throwable);
                    }

                    private void handleError(Throwable throwable) {
                        Logger.logWarning("test", "  下载bundle文件发生错误=" + throwable.getMessage());
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * 分派事件
     * @param event
     */
    private synchronized void dispatchEvent(DownloadBundleEvent event) {
        if (event != null) {
            if (event.status == DownloadBundleEvent.DownloadStatus.downloadFailed) {
                onDownloadFailed(event);
            } else if (event.status == DownloadBundleEvent.DownloadStatus.downloadSuccess) {
                onDownloadSuccess(event);
            }
        }
    }

    /**
     * 下载成功更新缓存
     * @param event
     */
    private void onDownloadSuccess(DownloadBundleEvent event) {
        // Removing the pending mark lets a later loadBundle for this id use the cache instead of
        // waiting on a finished download.
        if (pendingBundleIds != null) {
            pendingBundleIds.remove(event.bundleId);
        }

        if (bundlePaths == null) {
            bundlePaths = new HashMap<>(1);
        }
        // 已经下载好,不用重新下载
        App.getInstance().getBusinessConfig().saveCurBusinessBundleNeedDownload(false);
        bundlePaths.put(event.bundleId, event.filePath);
        saveBundlePath(event.bundleId, event.filePath);
    }

    /**
     * 处理业务bundle文件下载回调
     * @param event
     */
    private void notifyCallbacks(DownloadBundleEvent event) {
        // Matches requests by bundleId. Every matching request is notified once and removed
        // whatever the status, while requests for other ids stay. For example, with two requests
        // for id A and one for id B, a success event for A calls onSuccess twice and leaves only
        // B's request.
        if (callbacks != null) {
            Iterator<BundleRequest> iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                BundleRequest bundleRequest = iterator.next();
                if (bundleRequest != null && event.bundleId != null &&
                        event.bundleId.equals(bundleRequest.bundleId)) {
                    if (event.status == DownloadBundleEvent.DownloadStatus.downloadFailed) {
                        if (bundleRequest.callback != null) {
                            bundleRequest.callback.onFailure();
                        }
                    } else if (event.status == DownloadBundleEvent.DownloadStatus.downloadSuccess) {
                        if (bundleRequest.callback != null) {
                            bundleRequest.callback.onSuccess(event.filePath);
                        }
                    }
                    // Removal goes through the iterator, so the list can shrink during the loop
                    // without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Failure only clears the pending mark and caches nothing. The next loadBundle for this id
     * therefore queues a fresh download.
     */
    private void onDownloadFailed(DownloadBundleEvent event) {
        if (pendingBundleIds != null) {
            pendingBundleIds.remove(event.bundleId);
        }
    }

    /**
     * 取消订阅, 清空缓存
     */
    @Override
    public void stop() {
        // After unsubscribing, subscriptions is still non-null, so loadBundle will not call
        // start() again. Only a login broadcast resubscribes.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }

        if(callbacks != null) {
            callbacks.clear();
        }

        if (bundlePaths != null) {
            bundlePaths.clear();
        }

        if (pendingBundleIds != null) {
            pendingBundleIds.clear();
        }

        // Also asks the system to stop the download service, dropping any download intents still
        // queued.
        DownloadReactNativeBundlesService.stop(App.getInstance().getContext());
    }

    /**
     * 保存bundle文件路径
     *
     * @param bundleId id
     * @param filePath 路径
     */
    private void saveBundlePath(String bundleId, String filePath) {
        // An empty id or path writes nothing. apply() commits the change asynchronously.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(bundleId)) {
            return;
        }
        SharedPreferences preferences = App.getInstance().getContext().getSharedPreferences("bundle_file", Context.MODE_PRIVATE);
        preferences.edit().putString(bundleId, filePath).apply();
    }

    private void removeBundlePath(String bundleId) {
        if (TextUtils.isEmpty(bundleId)) {
            return;
        }

        SharedPreferences preferences = App.getInstance().getContext().getSharedPreferences("bundle_file", Context.MODE_PRIVATE);
        preferences.edit().remove(bundleId).apply();
    }

    /**
     * 获取bundle文件路径
     *
     * @param bundleId
     * @return
     */
    private String getBundlePath(String bundleId) {
        // Returns null for an empty id or for an id that was never saved.
        if (TextUtils.isEmpty(bundleId)) {
            return null;
        }

        SharedPreferences preferences = App.getInstance().getContext().getSharedPreferences("bundle_file", Context.MODE_PRIVATE);
        return preferences.getString(bundleId, null);
    }

    /**
     * 获取业务模块bundle文件路径, 如果不存在优先下载
     *
     * @param callback 业务模块bundle文件路径url返回
     */
    public synchronized void loadBundle(String bundleId, String downloadUrl, BundleCallback callback) {

        // The first load subscribes to download events so the result of a download queued below is
        // not missed.
        if (subscriptions == null) {
            // 尚未订阅下载事件
            start();
        }

        // An empty id or a null callback ends the call. onFailure is only called when a callback
        // exists to receive it.
        if (TextUtils.isEmpty(bundleId) || callback == null) {
            if (callback != null) {
                // 无效的bundle或callback
                callback.onFailure();
            }
            return;
        }

        // When the config forces a re-download, both caches are skipped. An id not yet pending
        // with a URL queues a download and saves the request. An id already pending with a URL
        // only saves the request. No URL fails at once.
        if (App.getInstance().getBusinessConfig().getCurBusinessBundleNeedDownload()) {
            // 需要重新下载bundle
            if ((pendingBundleIds == null || !pendingBundleIds.contains(bundleId))
                    && !TextUtils.isEmpty(downloadUrl)) {
                // bundleId尚未下载, 且有下载地址则直接进行下载
                queueDownload(bundleId, downloadUrl);
                if (callbacks == null) {
                    callbacks = new ArrayList<>(1);
                }
                callbacks.add(new BundleRequest(callback, bundleId));
            } else if (!TextUtils.isEmpty(downloadUrl)) {
                // 已在下载, 等待下载
                callbacks.add(new BundleRequest(callback, bundleId));
            } else if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        //判断业务bundle内存里是否存在,且文件未被删除
        if (bundlePaths != null && bundlePaths.containsKey(bundleId) &&
                isValidBundle(bundlePaths.get(bundleId), bundleId)) {
            if (callback != null) {
                callback.onSuccess(bundlePaths.get(bundleId));
            }
            return;
        }

        //从sp里查找业务bundle文件路径
        String bundlePath = getBundlePath(bundleId);
        if (!TextUtils.isEmpty(bundlePath) && isValidBundle(bundlePath, bundleId)) {
            if (bundlePaths == null) {
                bundlePaths = new HashMap<>(1);
            }
            bundlePaths.put(bundleId, bundlePath);
            if (callback != null) {
                callback.onSuccess(bundlePath);
            }
            return;
        }

        // An id already downloading only gets another request queued, so concurrent loads of one
        // id share a single download and all receive its event.
        if (pendingBundleIds != null && pendingBundleIds.contains(bundleId)) {
            // 存在, 等待下载
            if (callbacks == null) {
                callbacks = new ArrayList<>(1);
            }
            callbacks.add(new BundleRequest(callback, bundleId));
            return;
        }

        // Last resort: queue a download if a URL was given, otherwise fail at once.
        if (!TextUtils.isEmpty(downloadUrl)) {
            queueDownload(bundleId, downloadUrl);
            if (callbacks == null) {
                callbacks = new ArrayList<>(1);
            }
            callbacks.add(new BundleRequest(callback, bundleId));
        } else if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * 校验bundle文件是否存在
     *
     * @param filePath 文件路径
     * @param bundleId 业务ID
     * @return true bundle文件存在 false bundle不存在
     */
    private boolean isValidBundle(String filePath, String bundleId) {
        // Side effect: an unavailable file removes the id from both memory and preferences, so the
        // stale path is not tried again.
        boolean isValid = StorageUtils.isFileAvailable(filePath);
        if (!isValid) {
            if (bundlePaths != null) {
                bundlePaths.remove(bundleId);
            }
            removeBundlePath(bundleId);
        }

        return isValid;
    }

    public void queueDownload(String bundleId, String downloadUrl) {

        // An empty id or URL does nothing, so no id is marked pending without a download having
        // been started.
        if (!TextUtils.isEmpty(bundleId) && !TextUtils.isEmpty(downloadUrl)) {

            if (pendingBundleIds == null) {
                pendingBundleIds = new HashSet<>(1);
            }

            // Only the add is synchronized. When reached from loadBundle the lock is already held,
            // which is allowed because Java monitors are reentrant.
            synchronized (this) {
                pendingBundleIds.add(bundleId);
            }

            DownloadReactNativeBundlesService.start(App.getInstance().getContext(), downloadUrl, bundleId);
        }
    }

    /**
     * 下载业务bundle文件回调
     */
    public interface BundleCallback {
        void onSuccess(String bundleFilePath);

        void onFailure();
    }

    /**
     * One waiting caller: the callback to fire and the id whose event it waits for. As an inner
     * class, each instance also references its BundleManager.
     */
    private class BundleRequest {

        BundleCallback callback;
        /**
         * 业务bundleID
         */
        String bundleId;

        public BundleRequest(BundleCallback callback, String bundleId) {
            this.callback = callback;
            this.bundleId = bundleId;
        }
    }
}
