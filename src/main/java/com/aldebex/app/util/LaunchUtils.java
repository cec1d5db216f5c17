/*
 * Reads the app's version and the device's model and OS release. It also decides once per
 * installed version whether the intro should play, by comparing the package's version code with
 * the one kept in AppPreferences.
 */
package com.aldebex.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.aldebex.app.data.prefs.AppPreferences;

public class LaunchUtils {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The package looked up is this app's own, so not finding it is treated as an
            // unrecoverable state.
            throw new IllegalStateException(e);
        }
    }

    public static String getAppVersion(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static String getPhoneType() {
        return Build.MODEL;
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * True on the first launch and after an update: the installed version code differs from the
     * stored one, which is then replaced, so the next launch of the same version returns false.
     */
    public static boolean shouldPlayIntro(Context context) {
        int installed = getPackageInfo(context).versionCode;
        AppPreferences preferences = AppPreferences.getInstance(context.getApplicationContext());
        if (preferences.getVersionCode() == installed) {
            return false;
        }
        // The new code is saved before returning true, so a second call for the same version
        // already returns false.
        preferences.setVersionCode(installed);
        return true;
    }
}
