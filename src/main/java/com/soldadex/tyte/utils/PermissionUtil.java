/*
 * Reports whether the app holds the named runtime permission, checked against the application
 * context rather than any activity.
 */
package com.soldadex.tyte.utils;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.soldadex.tyte.SoldaDex;

/**
 * Runtime permission checks against the app context.
 */
public class PermissionUtil {

    public static boolean iHavePermission(String permission) {
        return ContextCompat.checkSelfPermission(SoldaDex.APP(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
