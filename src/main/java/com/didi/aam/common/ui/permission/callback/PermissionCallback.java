/*
 * Receives PermissionRequest outcomes: singular methods cover one permission, plural methods a
 * batch, and onPermissionNotRequired covers older devices.
 */
package com.didi.aam.common.ui.permission.callback;

import android.support.annotation.NonNull;

public interface PermissionCallback {
    void onPermissionGranted(@NonNull String permission);

    void onPermissionsGranted(@NonNull String[] permissions);

    void onPermissionNotRequired();

    void onPermissionsDenied(@NonNull String[] permissions);

    void onPermissionDeniedPermanently(@NonNull String permission);
}
