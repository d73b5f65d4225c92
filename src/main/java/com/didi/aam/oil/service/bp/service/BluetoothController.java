package com.didi.aam.oil.service.bp.service;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * The device's Bluetooth adapter as the printer screen uses it. On a device without Bluetooth
 * it reports off and does nothing.
 */
public class BluetoothController {

    private final BluetoothAdapter adapter;

    public BluetoothController() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Asks the user to turn Bluetooth on; the answer comes to the activity's onActivityResult.
     */
    public void requestEnable(Activity activity, int requestCode) {
        if (adapter != null && !adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
        }
    }

    public void disable() {
        if (adapter != null) {
            adapter.disable();
        }
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void startDiscovery() {
        if (adapter != null) {
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            adapter.startDiscovery();
        }
    }

    public void cancelDiscovery() {
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }
}
