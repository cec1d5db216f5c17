/*
 * Sends the user to this app's market listing, built from its package name, only when some
 * installed app can open it.
 */
package com.aldebex.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class LikeHelper {

    /**
     * Opens this app's page in an app market so the user can rate it. Without a market app nothing
     * happens.
     */
    public static void show(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // resolveActivity gives null when nothing handles the market scheme; checking first keeps
        // startActivity from throwing ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
