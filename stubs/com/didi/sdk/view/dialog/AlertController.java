// Stand-in for the maker's alert controller; only its icon types are used.
package com.didi.sdk.view.dialog;

public final class AlertController {

    private AlertController() {
    }

    public enum IconType {
        INFO(android.R.drawable.ic_dialog_info);

        final int iconRes;

        IconType(int iconRes) {
            this.iconRes = iconRes;
        }
    }
}
