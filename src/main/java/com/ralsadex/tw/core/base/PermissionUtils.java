/*
 * Checks runtime permissions with ContextCompat. The storage and phone-state checks return true
 * below Android M, where such permissions are granted at install.
 */
package com.ralsadex.tw.core.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.ralsadex.tw.core.proguard.NoNeedProguard;

public class PermissionUtils implements NoNeedProguard{
    /**
     * Short-circuits: the phone-state check runs only when storage read access is granted.
     */
    public static boolean checkTWPermission(Context context){
        return checkExternalStoragePermission(context) && checkPhoneStatePermission(context);
    }

    public static boolean checkExternalStoragePermission(Context context){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkPhoneStatePermission(Context context){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Has no version gate, so it asks ContextCompat on every API level.
     */
    public static boolean checkAccessNetworkState(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)
            == PackageManager.PERMISSION_GRANTED;
    }
}
