// Stand-in for Weex's WXSDKManager: holds the adapters and listeners the host sets and the live
// WXSDKInstances by id.
package com.taobao.weex;

import com.taobao.weex.adapter.ICrashInfoReporter;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKManager {

    private static final WXSDKManager sInstance = new WXSDKManager();

    private final Map<String, WXSDKInstance> mInstances = new ConcurrentHashMap<>();
    private volatile IWXHttpAdapter mHttpAdapter;
    private volatile IWXImgLoaderAdapter mImgLoaderAdapter;
    private volatile IWXJSExceptionAdapter mJSExceptionAdapter;
    private volatile ICrashInfoReporter mCrashInfoReporter;
    private volatile IWXStatisticsListener mStatisticsListener;

    private WXSDKManager() {
    }

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    public WXSDKInstance getSDKInstance(String instanceId) {
        return instanceId == null ? null : mInstances.get(instanceId);
    }

    void addInstance(WXSDKInstance instance) {
        mInstances.put(instance.getInstanceId(), instance);
    }

    void removeInstance(String instanceId) {
        mInstances.remove(instanceId);
    }

    public void registerStatisticsListener(IWXStatisticsListener listener) {
        mStatisticsListener = listener;
    }

    public IWXStatisticsListener getStatisticsListener() {
        return mStatisticsListener;
    }

    public void setCrashInfoReporter(ICrashInfoReporter reporter) {
        mCrashInfoReporter = reporter;
    }

    public ICrashInfoReporter getCrashInfoReporter() {
        return mCrashInfoReporter;
    }

    public void setIWXJSExceptionAdapter(IWXJSExceptionAdapter adapter) {
        mJSExceptionAdapter = adapter;
    }

    public IWXJSExceptionAdapter getIWXJSExceptionAdapter() {
        return mJSExceptionAdapter;
    }

    void setIWXHttpAdapter(IWXHttpAdapter adapter) {
        mHttpAdapter = adapter;
    }

    /**
     * Gives null until an adapter is set, unlike Weex's own manager, which falls back to its
     * default HTTP adapter.
     */
    public IWXHttpAdapter getIWXHttpAdapter() {
        return mHttpAdapter;
    }

    void setIWXImgLoaderAdapter(IWXImgLoaderAdapter adapter) {
        mImgLoaderAdapter = adapter;
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return mImgLoaderAdapter;
    }
}
