/*
 * Exposes a "Toast" module that lets JavaScript show toasts through the app-wide toast manager. It
 * exports duration and gravity constants so JS hands the native integer values back unchanged.
 * Both show methods post their work to the UI thread before calling the manager. The module
 * registers itself as a lifecycle listener in initialize, and when the React host is destroyed it
 * cancels the manager's toast; pause and resume do nothing.
 */
package com.didi.aam.oil.ui.reactnative.module;

import android.view.Gravity;
import android.widget.Toast;

import com.didi.aam.App;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.module.annotations.ReactModule;

import java.util.Map;

@ReactModule(name = ToastModule.NAME)
public class ToastModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    static final String NAME = "Toast";

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";
    private static final String GRAVITY_TOP_KEY = "TOP";
    private static final String GRAVITY_BOTTOM_KEY = "BOTTOM";
    private static final String GRAVITY_CENTER = "CENTER";

    public ToastModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = MapBuilder.newHashMap();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        constants.put(GRAVITY_TOP_KEY, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        constants.put(GRAVITY_BOTTOM_KEY, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        constants.put(GRAVITY_CENTER, Gravity.CENTER);
        return constants;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Registering here ties the listener to the module's React context. Without it
        // onHostDestroy would never be called and a toast could outlive the host.
        getReactApplicationContext().addLifecycleEventListener(this);
    }



    @ReactMethod
    public void show(final String message, final int duration) {
        // React methods run on the native modules thread, not the UI thread. Toasts are shown from
        // the UI thread, so the call is posted there.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.getInstance().getToastManager().show(message, duration);
            }
        });
    }

    @ReactMethod
    public void showWithGravity(final String message, final int duration, final int gravity) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.getInstance().getToastManager().showWithGravity(message, duration, gravity);
            }
        });
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        // Cancels through the shared manager when the React host goes away, so a pending toast
        // does not linger after the screen is gone.
        App.getInstance().getToastManager().cancel();
    }
}
