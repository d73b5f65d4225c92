/*
 * Pairs a BluetoothDevice with a print-service connection code (0 connecting, 2 connected, as sent
 * to onReceiveConnectState) and a saved-printer flag; the settings screen's adapter draws one list
 * row per instance.
 */
package com.didi.aam.oil.ui.bp;

import android.bluetooth.BluetoothDevice;

public class PrinterDevice {
    public PrinterDevice(BluetoothDevice device, int state, boolean saved) {
        this.device = device;
        this.state = state;
        this.saved = saved;
    }

    public PrinterDevice(BluetoothDevice device, boolean saved) {
        this.device = device;
        this.saved = saved;
    }

    public boolean isConnecting() {
        return state == 0;
    }

    public boolean isConnected() {
        return 2 == state;
    }

    public BluetoothDevice device;
    public boolean saved;
    // -1: no connection state reported yet
    public int state = -1;
}
