/*
 * Carries the new auto-print setting, posted by BluetoothPrintPresenter.setAutoPrint.
 */
package com.didi.aam.oil.ui.bp;

public class AutoPrintEvent {

    public boolean enabled;

    public AutoPrintEvent(boolean isEnabled) {
        this.enabled = isEnabled;
    }
}
