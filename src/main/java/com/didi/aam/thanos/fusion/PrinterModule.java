/*
 * Connects a hybrid page to the receipt printer service and reports the printer's state back as
 * local broadcasts. On construction the module registers itself as the PrinterServiceClient
 * listener and asks for usability and connection state. The answers arrive through the
 * PrinterListener methods and go out as EVENT_USABLE_CHANGE and EVENT_CONNECTION_CHANGE with a
 * boolean "data", which AMEventBusModule delivers to pages as "true" or "false". print sends a
 * rendered template and queues its order id and callback; each print result pops both queues,
 * first in, first out. A failure caused by disconnection also opens a dialog leading to the
 * printer settings screen.
 */
package com.didi.aam.thanos.fusion;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.didi.aam.R;
import com.didi.aam.common.ui.util.jsbridge.ResponseStatus;
import com.didi.aam.oil.service.bp.service.PrinterServiceClient;
import com.didi.aam.oil.ui.bp.PrintTextTemplate;
import com.didi.aam.oil.ui.bp.SmallTicketSettingActivity;
import com.didi.onehybrid.BaseHybridModule;
import com.didi.onehybrid.bridge.JsCallback;
import com.didi.onehybrid.bridge.JsExport;
import com.didi.onehybrid.container.HybridableContainer;
import com.didichuxing.omega.sdk.init.OmegaSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

public class PrinterModule extends BaseHybridModule implements PrinterServiceClient.PrinterListener {

    /**
     * The container's activity, captured once at construction and used for the service client, the
     * dialogs and the settings screen.
     */
    private Activity activity;

    PrinterServiceClient printerService;

    public PrinterModule(HybridableContainer hybridContainer) {
        super(hybridContainer);

        this.activity = hybridContainer.getActivity();
        initPrinter();
    }

