/*
 * Offers a manufacturer check, an intent for that manufacturer's permission editor carrying this
 * package's name, and a check that some activity resolves a given intent.
 */
package com.aldebex.app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Xiaomi's MIUI has its own per-app permission screen; other devices use the standard one.
 */
public class PermissionSettingsUtils {

    public static boolean isManufacturerSpecific() {
        // Calling equalsIgnoreCase on the literal gives false, not an exception, when MANUFACTURER
        // is null.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static Intent getSettingsIntent(Context context) {
        // The intent is built on every device, so callers need canHandleIntent before starting it.
        return new Intent("miui.intent.action.APP_PERM_EDITOR")
                .putExtra("extra_pkgname", context.getPackageName());
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
