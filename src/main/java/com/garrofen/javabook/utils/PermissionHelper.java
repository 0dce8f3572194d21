package com.garrofen.javabook.utils;

import android.app.Activity;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * A thin static pass-through to EasyPermissions: one method asks for the permissions with a
 * rationale text and request code, the other reports whether they are all granted.
 */
public class PermissionHelper {
    public static void requestPermissions(Activity activity, String tip, int requestCode, String[] permissions) {
        EasyPermissions.requestPermissions(activity, tip, requestCode, permissions);
    }

    public static boolean hasPermissions(Activity activity, String[] permissions) {
        return EasyPermissions.hasPermissions(activity, permissions);
    }
}
