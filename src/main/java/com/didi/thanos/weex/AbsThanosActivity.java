/*
 * Base activity that hosts one ThanosView. onCreate inflates the subclass's layout, wraps it with
 * an optional title bar and a debug refresh button, sets it as content, and then asks the subclass
 * for its ThanosView. From then on, every lifecycle, permission and activity-result callback is
 * forwarded to that view, and container events are passed to it as well. The title bar and its
 * operate object come from the title factory in ThanosManager's context, and the navi setters act
 * only when both exist. Subclasses supply the layout id and the view, and may override the empty
 * render callbacks.
 */
package com.didi.thanos.weex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.didi.thanos.weex.debug.DebugProperties;
import com.didi.thanos.weex.debug.DebugSwitch;
import com.didi.thanos.weex.extend.module.BridgeModule;
import com.didi.thanos.weex.manager.ThanosManager;
import com.didi.thanos.weex.widget.MovableButton;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXModuleManager;
import com.taobao.weex.common.WXModule;

import java.util.Map;

public abstract class AbsThanosActivity extends FragmentActivity implements
        EventEmitter, ThanosContainer, ThanosView.RenderPageListener, IWXRenderListener {

    private static final String TAG = "AbsThanosActivity";
    /**
     * The hosted view. It is set in onCreate after setContentView, and the lifecycle forwards
     * below assume it is non-null.
     */
    private ThanosView mThanosView;
    
    /**
     * Both of these come from the title factory's wrapper in addTitleBar. They stay null when no
     * factory is configured.
     */
    private View mTitleBar;
    private ThanosManager.TitleOperate mOperate;
    /**
     * Created only when the refresh-button debug flag was on when the activity was created; null
     * otherwise.
     */
    private MovableButton mButton;


    protected final ThanosView getThanosView() {
        return mThanosView;
    }

    /**
     * Builds the content hierarchy around the inflated weex view. With both a title and the
     * refresh flag, the result is FrameLayout(LinearLayout(title, weexView), button); with
     * neither, weexView itself is returned. The vertical layout is built first so the floating
     * button sits over both the title and the page.
     */
    protected View addTitleBar(View weexView) {
        View contentView = weexView;
        ThanosContext context = ThanosManager.getInstance().getThanosContext();
        if (context.getTitleFactory() != null) {
            ThanosManager.TitleWrapper titleWrapper = context.getTitleFactory().createFactory(this);
            mOperate = titleWrapper.getOperate();
            mTitleBar = titleWrapper.getTitle();
        }
        if (mTitleBar != null) {
            // In the test environment (the app's dev builds) tapping the title bar opens the debug
            // screens.
            if (DebugProperties.getEnv(this) == DebugProperties.ENV_TEST) {
                DebugSwitch.attachView(mTitleBar);
            }
            // Stacks the title bar above the page view.
            LinearLayout top = new LinearLayout(weexView.getContext());
            top.setOrientation(LinearLayout.VERTICAL);
            top.addView(mTitleBar);

            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            top.addView(weexView, childParams);
            contentView = top;
        }

        // 添加漂浮按钮
        if (DebugProperties.getRefreshBtnShow(this)) {
            FrameLayout frameLayout = new FrameLayout(weexView.getContext());
            FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.addView(contentView, childParams);

            mButton = new MovableButton(weexView.getContext());
            mButton.setText("刷新");
            mButton.setTextColor(Color.parseColor("#ffffff"));
            mButton.setBackgroundColor(Color.parseColor("#c2185b"));
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads the ThanosView's current url.
                    loadUrl();
                }
            });

            FrameLayout.LayoutParams buttonParams =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // Pins the button to the bottom-right corner, on top of the content.
            buttonParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            frameLayout.addView(mButton, buttonParams);
            contentView = frameLayout;
        }
        return contentView;
    }

    /**
     * Each navi method below forwards the data string to the operate object only when both the
     * title bar and the operate object exist. Exceptions thrown by the operate object are
     * swallowed, so a bad call from the page does not reach the activity.
     */
    public void setNaviTitle(String data) {
        if (mTitleBar != null && mOperate != null) {
            try {
                mOperate.setNaviTitle(mTitleBar, data);
            } catch (Exception e) {
            }
        }
    }

    public void setNaviLeft(String data) {
        if (mTitleBar != null && mOperate != null) {
            try {
                mOperate.setNaviLeft(mTitleBar, data);
            } catch (Exception e) {
            }
        }
    }

    public void clearNaviLeft(String data) {
        if (mTitleBar != null && mOperate != null) {
            try {
                mOperate.clearNaviLeft(mTitleBar, data);
            } catch (Exception e) {
            }
        }
    }

    public void setNaviRight(String data) {
        if (mTitleBar != null && mOperate != null) {
            try {
                mOperate.setNaviRight(mTitleBar, data);
            } catch (Exception e) {
            }
        }
    }

    public void clearNaviRight(String data) {
        if (mTitleBar != null && mOperate != null) {
            try {
                mOperate.clearNaviRight(mTitleBar, data);
            } catch (Exception e) {
            }
        }
    }

    public void setNaviMore(String data) {
        if (mTitleBar != null && mOperate != null) {
            try {
                mOperate.setNaviMore(mTitleBar, data);
            } catch (Exception e) {
            }
        }
    }

    public void clearNaviMore(String data) {
        if (mTitleBar != null && mOperate != null) {
            try {
                mOperate.clearNaviMore(mTitleBar, data);
            } catch (Exception e) {
            }
        }
    }

    /**
     * GONE removes the title's space from the layout, but the title bar stays in the hierarchy, so
     * showTitle can restore it.
     */
    public void hideTitle() {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(View.GONE);
        }
    }

    public void showTitle() {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fireEvent(String ref, String event, Map<String, Object> param) {
        // Events are dropped if the view has not been set yet.
        if (mThanosView != null) {
            mThanosView.fireEvent(ref, event, param);
        }
    }

    @Override
    public void fireGlobalEvent(String event, Map<String, Object> param) {
        if (mThanosView != null) {
            mThanosView.fireGlobalEvent(event, param);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because addTitleBar may wrap it in new containers before it
        // becomes the content.
        View contentView = inflater.inflate(setContentViewResId(), null);
        contentView = addTitleBar(contentView);
        setContentView(contentView);
        // Must come after setContentView so a subclass can find the view in the content hierarchy,
        // as ThanosPageActivity does by id.
        mThanosView = setThanosView();
        // Registers this activity for both weex render callbacks and the page's pre/post-render
        // callbacks.
        mThanosView.setIWXRenderListener(this);
        mThanosView.setRenderPageListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        mThanosView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mThanosView.onResume();
        // The flag is read again on each resume, so turning it off hides the button. Turning it on
        // later shows nothing unless the button was created in onCreate.
        if (mButton != null) {
            mButton.setVisibility(DebugProperties.getRefreshBtnShow(this) ?
                    View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mThanosView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mThanosView.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The view is notified before the framework's own handling.
        mThanosView.onRequestPermissionsResult(requestCode,permissions,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mThanosView.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mThanosView.onDestroy();
    }

    /**
     * Reports the view's destroyed state; onCreate must have run first.
     */
    public boolean isDestory(){
        return mThanosView.isDestory();
    }

    protected String getUrl() {
        return mThanosView.getUrl();
    }

    // Not getParams: Context.getParams() (API 31+) has that name.
    protected Map<String, String> getPageParams() {
        return mThanosView.getParams();
    }

    protected void loadUrl() {
        mThanosView.loadUrl();
    }

    public void renderPage() {
        mThanosView.renderPage();
    }

    /**
     * The id is ignored: this container holds a single view, so every lookup returns it.
     */
    @Override
    public ThanosView getThanosViewById(String viewId) {
        return getThanosView();
    }

    /**
     * The page's Bridge module gets the back press first, and if it reports the press as handled,
     * the activity stays open. A missing view, instance or module, or any exception, falls back to
     * the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mThanosView != null && mThanosView.getWeexInstance() != null) {
                WXModule wxModule = WXModuleManager.findModule(mThanosView.getWeexInstance().
                        getInstanceId(), "Bridge", null);
                if (wxModule instanceof BridgeModule) {
                    if (((BridgeModule) wxModule).invokeOnBack()) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    /**
     * Layout resource inflated in onCreate; it must contain the view returned by setThanosView.
     */
    protected abstract int setContentViewResId();

    /**
     * Called once in onCreate after the content is set. It must return non-null because the
     * lifecycle forwards dereference the result.
     */
    protected abstract ThanosView setThanosView();

    /**
     * 重写这些方法 callback 返回信息
     */
    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {

    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {

    }

}
