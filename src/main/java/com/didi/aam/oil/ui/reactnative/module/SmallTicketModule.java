/*
 * Connects a Bluetooth ticket printer service to React Native JavaScript under the module name
 * "SmallTicket". Dependencies are injected in the constructor. initialize then registers this
 * module as the printer listener, queries usability and connection state, and subscribes to
 * AutoPrintEvent on the event bus. print and summaryRecordPrint turn JSON into PrintDatas and keep
 * the caller's promise. Printer callbacks resolve that promise and any waiting isConnected
 * promises, and emit events named in getConstants. A print failure caused by disconnection opens a
 * settings dialog, at most three times per day, and onHostDestroy releases the subscription, the
 * listener registration and the dialog.
 */
package com.didi.aam.oil.ui.reactnative.module;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.didi.aam.R;
import com.didi.aam.app.di.AppComponentProvider;
import com.didi.aam.app.di.DaggerSmallTicketComponent;
import com.didi.aam.common.ui.util.jsbridge.ResponseStatus;
import com.didi.aam.core.event.EventBus;
import com.didi.aam.oil.service.bp.PrintDatas;
import com.didi.aam.oil.service.bp.service.PrinterServiceClient;
import com.didi.aam.oil.ui.bp.AutoPrintEvent;
import com.didi.aam.oil.ui.bp.PrintSummaryReportTemplate;
import com.didi.aam.oil.ui.bp.PrintTextTemplate;
import com.didi.aam.common.log.CommonUtils;
import com.didi.aam.common.log.Navigator;
import com.didi.aam.common.log.SharedPrefs;
import com.didichuxing.omega.sdk.init.OmegaSDK;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

@ReactModule(name = SmallTicketModule.NAME)
public class SmallTicketModule extends ReactContextBaseJavaModule implements PrinterServiceClient.PrinterListener, LifecycleEventListener {

    protected static final String NAME = "SmallTicket";

    /**
     * These three fields are filled by injection in the constructor, which happens only when the
     * base context is an AppComponentProvider.
     */
    Navigator mNavigator;

    EventBus mRxBus;

    PrinterServiceClient mBluetoothPrinterServiceProxy;

    /**
     * Replaced by each print or summaryRecordPrint call. sendPrintEvent resolves whichever promise
     * is held when a print result arrives.
     */
    private Promise mPrintPromise;

    /**
     * Created in initialize and unsubscribed in onHostDestroy.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * Built lazily the first time the disconnect dialog is needed and bound to the activity
     * current then. onHostDestroy dismisses it but does not clear the field.
     */
    private AlertDialog mConfirmDialog;

    /**
     * Accessed only inside blocks synchronized on the list itself, in isConnected and
     * onReceiveConnectState.
     */
    private final List<Promise> mIsConnectedPromises = new ArrayList<>();

    /**
     * Set by print from the JSON orderId and echoed in every print result map. summaryRecordPrint
     * leaves it unchanged.
     */
    private String mOrderId;

    private boolean mIsShowConfigDialog;


    public SmallTicketModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Injection runs only when the base context can supply the app component. Otherwise the
        // injected fields stay null.
        if (reactContext.getBaseContext() instanceof AppComponentProvider) {
            AppComponentProvider appComponentProvider = (AppComponentProvider) reactContext.getBaseContext();
            DaggerSmallTicketComponent.builder()
                    .setAppComponent(appComponentProvider.getAppComponent())
                    .build()
                    .injectSmallTicketModule(this);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }


    /**
     * Each event name maps to itself. JavaScript reads the constant EVENT_CONNECTION_CHANGE and
     * gets that same string to subscribe with.
     */
    @Override
    public Map<String, Object> getConstants() {
        Map<String, Object> result = new HashMap<>();
        result.put(SmallTicketEvent.CONNECT, SmallTicketEvent.CONNECT);
        result.put(SmallTicketEvent.IS_AUTO_PRINT, SmallTicketEvent.IS_AUTO_PRINT);
        result.put(SmallTicketEvent.PRINTER_USABLE, SmallTicketEvent.PRINTER_USABLE);
        return result;
    }

    /**
     * The listener is set before register and the two queries, so their answers arrive at this
     * module's callbacks.
     */
    @Override
    public void initialize() {
        super.initialize();
        getReactApplicationContext().addLifecycleEventListener(this);
        mBluetoothPrinterServiceProxy.setListener(this);
        mBluetoothPrinterServiceProxy.register();
        mBluetoothPrinterServiceProxy.queryPrinterUsable();
        mBluetoothPrinterServiceProxy.queryConnectState();
        mCompositeSubscription = new CompositeSubscription();
        // Forwards each non-null AutoPrintEvent from the bus to JavaScript as an auto-print
        // change.
        mCompositeSubscription.add(mRxBus.observe(AutoPrintEvent.class)
                .subscribe(new Action1<AutoPrintEvent>() {
                    @Override
                    public void call(AutoPrintEvent event) {
                        if (event != null) {
                            sendAutoPrintEvent(event.enabled);
                        }
                    }
                })
        );
    }

