/*
 * Holds one remembered Bluetooth printer, keyed by MAC address with its last connection time, and
 * orders such entries for sorted sets.
 */
package com.didi.aam.oil.service.bp;

import java.io.Serializable;

public class HistoryBluetoothPrinter implements Serializable, Comparable {
    private static final long serialVersionUID = 887776666L;
    public String mPrinterMac;
    public long mLastConnectedTime;
    /**
     * Transient, so it is never written, and a deserialized entry holds false because field
     * initializers don't run during deserialization.
     */
    public transient boolean autoConnect = true;
    @Override
    public int compareTo(Object another) {
        return compareWithPrinter((HistoryBluetoothPrinter)another);
    }

    public HistoryBluetoothPrinter(String printerMac, boolean autoConnect, long lastConnectTime) {
        this.mPrinterMac = printerMac;
        this.autoConnect = autoConnect;
        this.mLastConnectedTime = lastConnectTime;
    }

    /**
     * Same MAC or a null argument gives 0; otherwise the newer or equal time gives -1, e.g. 200
     * against 100 is -1, so the newer entry sorts first.
     */
    public int compareWithPrinter(HistoryBluetoothPrinter another) {
        if (another == null) {
            return 0;
        } else if (this.mPrinterMac.equals(another.mPrinterMac)) {
            return 0;
        } else if (this.mLastConnectedTime >= another.mLastConnectedTime) {
            return -1;
        } else if (this.mLastConnectedTime < another.mLastConnectedTime) {
            return 1;
        }
        return 0;
    }
}