    /**
     * The listener is set before registering and querying, so the answers to both queries reach
     * this module. The client is unregistered when the page's activity is destroyed.
     */
    private void initPrinter() {
        printerService = new PrinterServiceClient(activity);
        printerService.setListener(this);
        printerService.register();
        // Only a FragmentActivity exposes a Lifecycle; under any other activity the client is
        // never unregistered.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                void onDestroy() {
                    printerService.unregister();
                }
            });
        }
        // Their answers come back through onReceivePrinterUsable or onReceivePrinterDisable and
        // through onReceiveConnectState, which broadcast the state to the page.
        printerService.queryPrinterUsable();
        printerService.queryConnectState();
    }

    /**
     * 向页面发广播，改变自动打印开关
     */
    private void sendAutoPrintChange(boolean isChecked) {
        //发送开关改变的事件
        if (isChecked) {
            // The tracking event records which way the switch moved before the page is told.
            OmegaSDK.trackEvent("open_auto_print_switch");
        } else {
            OmegaSDK.trackEvent("close_auto_print_switch");
        }
        Intent broadcastIntent = new Intent("EVENT_AUTO_PRINT_CHANGE");
        broadcastIntent.putExtra("event", "EVENT_AUTO_PRINT_CHANGE");
        // A boolean extra; the event bus converts it to the text "true" or "false" for the page.
        broadcastIntent.putExtra("data", isChecked);
        LocalBroadcastManager.getInstance(mHybridContainer.getActivity()).sendBroadcast(broadcastIntent);
    }

    @JsExport(name = "toSettingView")
    public void toSettingView(JSONObject object, JsCallback callback) {
        // The callback is answered right after the settings screen is started, not when the user
        // leaves it.
        openSettings();
        callback.onCallBack();
    }

    @JsExport(name = "print")
    public void print(final JSONObject object, final JsCallback callback) {
        JSONObject params = null;
        try {
            // A missing "printContent" reads as "", which is not valid JSON, so it takes the
            // failure path below, as any malformed text does.
            params = new JSONObject(object.optString("printContent"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (params == null) {
            // 当前的json有问题，导致无法打印
            // 关掉自动打印开关
            sendAutoPrintChange(false);
            // No print is queued and the callback is never answered.
            return;
        }

        // orderId 用来标识打印的任务
        orderIds.add(params.optString("orderId"));

        JSONObject head = params.optJSONObject("header");
        String title = params.optString("title");
        JSONObject content = params.optJSONObject("content");
        // Missing sections read as null and missing texts as ""; PrintTextTemplate receives them
        // as they are.
        JSONObject foot = params.optJSONObject("footer");

        String welcome = params.optString("welcome");
        String subTitle = params.optString("subTitle");
        //开始进行打印
        printerService.printData(
                PrintTextTemplate.create(title, content, head, foot, welcome, subTitle)
                        .build());

        // Answered once from notifyPrintStatus when its print result comes in; the service answers
        // prints in the order they were sent.
        printCallbacks.add(callback);
    }

    /**
     * Each result answers the oldest print still waiting, once. orderId is null if no print is
     * waiting.
     */
    private void notifyPrintStatus(ResponseStatus status) {
        try {
            // Example: a result mapped to FAILED_PRINT_BY_NO_PAPER answers the oldest waiting
            // print with that status's code as result, its message as msg, and the oldest queued
            // id.
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put("result", status.getCode());
            object.put("msg", status.getMessage());
            object.put("orderId", orderIds.poll());
            JsCallback printCallback = printCallbacks.poll();
            if (printCallback != null) {
                printCallback.onCallBack(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //因断开连接打印失败
        if (status != null && status.getCode() == ResponseStatus.FAILED_PRINT_BY_DISCONNECT.getCode()) {
            showDisconnectDialog();
        }


    }

    /**
     * Callbacks of prints sent and not yet answered, oldest first, paired by position with
     * orderIds.
     */
    private LinkedList<JsCallback> printCallbacks = new LinkedList<>();
    /**
     * Answered once in onReceiveConnectState and then cleared, so later state reports only
     * broadcast.
     */
    private JsCallback connectCallback;
    /**
     * The order ids of those prints, in the same order as printCallbacks.
     */
    private LinkedList<String> orderIds = new LinkedList<>();


    @Override
    public void onReceivePrintResult(int resultCode, String status) {
        ResponseStatus responseStatus = ResponseStatus.OK;

        // Example: resultCode 1 maps to FAILED_PRINT_BY_DISCONNECT and opens the dialog; 2 and 3
        // map to the paper and data failures; any other code, including 0, counts as OK.
        switch (resultCode) {
            case 1:
                responseStatus = ResponseStatus.FAILED_PRINT_BY_DISCONNECT;
                break;
            case 2:
                responseStatus = ResponseStatus.FAILED_PRINT_BY_NO_PAPER;
                break;
            case 3:
                responseStatus = ResponseStatus.FAILED_PRINT_BY_NO_DATA;
                break;
            default:
                break;
        }

        notifyPrintStatus(responseStatus);
    }

    /**
     * Built lazily by createDisconnectDialog and reused, so repeated disconnect failures share one
     * dialog.
     */
    private AlertDialog connectDialog;

    /**
     * 创建一个确认的confirm dialog
     */
    private AlertDialog createConfirmDialog(String title,
                                            String content,
                                            String okText,
                                            final View.OnClickListener okListener,
                                            String cancelText,
                                            final View.OnClickListener cancelListener, boolean outCancel) {

        // Without an activity there is nothing to inflate into, so callers get null and must check
        // for it.
        if (activity == null) {
            return null;
        }
        View dialogView = View.inflate(activity, R.layout.ui_custom_confirm_dialog, null);
        // outCancel sets whether the dialog can be cancelled without pressing one of its buttons.
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomDialogTheme)
                .setView(dialogView)
                .setCancelable(outCancel)
                .create();

        TextView ok = (TextView) dialogView.findViewById(R.id.ok);

        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);

        TextView contentView = (TextView) dialogView.findViewById(R.id.content);
        TextView titleView = (TextView) dialogView.findViewById(R.id.title);
        // Empty texts leave the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        if (!TextUtils.isEmpty(okText)) {
            ok.setText(okText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancel.setText(cancelText);
        }


        // Each button runs its listener when one is given, then always dismisses the dialog.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    private void createDisconnectDialog() {
        // Created only once; if building fails, the field stays null and the next disconnect tries
        // again.
        if (connectDialog == null) {
            try {
                // The confirm button opens the printer settings, cancel has no listener and only
                // dismisses, and false makes the dialog non-cancelable.
                connectDialog = createConfirmDialog("小票机未连接",
                        "请连接小票机后在进行打印", "设置", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openSettings();

                            }
                        }, "取消", null, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void openSettings() {
        // Started from the page's activity, so the settings screen opens on top of the page.
        Intent intent = new Intent(activity, SmallTicketSettingActivity.class);
        activity.startActivity(intent);
    }

    private void showDisconnectDialog() {
        createDisconnectDialog();
        // The isShowing check keeps a second failure from showing the dialog again while it is
        // already open.
        if (connectDialog != null && !connectDialog.isShowing()) {
            connectDialog.show();
        }
    }

    @Override
    public void onReceiveConnectState(int state, BluetoothDevice device) {
        // isConnectedState maps the client's state code, e.g. state 2 gives true and 0 gives
        // false.
        boolean connectSuccess = isConnectedState(state);
        if (connectCallback != null) {
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put("isConnectSuccess", connectSuccess);
            connectCallback.onCallBack(object);
            connectCallback = null;
        }
        // The broadcast goes out on every state report, whether or not a connect callback was
        // waiting.
        Intent broadcastIntent = new Intent("EVENT_CONNECTION_CHANGE");
        broadcastIntent.putExtra("event", "EVENT_CONNECTION_CHANGE");
        broadcastIntent.putExtra("data", connectSuccess);
        LocalBroadcastManager.getInstance(mHybridContainer.getActivity()).sendBroadcast(broadcastIntent);
    }


    private void sendUsableChange(boolean isUsable) {
        //可用状态的改变
        Intent broadcastIntent = new Intent("EVENT_USABLE_CHANGE");
        broadcastIntent.putExtra("event", "EVENT_USABLE_CHANGE");
        broadcastIntent.putExtra("data", isUsable);
        LocalBroadcastManager.getInstance(mHybridContainer.getActivity()).sendBroadcast(broadcastIntent);
    }

    @Override
    public void onReceivePrinterUsable() {
        sendUsableChange(true);
    }

    @Override
    public void onReceivePrinterDisable(String state) {
        // The state text is not forwarded; the page only sees false.
        sendUsableChange(false);

    }

    // only state 2 counts as connected
    private boolean isConnectedState(int state) {
        boolean connectSuccess = false;
        switch (state) {
            case 0:
                connectSuccess = false;
                break;
            case 2:
                connectSuccess = true;
                break;
            case 1:
                connectSuccess = false;
                break;
            case 3:
                connectSuccess = false;
                break;
        }

        // Codes outside 0 to 3 also leave the result false.
        return connectSuccess;
    }
}
