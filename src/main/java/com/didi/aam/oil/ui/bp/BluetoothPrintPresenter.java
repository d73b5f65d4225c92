/*
 * Drives the Bluetooth printer settings screen: it injects itself through a Dagger component,
 * registers a broadcast receiver for adapter and discovery events, and forwards view commands to
 * BluetoothController and PrinterServiceClient. Results come back two ways: system broadcasts land
 * in bluetoothReceiver, and print service callbacks land in the PrinterListener methods. Both are
 * turned into calls on the attached View2. The auto-print flag lives in the private "print" shared
 * preferences, and changes to it are also posted on the event bus. view stays null until
 * attachView, and onDestroy unregisters both the receiver and the service.
 */
package com.didi.aam.oil.ui.bp;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.didi.aam.app.di.AppComponent;
import com.didi.aam.app.di.DaggerPresenterComponent;
import com.didi.aam.app.module.ActivityModule;
import com.didi.aam.common.ui.util.jsbridge.ResponseStatus;
import com.didi.aam.core.base.mvp.BasePresenter;
import com.didi.aam.oil.service.bp.HistoryBluetoothPrinter;
import com.didi.aam.oil.service.bp.HistoryBluetoothPrinters;
import com.didi.aam.oil.service.bp.PrintDatas;
import com.didi.aam.oil.service.bp.service.BluetoothController;
import com.didi.aam.oil.service.bp.service.PrinterServiceClient;

import javax.inject.Inject;

