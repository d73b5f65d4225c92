// Stand-in for Weex's WXSDKInstance: no JavaScript runs and nothing is drawn. render reports a
// plain root view and success to the render listener; renderByUrl first fetches the bundle through
// the engine's http adapter. Lifecycle calls reach the instance's modules; events to the page are
// written to the log.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.bridge.WXModuleManager;
import com.taobao.weex.common.WXErrorCode;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;
import com.taobao.weex.ui.component.NestedContainer;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {

    private static final String TAG = "WXSDKInstance";
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final Context mContext;
    private final String mInstanceId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile IWXRenderListener mRenderListener;
    private volatile boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextId.getAndIncrement());
        WXSDKManager.getInstance().addInstance(this);
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy flag) {
        if (mDestroyed) {
            return;
        }
        Log.i(TAG, "render " + mInstanceId + " page=" + pageName
                + " bundle=" + (options == null ? null : options.get("bundleUrl"))
                + " (" + (template == null ? 0 : template.length()) + " chars) initData=" + jsonInitData);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                IWXRenderListener listener = mRenderListener;
                if (mDestroyed || listener == null) {
                    return;
                }
                View root = new FrameLayout(mContext);
                listener.onViewCreated(WXSDKInstance.this, root);
                // The new root has not been laid out yet, so both sizes are 0 here. Weex reports
                // the size of the rendered page.
                listener.onRenderSuccess(WXSDKInstance.this, root.getWidth(), root.getHeight());
            }
        });
    }

    public void renderByUrl(final String pageName, final String url, final Map<String, Object> options,
                            final String jsonInitData, final WXRenderStrategy flag) {
        if (mDestroyed) {
            return;
        }
        IWXHttpAdapter adapter = WXSDKManager.getInstance().getIWXHttpAdapter();
        if (adapter == null) {
            reportException(WXErrorCode.WX_ERR_JSBUNDLE_DOWNLOAD.getErrorCode(), "no http adapter");
            return;
        }
        // Every URL goes to the http adapter here. Weex reads file URLs, assets included, locally
        // instead.
        WXRequest request = new WXRequest();
        request.url = url;
        request.method = "GET";
        request.paramMap = new HashMap<>();
        adapter.sendRequest(request, new IWXHttpAdapter.OnHttpListener() {
            @Override
            public void onHttpResponseProgress(int loadedLength) {
            }

            @Override
            public void onHttpFinish(WXResponse response) {
                int status = -1;
                try {
                    status = Integer.parseInt(response.statusCode);
                } catch (Exception e) {
                    // not a number: a failure
                }
                if (status >= 200 && status < 300 && response.originalData != null) {
                    render(pageName, new String(response.originalData, StandardCharsets.UTF_8), options,
                            jsonInitData, flag);
                } else {
                    reportException(WXErrorCode.WX_ERR_JSBUNDLE_DOWNLOAD.getErrorCode(),
                            response.statusCode + " " + response.errorMsg);
                }
            }
        });
    }

    private void reportException(final String errCode, final String msg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                IWXRenderListener listener = mRenderListener;
                if (!mDestroyed && listener != null) {
                    listener.onException(WXSDKInstance.this, errCode, msg);
                }
            }
        });
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        Log.i(TAG, "globalEvent " + mInstanceId + " " + eventName + " " + JSON.toJSONString(params));
    }

    public void fireEvent(String elementRef, String type, Map<String, Object> data) {
        Log.i(TAG, "event " + mInstanceId + " " + elementRef + " " + type + " " + JSON.toJSONString(data));
    }

    /**
     * This and the other lifecycle calls except onActivityDestroy do nothing here. Weex forwards
     * each of them to the instance's modules and components.
     */
    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        WXModuleManager.onActivityDestroy(mInstanceId);
    }

    /**
     * This is empty here, while Weex hands the result to the instance's modules.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void destroy() {
        mDestroyed = true;
        mRenderListener = null;
        WXModuleManager.destroyInstanceModules(mInstanceId);
        WXSDKManager.getInstance().removeInstance(mInstanceId);
    }

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }
}