    /**
     * Records a tracking event named after the new switch state, then emits the boolean to
     * JavaScript under EVENT_AUTO_PRINT_CHANGE.
     */
    private void sendAutoPrintEvent(boolean isAutoPrint) {
        if (isAutoPrint) {
            OmegaSDK.trackEvent("open_auto_print_switch");
        } else {
            OmegaSDK.trackEvent("close_auto_print_switch");
        }
        getEventEmitter().emit(SmallTicketEvent.IS_AUTO_PRINT, isAutoPrint);
    }

    private DeviceEventManagerModule.RCTDeviceEventEmitter getEventEmitter() {
        return getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    @ReactMethod
    public void toSettingView() {
        mNavigator.openSmallTicketSetting(getCurrentActivity());
    }

    /**
     * Reads isAutoPrint from the private "print" preferences. It defaults to true there, and also
     * when no activity is available.
     */
    @ReactMethod
    public void isAutoPrint(Promise promise) {
        if (getCurrentActivity() != null) {
            boolean isAutoPrint = getCurrentActivity()
                    .getSharedPreferences("print", Context.MODE_PRIVATE)
                    .getBoolean("isAutoPrint", true);
            promise.resolve(isAutoPrint);
        } else {
            promise.resolve(true);
        }
    }

    @ReactMethod
    public void isConnected(Promise promise) {
        // The printer service is asked for its state; every promise waiting then is resolved by
        // the next connect-state callback.
        synchronized (mIsConnectedPromises) {
            mIsConnectedPromises.add(promise);
        }
        mBluetoothPrinterServiceProxy.queryConnectState();
    }

    /**
     * Empty or null data is treated as auto-print being switched off: a close event is tracked and
     * false is emitted. The promise is not touched in that branch.
     */
    @ReactMethod
    public void print(String data, Promise promise) {
        if (TextUtils.isEmpty(data)) {
            sendAutoPrintEvent(false);
        } else {
            mIsShowConfigDialog = true;
            try {
                // Malformed JSON is caught below, so nothing is printed and the promise is not
                // stored.
                JSONObject jsonObject = new JSONObject(data);
                String id = jsonObject.optString("orderId");
                mOrderId = id;
                JSONObject header = jsonObject.optJSONObject("header");
                String title = jsonObject.optString("title");
                JSONObject content = jsonObject.optJSONObject("content");
                JSONObject footer = jsonObject.optJSONObject("footer");
                String welcome = jsonObject.optString("welcome");
                String subTitle = jsonObject.optString("subTitle");
                // optString gives "" and optJSONObject gives null for missing keys, so the
                // template receives those values for absent fields.
                PrintDatas printDatas = PrintTextTemplate.create(title, content, header, footer, welcome, subTitle).build();
                mBluetoothPrinterServiceProxy.printData(printDatas);
                // The promise is kept only after printData has been called, and replaces any
                // earlier one.
                mPrintPromise = promise;
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Same flow as print, but builds a summary template. The content field is read as an array and
     * oilStationName replaces welcome and subTitle.
     */
    @ReactMethod
    public void summaryRecordPrint(String data, Promise promise) {
        if (TextUtils.isEmpty(data)) {
            sendAutoPrintEvent(false);
        } else {
            mIsShowConfigDialog = true;
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONObject header = jsonObject.optJSONObject("header");
                String title = jsonObject.optString("title");
                JSONArray content = jsonObject.optJSONArray("content");
                JSONObject footer = jsonObject.optJSONObject("footer");
                String oilStationName = jsonObject.optString("oilStationName");
                PrintDatas printDatas = PrintSummaryReportTemplate
                        .create(title, oilStationName, header, content, footer)
                        .build();
                mBluetoothPrinterServiceProxy.printData(printDatas);
                mPrintPromise = promise;
            } catch (JSONException exception) {
                exception.printStackTrace();
            }

        }
    }


    /**
     * Resolves the held print promise with result code, message and orderId. A null status throws
     * inside the try and is swallowed. The disconnect check runs regardless.
     */
    private void sendPrintEvent(ResponseStatus status) {
        try {
            WritableMap map = Arguments.createMap();
            map.putInt("result", status.getCode());
            map.putString("msg", status.getMessage());
            map.putString("orderId", mOrderId);
            if (mPrintPromise != null) {
                mPrintPromise.resolve(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a disconnect failure opens the settings dialog. No-paper and no-data failures are
        // just reported.
        if (status != null && status.getCode() == ResponseStatus.FAILED_PRINT_BY_DISCONNECT.getCode()) {
            showSmallTicketSettingDialog();
        }
    }

    /**
     * Maps service codes to statuses: 1 is disconnect, 2 no paper, 3 no data, and any other value,
     * such as 0, is OK.
     */
    @Override
    public void onReceivePrintResult(int result, String msg) {
        ResponseStatus responseStatus = ResponseStatus.OK;
        switch (result) {
            case 2:
                responseStatus = ResponseStatus.FAILED_PRINT_BY_NO_PAPER;
                break;
            case 3:
                responseStatus = ResponseStatus.FAILED_PRINT_BY_NO_DATA;
                break;
            case 1:
                responseStatus = ResponseStatus.FAILED_PRINT_BY_DISCONNECT;
                break;
            default:
                break;
        }
        sendPrintEvent(responseStatus);
    }

    /**
     * Returns null when no activity is available. Empty texts keep the layout's defaults, and both
     * buttons run their optional callback and then dismiss the dialog.
     */
    private AlertDialog createCustomDialog(String title, String content, String okText, final View.OnClickListener onClickOk,
                                           String cancelText, final View.OnClickListener onClickCancel, boolean isCancelable) {
        if (getCurrentActivity() == null) {
            return null;
        }
        View view = View.inflate(getCurrentActivity(), R.layout.ui_custom_confirm_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(getCurrentActivity(), R.style.CustomDialogTheme)
                .setView(view)
                .setCancelable(isCancelable)
                .create();

        TextView ok = (TextView) view.findViewById(R.id.ok);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView tvContent = (TextView) view.findViewById(R.id.content);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }

        if (!TextUtils.isEmpty(okText)) {
            ok.setText(okText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancel.setText(cancelText);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickOk != null) {
                    onClickOk.onClick(v);
                }

                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickCancel != null) {
                    onClickCancel.onClick(v);
                }

                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Built only once. A failure while creating it is printed and leaves the field null, so the
     * next call tries again.
     */
    private void initConfirmDialog() {
        if (mConfirmDialog == null) {
            try {
                // The settings button opens the ticket printer settings, cancel only closes, and
                // the dialog cannot be dismissed by back or outside touches.
                mConfirmDialog = createCustomDialog("小票机未连接", "请连接小票机后在进行打印", "设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNavigator.openSmallTicketSetting(getCurrentActivity());
                    }
                }, "取消", null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 显示device setting dialog
     */
    private void showSmallTicketSettingDialog() {
        try {
            // The key is the start-of-day time as a string, so the count starts again each day.
            // Counts 0, 1 and 2 pass and are stored as 1, 2 and 3, and at 3 the method returns, so
            // the dialog shows at most three times a day. If the preference access throws, the
            // dialog is still shown.
            String key = "" + CommonUtils.getDayStartMillis("");
            int todayDialogShowTimes = (Integer) SharedPrefs.get(getCurrentActivity(), key, 0);
            if (todayDialogShowTimes > 2) {
                return;
            }
            SharedPrefs.put(getCurrentActivity(), key, ++todayDialogShowTimes);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // 为了统计 小票机未连接弹框的显示总次数
        OmegaSDK.trackEvent("show_small_ticket_setting_dialog");
        initConfirmDialog();
        // Skipped when the dialog could not be built or is already on screen.
        if (mConfirmDialog != null && !mConfirmDialog.isShowing()) {
            mConfirmDialog.show();
        }
    }

    @Override
    public void onReceiveConnectState(int state, BluetoothDevice device) {
        // Only state 2 counts as connected, so every other state resolves and emits false.
        boolean connect = isConnectSuccess(state);
        // The isConnected promises are resolved once and then cleared. The connection event is
        // still emitted on every state change.
        synchronized (mIsConnectedPromises) {
            for (Promise promise : mIsConnectedPromises) {
                promise.resolve(connect);
            }
            mIsConnectedPromises.clear();
        }
        // Emitted on every state callback, whether or not any isConnected promise was waiting.
        getEventEmitter().emit(SmallTicketEvent.CONNECT, connect);
    }

    @Override
    public void onReceivePrinterUsable() {
        sendPrinterUsableEvent(true);
    }

    private void sendPrinterUsableEvent(boolean isUsable) {
        getEventEmitter().emit(SmallTicketEvent.PRINTER_USABLE, isUsable);
    }

    @Override
    public void onReceivePrinterDisable(String reason) {
        // The reason is not forwarded. JavaScript only receives false.
        sendPrinterUsableEvent(false);
    }


    /**
     * Reverses what initialize set up. The confirm dialog is dismissed but kept, so it stays bound
     * to its original activity.
     */
    @Override
    public void onHostDestroy() {
        if (mCompositeSubscription != null) {
            if (!mCompositeSubscription.isUnsubscribed()) {
                mCompositeSubscription.unsubscribe();
            }
        }
        mBluetoothPrinterServiceProxy.unregister();
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
        }
    }

    private boolean isConnectSuccess(int status) {
        boolean result = false;
        // 仅状态 2 表示已连接
        switch (status) {
            case 2:
                result = true;
                break;
            case 0:
                result = false;
                break;
            case 1:
                result = false;
                break;
            case 3:
                result = false;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    /**
     * Event names used both for emitting to JavaScript and as the keys and values in getConstants.
     */
    private interface SmallTicketEvent {
        String CONNECT = "EVENT_CONNECTION_CHANGE";
        String IS_AUTO_PRINT = "EVENT_AUTO_PRINT_CHANGE";
        String PRINTER_USABLE = "EVENT_USABLE_CHANGE";
    }
}