public class BluetoothPrintPresenter extends BasePresenter implements PrinterServiceClient.PrinterListener,
        PrinterContract.Presenter {
    /**
     * Supplied by PresenterMembersInjector; used to register the receiver, launch the enable
     * prompt and reach the "print" shared preferences.
     */
    Activity activity;

    @Inject
    PrinterServiceClient printService;
    BluetoothController bluetooth = null;
    @Inject
    HistoryBluetoothPrinters historyPrinters;
    private PrinterContract.View2 view;
    /**
     * Read only by registerReceivers, which runs inside the constructor, so the three discovery
     * actions are in the filter by default.
     */
    private boolean discoveryEnabled = true;

    public BluetoothPrintPresenter(AppComponent appComponent, ActivityModule activityModule) {
        // Injection must finish first, because registerReceivers uses activity.
        DaggerPresenterComponent.builder().appComponent(appComponent).activityModule(activityModule).build().injectPrinterActivity(this);
        registerReceivers();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        if (discoveryEnabled) {
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        }
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.setPriority(1000);
        activity.registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same activity that registered the receiver in the constructor;
        // stopSearch then cancels discovery and resets the view.
        activity.unregisterReceiver(bluetoothReceiver);
        printService.unregister();
        stopSearch();
    }

    @Override
    public void enableBluetooth(int requestCode) {
        // The request code travels to the activity's onActivityResult, where RESULT_FIRST_USER
        // with a cancel result turns the switch back off.
        bluetooth.requestEnable(activity, requestCode);
    }

    @Override
    public void disableBluetooth() {
        bluetooth.disable();
    }

    @Override
    public void startSearch(int requestCode) {
        if (bluetooth.isEnabled()) {
            bluetooth.startDiscovery();
            view.showSearching();
        } else {
            enableBluetooth(requestCode);
        }
    }

    @Override
    public void stopSearch() {
        bluetooth.cancelDiscovery();
        // Called even when no discovery is running, so the view always ends in the finished state
        // after a stop.
        view.showSearchFinished();
    }

    @Override
    public boolean isBluetoothOn() {
        return bluetooth.isEnabled();
    }

    @Override
    public void setAutoPrint(boolean autoPrint) {
        // commit writes synchronously before the AutoPrintEvent goes out, so subscribers that read
        // isAutoPrint see the new value.
        activity.getSharedPreferences("print", Context.MODE_PRIVATE)
                .edit().putBoolean("isAutoPrint", autoPrint).commit();
        eventBus.post(new AutoPrintEvent(autoPrint));
    }

    @Override
    public boolean isAutoPrint() {
        // Defaults to true when the key has never been written.
        return activity.getSharedPreferences("print", Context.MODE_PRIVATE)
                .getBoolean("isAutoPrint", true);
    }

    @Override
    public void setDiscoveryEnabled(boolean enabled) {
        discoveryEnabled = enabled;
    }

    @Override
    public void queryPrinterUsable() {
        printService.queryPrinterUsable();
    }

    @Override
    public void connectDevice(BluetoothDevice device) {
        // A null device is ignored here instead of reaching the print service.
        if (device == null) {
            return;
        }
        printService.connectPrinter(device);
    }

    @Override
    public void print(PrintDatas printData) {
        printService.printData(printData);
    }

    @Override
    public void queryConnectState() {
        printService.queryConnectState();
    }

    @Override
    public void attachView(PrinterContract.View2 view) {
        printService.register();
        printService.setListener(this);
        this.view = view;
        // view.onNoPresenters runs before showBluetoothEnabled; in SmallTicketSettingActivity that
        // call looks up the widgets that showBluetoothEnabled touches.
        this.view.onNoPresenters();
        this.view.showBluetoothEnabled(bluetooth.isEnabled());
    }


    @Override
    public void onNoPresenters() {
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                // A found device whose address is in the printer history is listed as saved, and
                // that history entry's autoConnect flag is cleared.
                HistoryBluetoothPrinter savedPrinter = historyPrinters.findPrinter(device.getAddress());
                if (savedPrinter != null) {
                    savedPrinter.autoConnect = false;
                    view.addDevice(new PrinterDevice(device, true));
                } else {
                    view.addDevice(new PrinterDevice(device, false));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                view.showSearching();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                view.showSearchFinished();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Defaults to STATE_OFF when the extra is missing; the intermediate turning-on and
                // turning-off states change nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON) {
                    view.showBluetoothEnabled(true);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    view.showBluetoothEnabled(false);
                }
            }
        }
    };

    @Override
    public void onReceivePrintResult(int state, String errMsg) {
        PrintResult result = new PrintResult();
        // Maps the service's result code: 0 success, 1 disconnect, 2 out of paper, 3 no data. For
        // example, 2 calls onPrintFailed(errMsg) and posts FAILED_PRINT_BY_NO_PAPER. Any other
        // code never reaches the view and posts a PrintResult whose status is null.
        switch (state) {
            case 0:
                result.status = ResponseStatus.OK;
                view.onPrintSuccess();
                break;

            case 1:
                view.onPrintFailed(errMsg);
                result.status = ResponseStatus.FAILED_PRINT_BY_DISCONNECT;
                break;

            case 2:
                view.onPrintFailed(errMsg);
                result.status = ResponseStatus.FAILED_PRINT_BY_NO_PAPER;
                break;

            case 3:
                view.onPrintFailed(errMsg);
                result.status = ResponseStatus.FAILED_PRINT_BY_NO_DATA;
                break;
        }
        eventBus.post(result);
    }

    @Override
    public void onReceiveConnectState(int state, BluetoothDevice device) {
        // Each state is wrapped in a new PrinterDevice, which the activity's adapter matches by
        // address; only state 2 marks it saved.
        switch (state) {
            case 0: // connecting
                view.onDeviceUpdated(new PrinterDevice(device, state, false));
                break;
            case 1: // connect failed
                if (device == null) {
                    view.onConnectFailed(null);
                } else {
                    view.onConnectFailed(new PrinterDevice(device, state, false));
                }
                break;
            case 2: // connected
                view.onDeviceConnected(new PrinterDevice(device, state, true));
                break;
            case 3: // disconnected
                view.onDeviceDisconnected(new PrinterDevice(device, state, false));
                break;
        }
    }

    @Override
    public void onReceivePrinterUsable() {
        view.onPrinterUsable();
    }

    @Override
    public void onReceivePrinterDisable(String message) {
        view.onPrinterUnusable(message);
    }

    private static final int[] filterFlags = {
            BluetoothClass.Service.AUDIO,
            BluetoothClass.Service.TELEPHONY,
            BluetoothClass.Service.NETWORKING
    };

    /**
     * Posted on the event bus after every print result, carrying the mapped status.
     */
    public static class PrintResult {
        public ResponseStatus status;
    }
}
