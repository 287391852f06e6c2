package com.ralsadex.launcherpro.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.ralsadex.launcherpro.common.data.ThreadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests, one helper per request code; the activity hands the result back
 * through forRequest(code).onRequestPermissionsResult.
 */
public class PermissionHelper {
    public interface PermissionCallback {
        /** The permissions granted in this answer (called when there is at least one). */
        void onPermissionsGranted(String[] permissions);

        /** The permissions refused in this answer (called when there is at least one). */
        void onPermissionsDenied(String[] permissions);

        /** Nothing was refused. */
        void onAllPermissionsGranted();
    }

    private static final SparseArray<PermissionHelper> helpers = new SparseArray<PermissionHelper>();

    private final int requestCode;
    private PermissionCallback callback;

    private PermissionHelper(int requestCode) {
        this.requestCode = requestCode;
    }

    public static synchronized PermissionHelper forRequest(int requestCode) {
        PermissionHelper helper = helpers.get(requestCode);
        if (helper == null) {
            helper = new PermissionHelper(requestCode);
            helpers.put(requestCode, helper);
        }
        return helper;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean requestPermissions(Activity activity, PermissionCallback cb, String[] permissions) {
        return requestPermissions(activity, cb, 0, permissions);
    }

    /**
     * Returns true, and calls nothing, when every permission is already held. Otherwise asks for
     * the missing ones after delay ms and keeps cb for the answer.
     */
    public boolean requestPermissions(final Activity activity, PermissionCallback cb, int delay, String[] permissions) {
        final List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (!hasPermission(activity, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        callback = cb;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
                }
            }
        };
        if (delay > 0) {
            ThreadHelper.postDelayed(request, delay);
        } else {
            request.run();
        }
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback cb = callback;
        callback = null;
        // An interrupted request comes back with empty arrays: nothing was answered.
        if (cb == null || grantResults.length == 0) {
            return;
        }
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        if (!granted.isEmpty()) {
            cb.onPermissionsGranted(granted.toArray(new String[granted.size()]));
        }
        if (!denied.isEmpty()) {
            cb.onPermissionsDenied(denied.toArray(new String[denied.size()]));
        } else {
            cb.onAllPermissionsGranted();
        }
    }
}
