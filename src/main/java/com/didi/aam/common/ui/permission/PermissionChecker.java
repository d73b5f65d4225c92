/*
 * Reports whether a permission is granted for a fragment's context; any result other than
 * PERMISSION_GRANTED counts as not granted.
 */
package com.didi.aam.common.ui.permission;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

public class PermissionChecker {

    public static boolean hasPermission(@NonNull Fragment fragment, @NonNull String permission) {
        return ActivityCompat.checkSelfPermission(fragment.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

}
