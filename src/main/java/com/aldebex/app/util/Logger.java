/*
 * Sends debug output to Log.d only when enabled, and nothing in this class sets enabled.
 */
package com.aldebex.app.util;

import android.util.Log;

public class Logger {

    private static boolean enabled = false;

    public static void log(String tag, Object message) {
        if ( isEnabled() ) Log.d(tag, "" + message);
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
