/*
 * Drives runtime permission requests for one activity and reports every outcome through that
 * activity, which must implement PermissionCallback. A request is built with with(activity),
 * optionally setForceRequest, then permissions(...), which sends a single String or a String[] to
 * the system dialog or to the overlay settings screen. Results arrive only if the activity
 * forwards its onRequestPermissionsResult and onActivityResult calls here, matched by the two
 * request codes. Below API 23 no dialog is shown and callbacks fire at once. Static helpers narrow
 * a list to the permissions that are both denied and declared in the manifest.
 */
package com.didi.aam.common.ui.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.didi.aam.common.ui.permission.callback.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequest {
    /**
     * Request code for the overlay settings screen; on API 23+ onActivityResult acts only on
     * results carrying this value.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 2;
    /**
     * Request code for the runtime permission dialogs; onRequestPermissionsResult ignores any
     * other code.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;

    @NonNull
    private final Activity activity;
    @NonNull
    private final PermissionCallback callback;
    /**
     * When true, permissions that are denied but still allow a rationale are requested again
     * instead of being reported through onPermissionsDenied.
     */
    private boolean forceRequest;

    /**
     * Throws IllegalArgumentException when the activity is not a PermissionCallback, so callback
     * is never null after construction.
     */
    private PermissionRequest(@NonNull Activity activity) {
        this.activity = activity;

        if (activity instanceof PermissionCallback) {
            callback = (PermissionCallback) activity;
        } else {
            throw new IllegalArgumentException("Activity must implement (OnPermissionCallback)");
        }
    }

    /**
     * The activity forwards its result here. A partial denial is narrowed to permissions that are
     * still denied and declared, and each one whose rationale would not be shown goes to
     * onPermissionDeniedPermanently. Example: CAMERA and CONTACTS are both denied and CAMERA's
     * rationale is false. CAMERA is reported as permanently denied, the list size becomes 1, and
     * neither onPermissionsDenied nor a forced retry follows for CONTACTS.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            if (allGranted(grantResults)) {
                callback.onPermissionsGranted(permissions);
            } else {
                final String[] deniedPermissions = getRequestablePermissions(activity, permissions);
                // Only its size is read: any entry blocks both the retry and the denial callback
                // below.
                List<Boolean> denied = new ArrayList<>();

                for (String permission : deniedPermissions) {
                    if (permission != null) {
                        boolean shouldShowRationale = shouldShowRationale(permission);
                        if (!shouldShowRationale) {
                            callback.onPermissionDeniedPermanently(permission);
                            denied.add(false);
                        }
                    }
                }
                if (denied.size() == 0) {
                    // With force on, the still-denied permissions go back to the system dialog,
                    // whose answer ends up in this method again.
                    if (forceRequest) {
                        requestNeededPermissions(deniedPermissions);
                    } else {
                        callback.onPermissionsDenied(deniedPermissions);
                    }
                }
            }
        }

    }

    /**
     * @param requestCode The integer request code originally supplied to
     *                    startActivityForResult(), allowing you to identify who this
     *                    result came from.
     */
    public void onActivityResult(int requestCode) {
        // check for overlay result
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23+ other request codes are ignored, so the activity may pass every result
            // here.
            if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
                if (canDrawOverlays()) {
                    callback.onPermissionsGranted(new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW});
                } else {
                    callback.onPermissionsDenied(new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW});
                }
            }
        } else {
            // Below API 23 any request code reports the overlay permission as granted, through the
            // single-permission callback rather than the array callback used above.
            callback.onPermissionGranted(Manifest.permission.SYSTEM_ALERT_WINDOW);
        }
    }

    /**
     * forceRequest lives on the instance, so results should be forwarded to the same object that
     * set it.
     */
    @NonNull
    public static PermissionRequest with(@NonNull Activity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * Returns this for chaining, e.g. with(activity).setForceRequest(true).permissions(perms); it
     * must be set before results arrive to have any effect.
     */
    @NonNull
    public PermissionRequest setForceRequest(boolean force) {
        this.forceRequest = force;
        return this;
    }

    /**
     * Accepts only a String or a String[]; any other type throws IllegalArgumentException on API
     * 23+. Below API 23 the argument is not examined and onPermissionNotRequired fires.
     */
    @NonNull
    public PermissionRequest permissions(@NonNull Object permissions) {
        // permissions are granted by default in API less than 23
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onPermissionNotRequired();
        }
        // otherwise try to request them
        else {
            if (permissions instanceof String) {
                requestSinglePermission(((String) permissions));
            } else if (permissions instanceof String[]) {
                requestWithOverlayCheck((String[]) permissions);
            } else {
                throw new IllegalArgumentException("Permissions can only be one of these types (String) or (String[]). given type is " + permissions.getClass().getSimpleName());
            }
        }

        return this;
    }

    /**
     * On API 23+ without overlay access, opens the system settings page for this package, and the
     * outcome comes later through onActivityResult. If access is already held or the API is older,
     * granted is reported at once. An exception while checking or opening the page is swallowed
     * and produces no callback.
     */
    public void requestOverlayPermission() {
        // we have different behavior related to drawOverlays permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (!canDrawOverlays()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                } else {
                    callback.onPermissionGranted(Manifest.permission.SYSTEM_ALERT_WINDOW);
                }
            } catch (Exception ignored) {
            }
        } else {
            callback.onPermissionGranted(Manifest.permission.SYSTEM_ALERT_WINDOW);
        }
    }

    /**
     * An undeclared permission is reported denied without any dialog. The overlay name is matched
     * case-insensitively and sent to the settings flow. Any other permission either opens the
     * system dialog, answered in onRequestPermissionsResult, or is reported granted at once.
     */
    private void requestSinglePermission(@NonNull String permission) {
        if (isPermissionDeclared(permission)) {
            // for SYSTEM_ALERT_WINDOW, we have different behavior, because it's not runtime like other permissions
            if (permission.equalsIgnoreCase(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                requestOverlayPermission();
            }
            // otherwise it's runtime permission like other normal permissions
            else {
                if (isPermissionDenied(permission)) {
                    // this will request permission if not granted yet
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, PERMISSIONS_REQUEST_CODE);
                } else {
                    callback.onPermissionGranted(permission);
                }
            }
        } else {
            callback.onPermissionsDenied(new String[]{permission});
        }
    }

    /**
     * Narrows the array to denied and declared permissions. When none remain, every input,
     * including undeclared ones, is reported granted. Otherwise the overlay entry is dropped,
     * because it is not a runtime permission, and the rest go to one system dialog.
     */
    private void requestWithOverlayCheck(@NonNull String[] permissions) {
        List<String> requestable = getRequestablePermissionList(activity, permissions);

        if (requestable.isEmpty()) {
            callback.onPermissionsGranted(permissions);
        }
        // permission needed
        else {
            // we need to exclude SYSTEM_ALERT_WINDOW, because it's not a normal runtime permission
            if (requestable.contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                requestable.remove(requestable.indexOf(Manifest.permission.SYSTEM_ALERT_WINDOW));
            }
            // now request the remaining permission(s)
            ActivityCompat.requestPermissions(activity, requestable.toArray(new String[requestable.size()]), PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Permissions already granted are reported one by one through onPermissionGranted, and the
     * rest go to a single dialog; this path does not check the manifest.
     */
    public void requestNeededPermissions(@NonNull String[] permissions) {
        ArrayList<String> deniedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                deniedPermissions.add(permission);
            } else {
                callback.onPermissionGranted(permission);
            }
        }

        // if all permissions are granted already there is nothing left to request
        if (deniedPermissions.isEmpty()) {
            return;
        }

        // otherwise request them
        String[] permissionsBlock = deniedPermissions.toArray(new String[deniedPermissions.size()]);
        ActivityCompat.requestPermissions(activity, permissionsBlock, PERMISSIONS_REQUEST_CODE);
    }

    /**
     * True for any result other than PERMISSION_GRANTED.
     */
    public boolean isPermissionDenied(@NonNull String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * onRequestPermissionsResult treats a false answer after a denial as a permanent denial.
     */
    public boolean shouldShowRationale(@NonNull String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * An empty array, which the platform delivers when the request is cancelled, counts as not
     * granted; a single entry that is not granted is enough to fail.
     */
    private boolean allGranted(@NonNull int[] grantResults) {
        if (grantResults.length < 1) return false;

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Scans the app's requested permissions with an exact, case-sensitive match, and a null list
     * means none are declared. Any lookup failure is logged and treated as undeclared.
     */
    public boolean isPermissionDeclared(@NonNull String permission) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            // check if no permissions are declared at all
            if (info.requestedPermissions != null) {
                // search for the given permission
                for (String pm : info.requestedPermissions) {
                    if (pm.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Below API 23 drawing overlays needs no grant, so older devices always get true.
     */
    public boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(activity);
        }
        return true;
    }

    /**
     * Keeps, in input order, the permissions that are both denied and declared; duplicates in the
     * input stay duplicated.
     */
    public static String[] getRequestablePermissions(@NonNull Context context, @NonNull String[] permissions) {
        List<String> requestable = new ArrayList<>();

        for (String permission : permissions) {
            if (isDenied(context, permission) && isDeclaredInManifest(context, permission)) {
                requestable.add(permission);
            }
        }

        return requestable.toArray(new String[requestable.size()]);
    }

    /**
     * Applies the same filter as getRequestablePermissions but returns the mutable ArrayList
     * itself, which requestWithOverlayCheck edits in place.
     */
    public static List<String> getRequestablePermissionList(@NonNull Context context, @NonNull String[] permissions) {
        List<String> requestable = new ArrayList<>();

        for (String permission : permissions) {
            if (isDenied(context, permission) && isDeclaredInManifest(context, permission)) {
                requestable.add(permission);
            }
        }

        return requestable;
    }

    /**
     * Complement of isDenied for the same context and permission.
     */
    public static boolean isGranted(@NonNull Context context, @NonNull String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isDenied(@NonNull Context context, @NonNull String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Static counterpart of isPermissionDeclared that works with any Context; failures are logged
     * and return false.
     */
    public static boolean isDeclaredInManifest(@NonNull Context context, @NonNull String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // check if no permissions are declared at all
            if (info.requestedPermissions != null) {
                // search for the given permission
                for (String pm : info.requestedPermissions) {
                    if (pm.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
