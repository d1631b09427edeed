/*
 * Checks and requests Android runtime permissions for groups of permission names. A single shared
 * instance, reached through getInstance, carries the check and request methods, while the request
 * codes and permission arrays are static. Each setPermissions call asks checkPermissionAllGranted
 * whether every name is granted, and asks the system for the whole array only when at least one is
 * missing. The outcome then reaches the activity's onRequestPermissionsResult with the matching
 * code.
 */
package com.brivotor.manager.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    /**
     * The holder class is loaded on the first getInstance call, so INSTANCE is built only then,
     * and class initialization ensures one instance even across threads.
     */
    private static class PermissionUtilHolder{
        private static final PermissionUtil INSTANCE=new PermissionUtil();
    }

    public static final PermissionUtil getInstance(){
        return PermissionUtilHolder.INSTANCE;
    }


    public final static int PERMISSION_REQUEST_CALL_PHONE = 1013;//拨打电话
    public final static int PERMISSION_REQUEST_GALLERY = 1014;//相册
    public final static int PERMISSION_REQUEST_LOCATION=1012;//获取位置信息
    /**
     * Default code used by the two-argument setPermissions.
     */
    public final static int PERMISSION_REQUEST_CODE=102;
    /**
     * get string[] of gallery permissions for the running SDK version
     */
    public static String[] getPermissionGallery(){
        // On API 33 and above, only READ_MEDIA_IMAGES is returned; below it, the two external
        // storage permissions are returned.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        } else {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

    }
    /**
     * Unlike getPermissionGallery, this array holds all three names whatever the SDK version.
     */
    public static String[] permissionGallery={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES};
    public static String[] permissionPhoneState={Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_PHONE_NUMBERS};
    public static String[] permissionLocation={Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
    public static String[] permissionReadContacts={Manifest.permission.READ_CONTACTS};

    public boolean checkPermissions(Context context , @NonNull String[] permissions) {
        return checkPermissionAllGranted(context,permissions);
    }



    public boolean checkPermissionAllGranted(Context context , @NonNull String[] permissions) {
        // An empty array skips the loop and returns true, so the setPermissions methods then
        // request nothing.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // if any permission is missing, return false
                return false;
            }
        }
        return true;
    }

    public void setPermissions(Activity activity, @NonNull String[] permissions){
        // Returning early skips the system request when nothing is missing, so no result callback
        // arrives in that case.
        if(checkPermissionAllGranted(activity,permissions)){
            return;
        }
        // request permission
        ActivityCompat.requestPermissions(activity,permissions, PERMISSION_REQUEST_CODE);
    }
    /**
     * requestCode is the request code passed back in onRequestPermissionsResult.
     */
    public void setPermissions(Activity activity, @NonNull String[] permissions,int requestCode){
        if(checkPermissionAllGranted(activity,permissions)){
            return;
        }
        // request permission
        ActivityCompat.requestPermissions(activity,permissions,requestCode);
    }
}
