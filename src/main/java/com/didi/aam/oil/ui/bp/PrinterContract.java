/*
 * Pairs the Bluetooth printer screen's interfaces: View2 receives search, adapter-state,
 * connection and print outcomes from the presenter, and Presenter takes the screen's commands.
 * EmptyView gives a no-op body to each View2 method declared here plus onNoPresenters, for places
 * that need a View2 that ignores every event.
 */
package com.didi.aam.oil.ui.bp;

import android.bluetooth.BluetoothDevice;

import com.didi.aam.core.base.mvp.BaseView;
import com.didi.aam.oil.service.bp.PrintDatas;

public interface PrinterContract {

    interface View2 extends BaseView {

        void onDeviceConnected(PrinterDevice device);

        void showBluetoothEnabled(boolean enabled);

        void onPrinterUnusable(String message);

        void onDeviceUpdated(PrinterDevice device);

        /**
         * errMsg is passed through from the print service's result callback.
         */
        void onPrintFailed(String errMsg);

        void onDeviceDisconnected(PrinterDevice device);

        void showSearchFinished();

        void showSearching();

        /**
         * device may be null when the service reports a failure without one.
         */
        void onConnectFailed(PrinterDevice device);

        void onPrinterUsable();

        void addDevice(PrinterDevice device);

        void onPrintSuccess();
    }

    class EmptyView implements View2 {

        @Override
        public void onDeviceConnected(PrinterDevice device) {

        }

        @Override
        public void showBluetoothEnabled(boolean enabled) {

        }

        @Override
        public void onPrinterUnusable(String message) {

        }

        @Override
        public void onDeviceUpdated(PrinterDevice device) {

        }

        @Override
        public void onPrintFailed(String errMsg) {

        }

        @Override
        public void onDeviceDisconnected(PrinterDevice device) {

        }

        @Override
        public void showSearchFinished() {

        }

        @Override
        public void showSearching() {

        }

        @Override
        public void onConnectFailed(PrinterDevice device) {

        }

        @Override
        public void onPrinterUsable() {

        }

        @Override
        public void addDevice(PrinterDevice device) {

        }

        @Override
        public void onPrintSuccess() {

        }

        @Override
        public void onNoPresenters() {

        }
    }

    interface Presenter extends com.didi.aam.core.base.mvp.Presenter<View2> {

        /**
         * requestCode comes back to the activity's onActivityResult after the system enable
         * prompt.
         */
        void enableBluetooth(int requestCode);

        void disableBluetooth();

        /**
         * requestCode is used only when Bluetooth is off.
         */
        void startSearch(int requestCode);

        void stopSearch();

        boolean isBluetoothOn();

        void setAutoPrint(boolean autoPrint);

        boolean isAutoPrint();

        /**
         * In BluetoothPrintPresenter this flag only shapes the receiver filter built during
         * construction.
         */
        void setDiscoveryEnabled(boolean enabled);

        void queryPrinterUsable();

        void connectDevice(BluetoothDevice device);

        void print(PrintDatas printData);

        void queryConnectState();
    }
}
